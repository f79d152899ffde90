/*
 * Gives typed, non-null references to the views of the activity_main layout, including the header,
 * hero area, navigation items, section list, swipe-to-refresh container and error view. inflate
 * turns the layout into a view tree and passes its root to bind. bind finds each of the 19 ids in
 * order and only then builds the binding through the private constructor. A missing id makes bind
 * throw, so no partly filled binding is ever returned.
 */
package com.ralvozo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralvozo.app.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Root of the tree; private, and exposed only through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Declared as a TextView, so only TextView and inherited View methods are available on it
   * without a cast.
   */
  @NonNull
  public final TextView adminBadgeBtn;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final LinearLayout errorView;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final ImageView heroImage;

  @NonNull
  public final TextView heroOverview;

  @NonNull
  public final MaterialButton heroPartyBtn;

  @NonNull
  public final MaterialButton heroPlayBtn;

  @NonNull
  public final TextView heroTitle;

  @NonNull
  public final MaterialCardView navCard;

  @NonNull
  public final LinearLayout navCategories;

  @NonNull
  public final LinearLayout navDiscover;

  @NonNull
  public final LinearLayout navHome;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialButton retryBtn;

  @NonNull
  public final RecyclerView sectionsRecycler;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final ImageView userAvatarTop;

  @NonNull
  public final TextView userNameText;

  /**
   * Private, so bind is the only way to create an instance; the parameters mirror the lookup order
   * in bind.
   */
  private ActivityMainBinding(@NonNull RelativeLayout rootView, @NonNull TextView adminBadgeBtn,
      @NonNull LinearLayout content, @NonNull LinearLayout errorView,
      @NonNull LinearLayout headerLayout, @NonNull ImageView heroImage,
      @NonNull TextView heroOverview, @NonNull MaterialButton heroPartyBtn,
      @NonNull MaterialButton heroPlayBtn, @NonNull TextView heroTitle,
      @NonNull MaterialCardView navCard, @NonNull LinearLayout navCategories,
      @NonNull LinearLayout navDiscover, @NonNull LinearLayout navHome,
      @NonNull ProgressBar progressBar, @NonNull MaterialButton retryBtn,
      @NonNull RecyclerView sectionsRecycler, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull ImageView userAvatarTop, @NonNull TextView userNameText) {
    this.rootView = rootView;
    this.adminBadgeBtn = adminBadgeBtn;
    this.content = content;
    this.errorView = errorView;
    this.headerLayout = headerLayout;
    this.heroImage = heroImage;
    this.heroOverview = heroOverview;
    this.heroPartyBtn = heroPartyBtn;
    this.heroPlayBtn = heroPlayBtn;
    this.heroTitle = heroTitle;
    this.navCard = navCard;
    this.navCategories = navCategories;
    this.navDiscover = navDiscover;
    this.navHome = navHome;
    this.progressBar = progressBar;
    this.retryBtn = retryBtn;
    this.sectionsRecycler = sectionsRecycler;
    this.swipeRefresh = swipeRefresh;
    this.userAvatarTop = userAvatarTop;
    this.userNameText = userNameText;
  }

  /**
   * Returns the root as a RelativeLayout rather than a plain View.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes are not turned into layout parameters, and the
   * returned tree is attached nowhere.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent, when given, supplies the type of layout parameters for the root; attachToParent true
   * needs a non-null parent because addView is called on it.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is kept out of the inflater so that this call returns the layout root, not
    // parent, for bind.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first missing id, and ClassCastException if the root is
   * not a RelativeLayout or a found view's type differs from its field's type.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup writes its id before searching, so a break leaves the failing id in id for the
    // message below.
    missingId: {
      id = R.id.adminBadgeBtn;
      TextView adminBadgeBtn = ViewBindings.findChildViewById(rootView, id);
      if (adminBadgeBtn == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.errorView;
      LinearLayout errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.heroImage;
      ImageView heroImage = ViewBindings.findChildViewById(rootView, id);
      if (heroImage == null) {
        break missingId;
      }

      id = R.id.heroOverview;
      TextView heroOverview = ViewBindings.findChildViewById(rootView, id);
      if (heroOverview == null) {
        break missingId;
      }

      id = R.id.heroPartyBtn;
      MaterialButton heroPartyBtn = ViewBindings.findChildViewById(rootView, id);
      if (heroPartyBtn == null) {
        break missingId;
      }

      id = R.id.heroPlayBtn;
      MaterialButton heroPlayBtn = ViewBindings.findChildViewById(rootView, id);
      if (heroPlayBtn == null) {
        break missingId;
      }

      id = R.id.heroTitle;
      TextView heroTitle = ViewBindings.findChildViewById(rootView, id);
      if (heroTitle == null) {
        break missingId;
      }

      id = R.id.navCard;
      MaterialCardView navCard = ViewBindings.findChildViewById(rootView, id);
      if (navCard == null) {
        break missingId;
      }

      // The three navigation ids use underscores while their fields use camelCase, so look for
      // nav_categories, nav_discover and nav_home in the layout rather than navCategories and the
      // others.
      id = R.id.nav_categories;
      LinearLayout navCategories = ViewBindings.findChildViewById(rootView, id);
      if (navCategories == null) {
        break missingId;
      }

      id = R.id.nav_discover;
      LinearLayout navDiscover = ViewBindings.findChildViewById(rootView, id);
      if (navDiscover == null) {
        break missingId;
      }

      id = R.id.nav_home;
      LinearLayout navHome = ViewBindings.findChildViewById(rootView, id);
      if (navHome == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.retryBtn;
      MaterialButton retryBtn = ViewBindings.findChildViewById(rootView, id);
      if (retryBtn == null) {
        break missingId;
      }

      id = R.id.sectionsRecycler;
      RecyclerView sectionsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (sectionsRecycler == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.userAvatarTop;
      ImageView userAvatarTop = ViewBindings.findChildViewById(rootView, id);
      if (userAvatarTop == null) {
        break missingId;
      }

      id = R.id.userNameText;
      TextView userNameText = ViewBindings.findChildViewById(rootView, id);
      if (userNameText == null) {
        break missingId;
      }

      // Reached only after all 19 lookups returned views.
      return new ActivityMainBinding((RelativeLayout) rootView, adminBadgeBtn, content, errorView,
          headerLayout, heroImage, heroOverview, heroPartyBtn, heroPlayBtn, heroTitle, navCard,
          navCategories, navDiscover, navHome, progressBar, retryBtn, sectionsRecycler,
          swipeRefresh, userAvatarTop, userNameText);
    }
    // Example: if every view up to retryBtn is found but sectionsRecycler is not, id is
    // R.id.sectionsRecycler, and its resource name is appended to "Missing required view with ID:
    // "; swipeRefresh and the ids after it are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
