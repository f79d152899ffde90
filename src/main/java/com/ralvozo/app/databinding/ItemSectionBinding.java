/*
 * Typed access to the item_section layout: a LinearLayout containing a title text, a RecyclerView
 * and a MaterialButton. bind resolves the three children by id, stopping at the first absent one
 * with a NullPointerException, and inflate creates the tree before calling bind.
 */
package com.ralvozo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralvozo.app.R;
import com.google.android.material.button.MaterialButton;

public final class ItemSectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Only the RecyclerView reference is held; this class attaches no adapter or layout manager to
   * it.
   */
  @NonNull
  public final RecyclerView sectionRecycler;

  @NonNull
  public final TextView sectionTitle;

  @NonNull
  public final MaterialButton seeAllBtn;

  /**
   * Private; bind passes in views it has already checked for null.
   */
  private ItemSectionBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView sectionRecycler, @NonNull TextView sectionTitle,
      @NonNull MaterialButton seeAllBtn) {
    this.rootView = rootView;
    this.sectionRecycler = sectionRecycler;
    this.sectionTitle = sectionTitle;
    this.seeAllBtn = seeAllBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so parent only shapes layout parameters; the view is added to parent
    // below only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSectionBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Checks run sectionRecycler, sectionTitle, seeAllBtn; if two are missing, the earlier one in
    // this order is the one reported.
    missingId: {
      id = R.id.sectionRecycler;
      RecyclerView sectionRecycler = ViewBindings.findChildViewById(rootView, id);
      if (sectionRecycler == null) {
        break missingId;
      }

      id = R.id.sectionTitle;
      TextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }

      id = R.id.seeAllBtn;
      MaterialButton seeAllBtn = ViewBindings.findChildViewById(rootView, id);
      if (seeAllBtn == null) {
        break missingId;
      }

      return new ItemSectionBinding((LinearLayout) rootView, sectionRecycler, sectionTitle,
          seeAllBtn);
    }
    // Only a break reaches here, with id set to the failed lookup, turned into a package:id/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
