/*
 * Binds the activity_category layout to fourteen typed view fields. inflate loads the layout, adds
 * it to parent only when asked, and passes the root to bind. bind finds each view by id, stops at
 * the first one it cannot find, and otherwise builds the binding through the private constructor
 * with the root cast to LinearLayout. Several fields are plain containers (LinearLayout,
 * ScrollView, HorizontalScrollView), so callers can fill or scroll them, but this class itself
 * only holds references.
 */
package com.ralvozo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralvozo.app.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityCategoryBinding implements ViewBinding {
  /**
   * The value returned by getRoot. bind's cast means the layout's root must be a LinearLayout, or
   * a ClassCastException follows after the lookups.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public field below is final and is set only from a lookup in bind that returned a
   * non-null view.
   */
  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final RecyclerView categoryRecycler;

  @NonNull
  public final TextView categorySubtitle;

  @NonNull
  public final TextView categoryTitle;

  /**
   * chipContainer, heroSection and paginationLayout are exposed as LinearLayout, so callers can
   * add, remove or hide their children through them; the binding never changes them.
   */
  @NonNull
  public final LinearLayout chipContainer;

  @NonNull
  public final HorizontalScrollView chipScrollView;

  @NonNull
  public final LinearLayout heroSection;

  @NonNull
  public final ScrollView mainScrollView;

  @NonNull
  public final MaterialButton nextPageBtn;

  @NonNull
  public final TextView pageNumberText;

  @NonNull
  public final LinearLayout paginationLayout;

  @NonNull
  public final MaterialButton prevPageBtn;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageButton searchBtn;

  /**
   * Stores the references without checks; it is reachable only through bind, which has already
   * rejected null views.
   */
  private ActivityCategoryBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backBtn,
      @NonNull RecyclerView categoryRecycler, @NonNull TextView categorySubtitle,
      @NonNull TextView categoryTitle, @NonNull LinearLayout chipContainer,
      @NonNull HorizontalScrollView chipScrollView, @NonNull LinearLayout heroSection,
      @NonNull ScrollView mainScrollView, @NonNull MaterialButton nextPageBtn,
      @NonNull TextView pageNumberText, @NonNull LinearLayout paginationLayout,
      @NonNull MaterialButton prevPageBtn, @NonNull ProgressBar progressBar,
      @NonNull ImageButton searchBtn) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.categoryRecycler = categoryRecycler;
    this.categorySubtitle = categorySubtitle;
    this.categoryTitle = categoryTitle;
    this.chipContainer = chipContainer;
    this.chipScrollView = chipScrollView;
    this.heroSection = heroSection;
    this.mainScrollView = mainScrollView;
    this.nextPageBtn = nextPageBtn;
    this.pageNumberText = pageNumberText;
    this.paginationLayout = paginationLayout;
    this.prevPageBtn = prevPageBtn;
    this.progressBar = progressBar;
    this.searchBtn = searchBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with no parent and no attaching, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the inflater parent but attach set to false lets the root get layout params that
    // match parent while it stays unattached, so the addView below is the only add. attachToParent
    // true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after any addView, so a missing view throws only after the root has already joined
    // parent.
    return bind(root);
  }

  /**
   * Accepts any tree containing these ids. Lookups follow field order, and the first null stops
   * the search, so later absent ids go unreported.
   */
  @NonNull
  public static ActivityCategoryBinding bind(@NonNull View rootView) {
    // On the first missing view, leaves the block with its id for the error message.
    int id;
    missingId: {
      // id is set before each lookup so that a break leaves it on the failing view. For example,
      // if chipScrollView is absent, the first five views are found and id holds
      // R.id.chipScrollView.
      id = R.id.backBtn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.categoryRecycler;
      RecyclerView categoryRecycler = ViewBindings.findChildViewById(rootView, id);
      if (categoryRecycler == null) {
        break missingId;
      }

      id = R.id.categorySubtitle;
      TextView categorySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (categorySubtitle == null) {
        break missingId;
      }

      id = R.id.categoryTitle;
      TextView categoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (categoryTitle == null) {
        break missingId;
      }

      id = R.id.chipContainer;
      LinearLayout chipContainer = ViewBindings.findChildViewById(rootView, id);
      if (chipContainer == null) {
        break missingId;
      }

      id = R.id.chipScrollView;
      HorizontalScrollView chipScrollView = ViewBindings.findChildViewById(rootView, id);
      if (chipScrollView == null) {
        break missingId;
      }

      id = R.id.heroSection;
      LinearLayout heroSection = ViewBindings.findChildViewById(rootView, id);
      if (heroSection == null) {
        break missingId;
      }

      id = R.id.mainScrollView;
      ScrollView mainScrollView = ViewBindings.findChildViewById(rootView, id);
      if (mainScrollView == null) {
        break missingId;
      }

      id = R.id.nextPageBtn;
      MaterialButton nextPageBtn = ViewBindings.findChildViewById(rootView, id);
      if (nextPageBtn == null) {
        break missingId;
      }

      id = R.id.pageNumberText;
      TextView pageNumberText = ViewBindings.findChildViewById(rootView, id);
      if (pageNumberText == null) {
        break missingId;
      }

      id = R.id.paginationLayout;
      LinearLayout paginationLayout = ViewBindings.findChildViewById(rootView, id);
      if (paginationLayout == null) {
        break missingId;
      }

      id = R.id.prevPageBtn;
      MaterialButton prevPageBtn = ViewBindings.findChildViewById(rootView, id);
      if (prevPageBtn == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.searchBtn;
      ImageButton searchBtn = ViewBindings.findChildViewById(rootView, id);
      if (searchBtn == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups returned a view.
      return new ActivityCategoryBinding((LinearLayout) rootView, backBtn, categoryRecycler,
          categorySubtitle, categoryTitle, chipContainer, chipScrollView, heroSection,
          mainScrollView, nextPageBtn, pageNumberText, paginationLayout, prevPageBtn, progressBar,
          searchBtn);
    }
    // Converts the id into a readable package:type/entry name, such as one ending in
    // id/chipScrollView.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means a layout that lacks a required id fails when bind runs, not at a later
    // field access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
