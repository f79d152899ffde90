/*
 * Connects the activity_person layout to typed fields so callers reach its views without looking
 * each one up. The inflate overloads build the view tree and pass its root to bind. bind finds
 * each required child by id in a fixed order and stops at the first one that is absent. If every
 * view is found, a single immutable binding is returned, holding the root and all the children. If
 * any is missing, bind throws and names that view's id.
 */
package com.ralvozo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralvozo.app.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/**
 * Holds one final reference per required view, all set once in the private constructor. A new
 * instance therefore comes only from bind or inflate, and those never return a partly filled
 * binding.
 */
public final class ActivityPersonBinding implements ViewBinding {
  /**
   * The root is kept private and exposed only through getRoot, which returns it typed as
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final TextView bioExpandBtn;

  @NonNull
  public final MaterialCardView bioSection;

  @NonNull
  public final NestedScrollView contentScroll;

  @NonNull
  public final TextView creditsCount;

  @NonNull
  public final RecyclerView creditsRecycler;

  @NonNull
  public final MaterialButton filterAll;

  @NonNull
  public final MaterialButton filterMovies;

  @NonNull
  public final MaterialButton filterSeries;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final ImageView personBackdrop;

  @NonNull
  public final TextView personBio;

  @NonNull
  public final TextView personBirth;

  @NonNull
  public final TextView personCreditsBadge;

  @NonNull
  public final TextView personDepartment;

  @NonNull
  public final TextView personName;

  @NonNull
  public final ImageView personPhoto;

  @NonNull
  public final TextView personPlace;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Stores the views bind has already checked. The constructor itself does no null or type
   * checking, which is why it stays private.
   */
  private ActivityPersonBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton backBtn,
      @NonNull TextView bioExpandBtn, @NonNull MaterialCardView bioSection,
      @NonNull NestedScrollView contentScroll, @NonNull TextView creditsCount,
      @NonNull RecyclerView creditsRecycler, @NonNull MaterialButton filterAll,
      @NonNull MaterialButton filterMovies, @NonNull MaterialButton filterSeries,
      @NonNull LinearLayout headerLayout, @NonNull TextView headerTitle,
      @NonNull ImageView personBackdrop, @NonNull TextView personBio, @NonNull TextView personBirth,
      @NonNull TextView personCreditsBadge, @NonNull TextView personDepartment,
      @NonNull TextView personName, @NonNull ImageView personPhoto, @NonNull TextView personPlace,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.bioExpandBtn = bioExpandBtn;
    this.bioSection = bioSection;
    this.contentScroll = contentScroll;
    this.creditsCount = creditsCount;
    this.creditsRecycler = creditsRecycler;
    this.filterAll = filterAll;
    this.filterMovies = filterMovies;
    this.filterSeries = filterSeries;
    this.headerLayout = headerLayout;
    this.headerTitle = headerTitle;
    this.personBackdrop = personBackdrop;
    this.personBio = personBio;
    this.personBirth = personBirth;
    this.personCreditsBadge = personCreditsBadge;
    this.personDepartment = personDepartment;
    this.personName = personName;
    this.personPhoto = personPhoto;
    this.personPlace = personPlace;
    this.progressBar = progressBar;
  }

  /**
   * Returns the RelativeLayout that bind cast from the view it was given. Callers pass this to
   * setContentView or add it to a container.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching. The root's layout params then come only from the
   * layout itself, since there is no parent's params to draw on.
   */
  @NonNull
  public static ActivityPersonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, or the addView call below fails with a
   * NullPointerException.
   */
  @NonNull
  public static ActivityPersonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot set to false so that root is the layout's own top view and not
    // the parent. bind needs that top view, and its cast to RelativeLayout depends on it. Adding
    // the view to parent is left to the explicit step below.
    View root = inflater.inflate(R.layout.activity_person, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required child below rootView, checking for null after each lookup. Success
   * needs all twenty views, so one missing id is enough to fail.
   */
  @NonNull
  public static ActivityPersonBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure path below can name the missing view.
    int id;
    // Every null check breaks out of this labelled block, skipping the return and reaching the
    // throw with id still set to the view that failed. For example, if backBtn is found but
    // bioExpandBtn is not, id holds R.id.bioExpandBtn when the break runs.
    missingId: {
      // The order of lookups only decides which missing view gets reported when several are
      // absent, because the first null ends the search.
      id = R.id.backBtn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.bioExpandBtn;
      TextView bioExpandBtn = ViewBindings.findChildViewById(rootView, id);
      if (bioExpandBtn == null) {
        break missingId;
      }

      id = R.id.bioSection;
      MaterialCardView bioSection = ViewBindings.findChildViewById(rootView, id);
      if (bioSection == null) {
        break missingId;
      }

      id = R.id.contentScroll;
      NestedScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.creditsCount;
      TextView creditsCount = ViewBindings.findChildViewById(rootView, id);
      if (creditsCount == null) {
        break missingId;
      }

      id = R.id.creditsRecycler;
      RecyclerView creditsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (creditsRecycler == null) {
        break missingId;
      }

      id = R.id.filterAll;
      MaterialButton filterAll = ViewBindings.findChildViewById(rootView, id);
      if (filterAll == null) {
        break missingId;
      }

      id = R.id.filterMovies;
      MaterialButton filterMovies = ViewBindings.findChildViewById(rootView, id);
      if (filterMovies == null) {
        break missingId;
      }

      id = R.id.filterSeries;
      MaterialButton filterSeries = ViewBindings.findChildViewById(rootView, id);
      if (filterSeries == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.headerTitle;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.personBackdrop;
      ImageView personBackdrop = ViewBindings.findChildViewById(rootView, id);
      if (personBackdrop == null) {
        break missingId;
      }

      id = R.id.personBio;
      TextView personBio = ViewBindings.findChildViewById(rootView, id);
      if (personBio == null) {
        break missingId;
      }

      id = R.id.personBirth;
      TextView personBirth = ViewBindings.findChildViewById(rootView, id);
      if (personBirth == null) {
        break missingId;
      }

      id = R.id.personCreditsBadge;
      TextView personCreditsBadge = ViewBindings.findChildViewById(rootView, id);
      if (personCreditsBadge == null) {
        break missingId;
      }

      id = R.id.personDepartment;
      TextView personDepartment = ViewBindings.findChildViewById(rootView, id);
      if (personDepartment == null) {
        break missingId;
      }

      id = R.id.personName;
      TextView personName = ViewBindings.findChildViewById(rootView, id);
      if (personName == null) {
        break missingId;
      }

      id = R.id.personPhoto;
      ImageView personPhoto = ViewBindings.findChildViewById(rootView, id);
      if (personPhoto == null) {
        break missingId;
      }

      id = R.id.personPlace;
      TextView personPlace = ViewBindings.findChildViewById(rootView, id);
      if (personPlace == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Casts the root to RelativeLayout, so a root view of any other type fails here with a
      // ClassCastException and not the missing-view error.
      return new ActivityPersonBinding((RelativeLayout) rootView, backBtn, bioExpandBtn, bioSection,
          contentScroll, creditsCount, creditsRecycler, filterAll, filterMovies, filterSeries,
          headerLayout, headerTitle, personBackdrop, personBio, personBirth, personCreditsBadge,
          personDepartment, personName, personPhoto, personPlace, progressBar);
    }
    // Turns the numeric id into its full resource name, in the form package:id/entry, so the
    // message shows a readable view name.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws a NullPointerException, matching the @NonNull contract that bind cannot keep with a
    // view missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
