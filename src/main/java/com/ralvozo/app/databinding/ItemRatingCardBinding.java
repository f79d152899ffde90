/*
 * Typed access to the item_rating_card layout: a CardView with a poster image, an ImageButton and
 * two text views for score and title. Both inflate overloads funnel into bind, which finds all
 * four children by id and throws naming the first one missing, so an existing binding never has a
 * null field.
 */
package com.ralvozo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralvozo.app.R;

public final class ItemRatingCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ratingPoster;

  /**
   * Declared as ImageButton; a view of another class under this id makes bind throw
   * ClassCastException at the lookup.
   */
  @NonNull
  public final ImageButton ratingRemoveBtn;

  @NonNull
  public final TextView ratingScore;

  @NonNull
  public final TextView ratingTitle;

  /**
   * Only bind calls this, after all four lookups succeeded.
   */
  private ItemRatingCardBinding(@NonNull CardView rootView, @NonNull ImageView ratingPoster,
      @NonNull ImageButton ratingRemoveBtn, @NonNull TextView ratingScore,
      @NonNull TextView ratingTitle) {
    this.rootView = rootView;
    this.ratingPoster = ratingPoster;
    this.ratingRemoveBtn = ratingRemoveBtn;
    this.ratingScore = ratingScore;
    this.ratingTitle = ratingTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRatingCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): no layout parameters from a parent and no
    // attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRatingCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_rating_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRatingCardBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // id is assigned before each search so a break leaves it naming the view that was not found.
    missingId: {
      id = R.id.ratingPoster;
      ImageView ratingPoster = ViewBindings.findChildViewById(rootView, id);
      if (ratingPoster == null) {
        break missingId;
      }

      id = R.id.ratingRemoveBtn;
      ImageButton ratingRemoveBtn = ViewBindings.findChildViewById(rootView, id);
      if (ratingRemoveBtn == null) {
        break missingId;
      }

      id = R.id.ratingScore;
      TextView ratingScore = ViewBindings.findChildViewById(rootView, id);
      if (ratingScore == null) {
        break missingId;
      }

      id = R.id.ratingTitle;
      TextView ratingTitle = ViewBindings.findChildViewById(rootView, id);
      if (ratingTitle == null) {
        break missingId;
      }

      return new ItemRatingCardBinding((CardView) rootView, ratingPoster, ratingRemoveBtn,
          ratingScore, ratingTitle);
    }
    // For instance, a layout without ratingScore clears the first two checks, breaks at the third,
    // and the message names ratingScore; ratingTitle is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
