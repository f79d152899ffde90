/*
 * Wraps the activity_auth layout in typed references. inflate loads the layout and passes the root
 * to bind, which finds the two EditTexts and the submit button by id and hands them to the private
 * constructor. A binding is returned only when all three views exist and the root is a
 * LinearLayout; otherwise bind throws and names the first absent id.
 */
package com.ralvozo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralvozo.app.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityAuthBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText authEmail;

  @NonNull
  public final EditText authPassword;

  @NonNull
  public final MaterialButton authSubmit;

  /**
   * Private; bind is its only caller, after checking each view for null.
   */
  private ActivityAuthBinding(@NonNull LinearLayout rootView, @NonNull EditText authEmail,
      @NonNull EditText authPassword, @NonNull MaterialButton authSubmit) {
    this.rootView = rootView;
    this.authEmail = authEmail;
    this.authPassword = authPassword;
    this.authSubmit = authSubmit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only so the inflater can set suitable layout params on the root. The view is
    // added below only when attachToParent is true, and that case needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAuthBinding bind(@NonNull View rootView) {
    // On the first missing view, leaves the block with its id for the error message.
    int id;
    // Lookups run in field order, so if both authEmail and authSubmit are absent, only authEmail
    // is named in the exception.
    missingId: {
      id = R.id.authEmail;
      EditText authEmail = ViewBindings.findChildViewById(rootView, id);
      if (authEmail == null) {
        break missingId;
      }

      id = R.id.authPassword;
      EditText authPassword = ViewBindings.findChildViewById(rootView, id);
      if (authPassword == null) {
        break missingId;
      }

      id = R.id.authSubmit;
      MaterialButton authSubmit = ViewBindings.findChildViewById(rootView, id);
      if (authSubmit == null) {
        break missingId;
      }

      return new ActivityAuthBinding((LinearLayout) rootView, authEmail, authPassword, authSubmit);
    }
    // Turns the id into a package:type/entry resource name, for example one ending in
    // id/authPassword, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
