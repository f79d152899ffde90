/*
 * Gives typed access to the dialog_edit_profile layout, whose root is a ScrollView holding a name
 * field and three password fields. bind resolves the four fields by id in alphabetical order and
 * throws on the first one absent, so a returned binding never has a null field; both inflate
 * overloads funnel into it.
 */
package com.ralvozo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralvozo.app.R;

public final class DialogEditProfileBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText dialogEditConfirmPass;

  @NonNull
  public final EditText dialogEditCurrentPass;

  @NonNull
  public final EditText dialogEditName;

  @NonNull
  public final EditText dialogEditNewPass;

  /**
   * Only bind calls this, after every lookup returned a view.
   */
  private DialogEditProfileBinding(@NonNull ScrollView rootView,
      @NonNull EditText dialogEditConfirmPass, @NonNull EditText dialogEditCurrentPass,
      @NonNull EditText dialogEditName, @NonNull EditText dialogEditNewPass) {
    this.rootView = rootView;
    this.dialogEditConfirmPass = dialogEditConfirmPass;
    this.dialogEditCurrentPass = dialogEditCurrentPass;
    this.dialogEditName = dialogEditName;
    this.dialogEditNewPass = dialogEditNewPass;
  }

  /**
   * Covariant override: returns the ScrollView type so scroll-specific methods are reachable
   * without casting.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment, giving a detached view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_edit_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditProfileBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Labeled block used as a jump target: any null lookup breaks out with id naming that view,
    // while success returns from inside, so the code after the block runs only on failure.
    missingId: {
      id = R.id.dialogEditConfirmPass;
      EditText dialogEditConfirmPass = ViewBindings.findChildViewById(rootView, id);
      if (dialogEditConfirmPass == null) {
        break missingId;
      }

      id = R.id.dialogEditCurrentPass;
      EditText dialogEditCurrentPass = ViewBindings.findChildViewById(rootView, id);
      if (dialogEditCurrentPass == null) {
        break missingId;
      }

      id = R.id.dialogEditName;
      EditText dialogEditName = ViewBindings.findChildViewById(rootView, id);
      if (dialogEditName == null) {
        break missingId;
      }

      id = R.id.dialogEditNewPass;
      EditText dialogEditNewPass = ViewBindings.findChildViewById(rootView, id);
      if (dialogEditNewPass == null) {
        break missingId;
      }

      // Throws ClassCastException if the inflated root is not a ScrollView.
      return new DialogEditProfileBinding((ScrollView) rootView, dialogEditConfirmPass,
          dialogEditCurrentPass, dialogEditName, dialogEditNewPass);
    }
    // For example a layout lacking dialogEditNewPass passes the first three checks, breaks with id
    // set to R.id.dialogEditNewPass, and the message ends with id/dialogEditNewPass.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
