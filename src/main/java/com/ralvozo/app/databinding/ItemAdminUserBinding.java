/*
 * Binds the item_admin_user layout, a CardView with four action buttons, an avatar image and six
 * text views, into one object with a public field per view. inflate creates the tree from the
 * layout and hands it to bind; bind looks up all eleven ids in a fixed alphabetical sequence, and
 * either builds the binding from them or throws naming the first id not found. Callers can also
 * use bind directly on a view they already have, as long as its root is a CardView.
 */
package com.ralvozo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralvozo.app.R;
import com.google.android.material.button.MaterialButton;

public final class ItemAdminUserBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, typed as CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final MaterialButton btnDeleteUser;

  @NonNull
  public final MaterialButton btnResetPass;

  @NonNull
  public final MaterialButton btnToggleRole;

  @NonNull
  public final MaterialButton btnViewProfile;

  @NonNull
  public final TextView favsStat;

  @NonNull
  public final TextView ratingsStat;

  @NonNull
  public final TextView roleBadge;

  @NonNull
  public final ImageView userAvatar;

  @NonNull
  public final TextView userEmail;

  @NonNull
  public final TextView userName;

  @NonNull
  public final TextView watchStat;

  /**
   * All eleven views are passed in already resolved; bind is the sole caller, so none arrives
   * null.
   */
  private ItemAdminUserBinding(@NonNull CardView rootView, @NonNull MaterialButton btnDeleteUser,
      @NonNull MaterialButton btnResetPass, @NonNull MaterialButton btnToggleRole,
      @NonNull MaterialButton btnViewProfile, @NonNull TextView favsStat,
      @NonNull TextView ratingsStat, @NonNull TextView roleBadge, @NonNull ImageView userAvatar,
      @NonNull TextView userEmail, @NonNull TextView userName, @NonNull TextView watchStat) {
    this.rootView = rootView;
    this.btnDeleteUser = btnDeleteUser;
    this.btnResetPass = btnResetPass;
    this.btnToggleRole = btnToggleRole;
    this.btnViewProfile = btnViewProfile;
    this.favsStat = favsStat;
    this.ratingsStat = ratingsStat;
    this.roleBadge = roleBadge;
    this.userAvatar = userAvatar;
    this.userEmail = userEmail;
    this.userName = userName;
    this.watchStat = watchStat;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdminUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdminUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given to the inflater only so the card gets layout parameters matching it;
    // attachToRoot stays false and attaching happens on the next lines, keeping the two steps
    // independent.
    View root = inflater.inflate(R.layout.item_admin_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdminUserBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Each step records its id before searching, then breaks out of this block on a null result;
    // the id left in place is the one reported below.
    missingId: {
      id = R.id.btnDeleteUser;
      MaterialButton btnDeleteUser = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteUser == null) {
        break missingId;
      }

      id = R.id.btnResetPass;
      MaterialButton btnResetPass = ViewBindings.findChildViewById(rootView, id);
      if (btnResetPass == null) {
        break missingId;
      }

      id = R.id.btnToggleRole;
      MaterialButton btnToggleRole = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleRole == null) {
        break missingId;
      }

      id = R.id.btnViewProfile;
      MaterialButton btnViewProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnViewProfile == null) {
        break missingId;
      }

      id = R.id.favsStat;
      TextView favsStat = ViewBindings.findChildViewById(rootView, id);
      if (favsStat == null) {
        break missingId;
      }

      id = R.id.ratingsStat;
      TextView ratingsStat = ViewBindings.findChildViewById(rootView, id);
      if (ratingsStat == null) {
        break missingId;
      }

      id = R.id.roleBadge;
      TextView roleBadge = ViewBindings.findChildViewById(rootView, id);
      if (roleBadge == null) {
        break missingId;
      }

      // userAvatar is the only ImageView; findChildViewById takes its return type from this
      // declaration, so a view of another class under this id would fail with ClassCastException.
      id = R.id.userAvatar;
      ImageView userAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }

      id = R.id.userEmail;
      TextView userEmail = ViewBindings.findChildViewById(rootView, id);
      if (userEmail == null) {
        break missingId;
      }

      id = R.id.userName;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.watchStat;
      TextView watchStat = ViewBindings.findChildViewById(rootView, id);
      if (watchStat == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded; the root cast throws ClassCastException if
      // the layout's root is not a CardView.
      return new ItemAdminUserBinding((CardView) rootView, btnDeleteUser, btnResetPass,
          btnToggleRole, btnViewProfile, favsStat, ratingsStat, roleBadge, userAvatar, userEmail,
          userName, watchStat);
    }
    // E.g. with btnResetPass and roleBadge both absent, the break happens at btnResetPass, second
    // in the sequence, so only that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
