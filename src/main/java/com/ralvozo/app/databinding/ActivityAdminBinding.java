/*
 * Binds the activity_admin layout to typed view fields. inflate loads the layout and hands its
 * root to bind. bind looks up thirteen child views by id, checks each for null, and passes them
 * with the root, cast to LinearLayout, to the private constructor. Callers therefore get either a
 * binding with every public field set, or an exception that names the first id it could not find.
 * The fields are final, so a binding always refers to the one view tree it was built from.
 */
package com.ralvozo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralvozo.app.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityAdminBinding implements ViewBinding {
  /**
   * bind casts the view it receives to LinearLayout. A layout whose root has another type
   * therefore fails there with a ClassCastException, even after all the lookups succeed.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field is set once, from a lookup in bind that was already checked for null,
   * so callers can use it without their own null checks.
   */
  @NonNull
  public final ImageButton adminBackBtn;

  @NonNull
  public final TextView adminEmptyText;

  @NonNull
  public final ProgressBar adminProgressBar;

  @NonNull
  public final Spinner adminRoleSpinner;

  @NonNull
  public final EditText adminSearchInput;

  @NonNull
  public final Spinner adminSortSpinner;

  @NonNull
  public final SwipeRefreshLayout adminSwipeRefresh;

  @NonNull
  public final RecyclerView adminUsersRecycler;

  @NonNull
  public final MaterialButton btnCreateUserDialog;

  /**
   * The four kpi TextViews are found like the other views; this class only holds them and never
   * sets their text.
   */
  @NonNull
  public final TextView kpiAdminCount;

  @NonNull
  public final TextView kpiTotalRatings;

  @NonNull
  public final TextView kpiTotalUsers;

  @NonNull
  public final TextView kpiTotalWatched;

  /**
   * Private, so bind, called directly or through inflate, is the only way to build one. It only
   * stores the references and relies on bind to pass non-null views.
   */
  private ActivityAdminBinding(@NonNull LinearLayout rootView, @NonNull ImageButton adminBackBtn,
      @NonNull TextView adminEmptyText, @NonNull ProgressBar adminProgressBar,
      @NonNull Spinner adminRoleSpinner, @NonNull EditText adminSearchInput,
      @NonNull Spinner adminSortSpinner, @NonNull SwipeRefreshLayout adminSwipeRefresh,
      @NonNull RecyclerView adminUsersRecycler, @NonNull MaterialButton btnCreateUserDialog,
      @NonNull TextView kpiAdminCount, @NonNull TextView kpiTotalRatings,
      @NonNull TextView kpiTotalUsers, @NonNull TextView kpiTotalWatched) {
    this.rootView = rootView;
    this.adminBackBtn = adminBackBtn;
    this.adminEmptyText = adminEmptyText;
    this.adminProgressBar = adminProgressBar;
    this.adminRoleSpinner = adminRoleSpinner;
    this.adminSearchInput = adminSearchInput;
    this.adminSortSpinner = adminSortSpinner;
    this.adminSwipeRefresh = adminSwipeRefresh;
    this.adminUsersRecycler = adminUsersRecycler;
    this.btnCreateUserDialog = btnCreateUserDialog;
    this.kpiAdminCount = kpiAdminCount;
    this.kpiTotalRatings = kpiTotalRatings;
    this.kpiTotalUsers = kpiTotalUsers;
    this.kpiTotalWatched = kpiTotalWatched;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdminBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and never attaches, so the inflater has no parent from which to
    // build layout params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdminBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater give the root layout params that
    // suit parent without adding it, so the addView below adds it exactly once. attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_admin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if bind throws, the root has already been added to parent.
    return bind(root);
  }

  /**
   * Works on any view tree that has the activity_admin ids. Views are looked up in field order,
   * and only the first absent id is reported.
   */
  @NonNull
  public static ActivityAdminBinding bind(@NonNull View rootView) {
    // On the first missing view, leaves the block with its id for the error message.
    int id;
    missingId: {
      // id is set before each lookup, so after a break it names the view that came back null. For
      // example, if adminSortSpinner is absent, the five lookups before it pass and id holds
      // R.id.adminSortSpinner.
      id = R.id.adminBackBtn;
      ImageButton adminBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (adminBackBtn == null) {
        break missingId;
      }

      id = R.id.adminEmptyText;
      TextView adminEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (adminEmptyText == null) {
        break missingId;
      }

      id = R.id.adminProgressBar;
      ProgressBar adminProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (adminProgressBar == null) {
        break missingId;
      }

      id = R.id.adminRoleSpinner;
      Spinner adminRoleSpinner = ViewBindings.findChildViewById(rootView, id);
      if (adminRoleSpinner == null) {
        break missingId;
      }

      id = R.id.adminSearchInput;
      EditText adminSearchInput = ViewBindings.findChildViewById(rootView, id);
      if (adminSearchInput == null) {
        break missingId;
      }

      id = R.id.adminSortSpinner;
      Spinner adminSortSpinner = ViewBindings.findChildViewById(rootView, id);
      if (adminSortSpinner == null) {
        break missingId;
      }

      id = R.id.adminSwipeRefresh;
      SwipeRefreshLayout adminSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (adminSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.adminUsersRecycler;
      RecyclerView adminUsersRecycler = ViewBindings.findChildViewById(rootView, id);
      if (adminUsersRecycler == null) {
        break missingId;
      }

      id = R.id.btnCreateUserDialog;
      MaterialButton btnCreateUserDialog = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateUserDialog == null) {
        break missingId;
      }

      id = R.id.kpiAdminCount;
      TextView kpiAdminCount = ViewBindings.findChildViewById(rootView, id);
      if (kpiAdminCount == null) {
        break missingId;
      }

      id = R.id.kpiTotalRatings;
      TextView kpiTotalRatings = ViewBindings.findChildViewById(rootView, id);
      if (kpiTotalRatings == null) {
        break missingId;
      }

      id = R.id.kpiTotalUsers;
      TextView kpiTotalUsers = ViewBindings.findChildViewById(rootView, id);
      if (kpiTotalUsers == null) {
        break missingId;
      }

      id = R.id.kpiTotalWatched;
      TextView kpiTotalWatched = ViewBindings.findChildViewById(rootView, id);
      if (kpiTotalWatched == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned a view.
      return new ActivityAdminBinding((LinearLayout) rootView, adminBackBtn, adminEmptyText,
          adminProgressBar, adminRoleSpinner, adminSearchInput, adminSortSpinner, adminSwipeRefresh,
          adminUsersRecycler, btnCreateUserDialog, kpiAdminCount, kpiTotalRatings, kpiTotalUsers,
          kpiTotalWatched);
    }
    // Turns the numeric id into its resource name, of the form package:type/entry, for example one
    // ending in id/adminSortSpinner, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so a layout that lacks one of these ids fails as soon as
    // bind runs rather than at a later field access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
