/*
 * Gives typed access to the views of the dialog_create_user layout: a role spinner and three text
 * inputs. Both inflate overloads end in bind, which finds each child by id, casts the root to
 * LinearLayout and builds the instance, so any binding that exists holds four non-null views.
 */
package com.ralvozo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralvozo.app.R;

public final class DialogCreateUserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner dialogRoleSpinner;

  @NonNull
  public final EditText dialogUserEmail;

  @NonNull
  public final EditText dialogUserName;

  @NonNull
  public final EditText dialogUserPassword;

  /**
   * Private, so only bind creates instances, and only after all four lookups succeeded.
   */
  private DialogCreateUserBinding(@NonNull LinearLayout rootView,
      @NonNull Spinner dialogRoleSpinner, @NonNull EditText dialogUserEmail,
      @NonNull EditText dialogUserName, @NonNull EditText dialogUserPassword) {
    this.rootView = rootView;
    this.dialogRoleSpinner = dialogRoleSpinner;
    this.dialogUserEmail = dialogUserEmail;
    this.dialogUserName = dialogUserName;
    this.dialogUserPassword = dialogUserPassword;
  }

  /**
   * Returns the root typed as LinearLayout rather than View, so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCreateUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCreateUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, parent only supplies layout parameters; the view is added to it
    // separately below when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_create_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCreateUserBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // id is set before each lookup, so after a break it still holds the id that was not found; if
    // both dialogUserEmail and dialogUserName were absent, only dialogUserEmail is reported since
    // it is checked first.
    missingId: {
      id = R.id.dialogRoleSpinner;
      Spinner dialogRoleSpinner = ViewBindings.findChildViewById(rootView, id);
      if (dialogRoleSpinner == null) {
        break missingId;
      }

      id = R.id.dialogUserEmail;
      EditText dialogUserEmail = ViewBindings.findChildViewById(rootView, id);
      if (dialogUserEmail == null) {
        break missingId;
      }

      id = R.id.dialogUserName;
      EditText dialogUserName = ViewBindings.findChildViewById(rootView, id);
      if (dialogUserName == null) {
        break missingId;
      }

      id = R.id.dialogUserPassword;
      EditText dialogUserPassword = ViewBindings.findChildViewById(rootView, id);
      if (dialogUserPassword == null) {
        break missingId;
      }

      return new DialogCreateUserBinding((LinearLayout) rootView, dialogRoleSpinner,
          dialogUserEmail, dialogUserName, dialogUserPassword);
    }
    // Reached only through a break; getResourceName turns the int id into a name of the form
    // package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
