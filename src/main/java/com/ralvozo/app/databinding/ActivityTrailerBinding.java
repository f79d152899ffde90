/*
 * Binds R.layout.activity_trailer, whose root is a FrameLayout, to an object exposing its back
 * button and WebView as non-null fields. inflate creates the tree, and bind checks both ids in
 * order, building the binding only if both are found and otherwise throwing a NullPointerException
 * that names the first missing id.
 */
package com.ralvozo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralvozo.app.R;

public final class ActivityTrailerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final WebView trailerWebView;

  private ActivityTrailerBinding(@NonNull FrameLayout rootView, @NonNull ImageButton backBtn,
      @NonNull WebView trailerWebView) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.trailerWebView = trailerWebView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTrailerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTrailerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the inflated root; parent, when given, only sets
    // LayoutParams, and attaching happens below.
    View root = inflater.inflate(R.layout.activity_trailer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTrailerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.backBtn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      // Checked second: if backBtn is missing, this lookup never runs and the message names
      // backBtn.
      id = R.id.trailerWebView;
      WebView trailerWebView = ViewBindings.findChildViewById(rootView, id);
      if (trailerWebView == null) {
        break missingId;
      }

      return new ActivityTrailerBinding((FrameLayout) rootView, backBtn, trailerWebView);
    }
    // id holds whichever lookup broke out, and getResourceName turns it into the package:type/name
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
