/*
 * Binds the search screen's layout, R.layout.activity_search, to an object holding its root
 * LinearLayout and fourteen typed, non-null view fields. Both inflate overloads create the tree
 * and pass it to bind, which looks up every id in declaration order and builds the binding only
 * when none is missing. A missing view stops the lookup and is reported as a NullPointerException
 * naming that resource.
 */
package com.ralvozo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public final class ActivitySearchBinding implements ViewBinding {
  /**
   * Returned by getRoot as a LinearLayout; it is the same object bind was given.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final LinearLayout discoverHero;

  @NonNull
  public final MaterialButton filterPopular;

  @NonNull
  public final HorizontalScrollView filterScroll;

  @NonNull
  public final MaterialButton filterTopRated;

  @NonNull
  public final MaterialButton filterTrending;

  /**
   * A ScrollView and a HorizontalScrollView are both held, each found by its own id; neither is
   * the root.
   */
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
  public final EditText searchInput;

  @NonNull
  public final RecyclerView searchRecycler;

  /**
   * Only bind calls this. Parameters are positional and five are MaterialButton, so reordering
   * them here or in bind's final call swaps fields while still compiling.
   */
  private ActivitySearchBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backBtn,
      @NonNull LinearLayout discoverHero, @NonNull MaterialButton filterPopular,
      @NonNull HorizontalScrollView filterScroll, @NonNull MaterialButton filterTopRated,
      @NonNull MaterialButton filterTrending, @NonNull ScrollView mainScrollView,
      @NonNull MaterialButton nextPageBtn, @NonNull TextView pageNumberText,
      @NonNull LinearLayout paginationLayout, @NonNull MaterialButton prevPageBtn,
      @NonNull ProgressBar progressBar, @NonNull EditText searchInput,
      @NonNull RecyclerView searchRecycler) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.discoverHero = discoverHero;
    this.filterPopular = filterPopular;
    this.filterScroll = filterScroll;
    this.filterTopRated = filterTopRated;
    this.filterTrending = filterTrending;
    this.mainScrollView = mainScrollView;
    this.nextPageBtn = nextPageBtn;
    this.pageNumberText = pageNumberText;
    this.paginationLayout = paginationLayout;
    this.prevPageBtn = prevPageBtn;
    this.progressBar = progressBar;
    this.searchInput = searchInput;
    this.searchRecycler = searchRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false limits parent to supplying LayoutParams, and inflate returns the inflated view
    // rather than parent; attaching happens below.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    // With attachToParent false, parent may be given just for LayoutParams and the tree stays
    // detached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on an already inflated tree whose top is a LinearLayout; another root class fails with
   * ClassCastException when the binding is built.
   */
  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any failed lookup breaks to the code after this block, skipping the return; id then still
    // holds the id that was searched last.
    missingId: {
      id = R.id.backBtn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.discoverHero;
      LinearLayout discoverHero = ViewBindings.findChildViewById(rootView, id);
      if (discoverHero == null) {
        break missingId;
      }

      id = R.id.filterPopular;
      MaterialButton filterPopular = ViewBindings.findChildViewById(rootView, id);
      if (filterPopular == null) {
        break missingId;
      }

      // If the found view is not a HorizontalScrollView, the assignment itself throws
      // ClassCastException, so the null check only covers an absent id.
      id = R.id.filterScroll;
      HorizontalScrollView filterScroll = ViewBindings.findChildViewById(rootView, id);
      if (filterScroll == null) {
        break missingId;
      }

      id = R.id.filterTopRated;
      MaterialButton filterTopRated = ViewBindings.findChildViewById(rootView, id);
      if (filterTopRated == null) {
        break missingId;
      }

      id = R.id.filterTrending;
      MaterialButton filterTrending = ViewBindings.findChildViewById(rootView, id);
      if (filterTrending == null) {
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

      // Example: a layout with the first eleven views but no progressBar leaves id equal to
      // R.id.progressBar at the break, and searchInput and searchRecycler are never looked up.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.searchInput;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.searchRecycler;
      RecyclerView searchRecycler = ViewBindings.findChildViewById(rootView, id);
      if (searchRecycler == null) {
        break missingId;
      }

      // Reached only after all fourteen checks pass, so every argument is non-null.
      return new ActivitySearchBinding((LinearLayout) rootView, backBtn, discoverHero,
          filterPopular, filterScroll, filterTopRated, filterTrending, mainScrollView,
          nextPageBtn, pageNumberText, paginationLayout, prevPageBtn, progressBar, searchInput,
          searchRecycler);
    }
    // Resolves the failing id to its resource name for the message, for example
    // "com.ralvozo.app:id/searchInput".
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so it leaves through inflate or bind without any throws clause.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
