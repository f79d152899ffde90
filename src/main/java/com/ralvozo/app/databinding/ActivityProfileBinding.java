/*
 * Wraps the profile screen's inflated layout in an object with one final, typed field per required
 * view, so callers reach views without repeated findViewById calls. The inflate overloads build
 * the tree from R.layout.activity_profile and hand it to bind. bind looks up all 29 ids and calls
 * the private constructor only when every one is found. The first absent id ends the lookup and
 * becomes a NullPointerException naming that resource, so a returned binding never holds a null
 * field.
 */
package com.ralvozo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralvozo.app.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityProfileBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is the same object bind received, cast to
   * NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Every public field is final and assigned once in the constructor, and bind reaches the
   * constructor only after all lookups succeed, so none of them is null once a binding exists.
   */
  @NonNull
  public final LinearLayout avatarActionsLayout;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final MaterialButton btnChangeAvatarPreset;

  @NonNull
  public final MaterialButton btnEditProfile;

  @NonNull
  public final MaterialButton btnOpenAdminPanel;

  @NonNull
  public final MaterialButton btnShareProfile;

  @NonNull
  public final MaterialButton btnUploadAvatarPhoto;

  @NonNull
  public final TextView favEmpty;

  @NonNull
  public final RecyclerView favRecycler;

  @NonNull
  public final TextView favsSectionTitle;

  @NonNull
  public final TextView historyEmpty;

  @NonNull
  public final RecyclerView historyRecycler;

  @NonNull
  public final TextView historySectionTitle;

  @NonNull
  public final TextView laterEmpty;

  @NonNull
  public final RecyclerView laterRecycler;

  @NonNull
  public final TextView laterSectionTitle;

  @NonNull
  public final MaterialButton logoutBtn;

  @NonNull
  public final ImageView profileAvatar;

  @NonNull
  public final TextView profileEmail;

  @NonNull
  public final TextView profileName;

  @NonNull
  public final TextView profileRoleBadge;

  @NonNull
  public final TextView profileTitleText;

  @NonNull
  public final TextView ratingsEmpty;

  @NonNull
  public final RecyclerView ratingsRecycler;

  @NonNull
  public final TextView ratingsSectionTitle;

  @NonNull
  public final TextView statFavsCount;

  @NonNull
  public final TextView statRatingsCount;

  @NonNull
  public final TextView statWatchCount;

  @NonNull
  public final LinearLayout watchLaterSection;

  /**
   * Private, so bind is the only way in. Arguments are matched purely by position and fifteen of
   * them are TextView, so swapping two of them in the call at the end of bind still compiles but
   * wires each field to the wrong view; the parameter order here and the argument order there must
   * stay in step.
   */
  private ActivityProfileBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout avatarActionsLayout, @NonNull ImageButton backBtn,
      @NonNull MaterialButton btnChangeAvatarPreset, @NonNull MaterialButton btnEditProfile,
      @NonNull MaterialButton btnOpenAdminPanel, @NonNull MaterialButton btnShareProfile,
      @NonNull MaterialButton btnUploadAvatarPhoto, @NonNull TextView favEmpty,
      @NonNull RecyclerView favRecycler, @NonNull TextView favsSectionTitle,
      @NonNull TextView historyEmpty, @NonNull RecyclerView historyRecycler,
      @NonNull TextView historySectionTitle, @NonNull TextView laterEmpty,
      @NonNull RecyclerView laterRecycler, @NonNull TextView laterSectionTitle,
      @NonNull MaterialButton logoutBtn, @NonNull ImageView profileAvatar,
      @NonNull TextView profileEmail, @NonNull TextView profileName,
      @NonNull TextView profileRoleBadge, @NonNull TextView profileTitleText,
      @NonNull TextView ratingsEmpty, @NonNull RecyclerView ratingsRecycler,
      @NonNull TextView ratingsSectionTitle, @NonNull TextView statFavsCount,
      @NonNull TextView statRatingsCount, @NonNull TextView statWatchCount,
      @NonNull LinearLayout watchLaterSection) {
    this.rootView = rootView;
    this.avatarActionsLayout = avatarActionsLayout;
    this.backBtn = backBtn;
    this.btnChangeAvatarPreset = btnChangeAvatarPreset;
    this.btnEditProfile = btnEditProfile;
    this.btnOpenAdminPanel = btnOpenAdminPanel;
    this.btnShareProfile = btnShareProfile;
    this.btnUploadAvatarPhoto = btnUploadAvatarPhoto;
    this.favEmpty = favEmpty;
    this.favRecycler = favRecycler;
    this.favsSectionTitle = favsSectionTitle;
    this.historyEmpty = historyEmpty;
    this.historyRecycler = historyRecycler;
    this.historySectionTitle = historySectionTitle;
    this.laterEmpty = laterEmpty;
    this.laterRecycler = laterRecycler;
    this.laterSectionTitle = laterSectionTitle;
    this.logoutBtn = logoutBtn;
    this.profileAvatar = profileAvatar;
    this.profileEmail = profileEmail;
    this.profileName = profileName;
    this.profileRoleBadge = profileRoleBadge;
    this.profileTitleText = profileTitleText;
    this.ratingsEmpty = ratingsEmpty;
    this.ratingsRecycler = ratingsRecycler;
    this.ratingsSectionTitle = ratingsSectionTitle;
    this.statFavsCount = statFavsCount;
    this.statRatingsCount = statRatingsCount;
    this.statWatchCount = statWatchCount;
    this.watchLaterSection = watchLaterSection;
  }

  /**
   * Narrows ViewBinding's View return type to NestedScrollView, so callers can use its scroll
   * methods without a cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and attachToParent false: the tree is created
   * detached, and the caller decides where getRoot() goes.
   */
  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here: parent, if given, only supplies LayoutParams for the
    // root, and inflate then returns the inflated root itself rather than parent, which is what
    // bind needs.
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    // Attaching is done by hand instead, so the view added to parent is the binding's root; with
    // attachToParent false the view stays detached even when parent is non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    // All id checks live in bind, so both inflate overloads and direct bind calls share one
    // failure path.
    return bind(root);
  }

  /**
   * Binds a view tree that already exists. rootView must be the top of this layout: it is cast to
   * NestedScrollView when the binding is built, so a different root class fails with
   * ClassCastException.
   */
  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Labeled block used as a single failure exit: each null lookup breaks out past the return at
    // its end and lands on the throw below, with id still holding the id that failed.
    missingId: {
      // id is set before every lookup, not after, so that when a break happens it names the view
      // just searched for.
      id = R.id.avatarActionsLayout;
      // The result is typed by the local it is assigned to; if a view with this id exists but is
      // of another class, the assignment throws ClassCastException instead of reaching the null
      // check.
      LinearLayout avatarActionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (avatarActionsLayout == null) {
        break missingId;
      }

      id = R.id.backBtn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      // Lookups run in field order and stop at the first miss: if avatarActionsLayout and backBtn
      // are found but this id is absent, id equals R.id.btnChangeAvatarPreset at the break and no
      // later id is checked.
      id = R.id.btnChangeAvatarPreset;
      MaterialButton btnChangeAvatarPreset = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeAvatarPreset == null) {
        break missingId;
      }

      id = R.id.btnEditProfile;
      MaterialButton btnEditProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnEditProfile == null) {
        break missingId;
      }

      id = R.id.btnOpenAdminPanel;
      MaterialButton btnOpenAdminPanel = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenAdminPanel == null) {
        break missingId;
      }

      id = R.id.btnShareProfile;
      MaterialButton btnShareProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnShareProfile == null) {
        break missingId;
      }

      id = R.id.btnUploadAvatarPhoto;
      MaterialButton btnUploadAvatarPhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnUploadAvatarPhoto == null) {
        break missingId;
      }

      id = R.id.favEmpty;
      TextView favEmpty = ViewBindings.findChildViewById(rootView, id);
      if (favEmpty == null) {
        break missingId;
      }

      id = R.id.favRecycler;
      // Each section's recycler, title and empty text are checked on their own; any one of them
      // missing aborts the whole bind, not just that section.
      RecyclerView favRecycler = ViewBindings.findChildViewById(rootView, id);
      if (favRecycler == null) {
        break missingId;
      }

      id = R.id.favsSectionTitle;
      TextView favsSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (favsSectionTitle == null) {
        break missingId;
      }

      id = R.id.historyEmpty;
      TextView historyEmpty = ViewBindings.findChildViewById(rootView, id);
      if (historyEmpty == null) {
        break missingId;
      }

      id = R.id.historyRecycler;
      RecyclerView historyRecycler = ViewBindings.findChildViewById(rootView, id);
      if (historyRecycler == null) {
        break missingId;
      }

      id = R.id.historySectionTitle;
      TextView historySectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (historySectionTitle == null) {
        break missingId;
      }

      id = R.id.laterEmpty;
      TextView laterEmpty = ViewBindings.findChildViewById(rootView, id);
      if (laterEmpty == null) {
        break missingId;
      }

      id = R.id.laterRecycler;
      RecyclerView laterRecycler = ViewBindings.findChildViewById(rootView, id);
      if (laterRecycler == null) {
        break missingId;
      }

      id = R.id.laterSectionTitle;
      TextView laterSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (laterSectionTitle == null) {
        break missingId;
      }

      id = R.id.logoutBtn;
      MaterialButton logoutBtn = ViewBindings.findChildViewById(rootView, id);
      if (logoutBtn == null) {
        break missingId;
      }

      id = R.id.profileAvatar;
      // Any ImageView subclass placed under this id also satisfies the declared type.
      ImageView profileAvatar = ViewBindings.findChildViewById(rootView, id);
      if (profileAvatar == null) {
        break missingId;
      }

      id = R.id.profileEmail;
      TextView profileEmail = ViewBindings.findChildViewById(rootView, id);
      if (profileEmail == null) {
        break missingId;
      }

      id = R.id.profileName;
      TextView profileName = ViewBindings.findChildViewById(rootView, id);
      if (profileName == null) {
        break missingId;
      }

      id = R.id.profileRoleBadge;
      TextView profileRoleBadge = ViewBindings.findChildViewById(rootView, id);
      if (profileRoleBadge == null) {
        break missingId;
      }

      id = R.id.profileTitleText;
      TextView profileTitleText = ViewBindings.findChildViewById(rootView, id);
      if (profileTitleText == null) {
        break missingId;
      }

      id = R.id.ratingsEmpty;
      TextView ratingsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (ratingsEmpty == null) {
        break missingId;
      }

      id = R.id.ratingsRecycler;
      RecyclerView ratingsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (ratingsRecycler == null) {
        break missingId;
      }

      id = R.id.ratingsSectionTitle;
      TextView ratingsSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (ratingsSectionTitle == null) {
        break missingId;
      }

      id = R.id.statFavsCount;
      TextView statFavsCount = ViewBindings.findChildViewById(rootView, id);
      if (statFavsCount == null) {
        break missingId;
      }

      id = R.id.statRatingsCount;
      TextView statRatingsCount = ViewBindings.findChildViewById(rootView, id);
      if (statRatingsCount == null) {
        break missingId;
      }

      id = R.id.statWatchCount;
      TextView statWatchCount = ViewBindings.findChildViewById(rootView, id);
      if (statWatchCount == null) {
        break missingId;
      }

      // Last of the 29 lookups; passing this check means every local below is non-null.
      id = R.id.watchLaterSection;
      LinearLayout watchLaterSection = ViewBindings.findChildViewById(rootView, id);
      if (watchLaterSection == null) {
        break missingId;
      }

      // The cast is the only check on rootView's type; arguments must follow the constructor's
      // parameter order exactly.
      return new ActivityProfileBinding((NestedScrollView) rootView, avatarActionsLayout, backBtn,
          btnChangeAvatarPreset, btnEditProfile, btnOpenAdminPanel, btnShareProfile,
          btnUploadAvatarPhoto, favEmpty, favRecycler, favsSectionTitle, historyEmpty,
          historyRecycler, historySectionTitle, laterEmpty, laterRecycler, laterSectionTitle,
          logoutBtn, profileAvatar, profileEmail, profileName, profileRoleBadge, profileTitleText,
          ratingsEmpty, ratingsRecycler, ratingsSectionTitle, statFavsCount, statRatingsCount,
          statWatchCount, watchLaterSection);
    }
    // Turns the numeric id into its full resource name, for example "com.ralvozo.app:id/backBtn",
    // so the message tells which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so neither bind nor the inflate overloads declare it, and
    // it propagates straight to whoever asked for the binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
