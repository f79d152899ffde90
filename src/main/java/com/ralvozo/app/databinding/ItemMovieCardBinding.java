/*
 * Typed access to the item_movie_card layout: a MaterialCardView holding a poster image and three
 * text views. bind resolves the four children by id and constructs the binding only when all are
 * present; inflate builds the tree and delegates to bind.
 */
package com.ralvozo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralvozo.app.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemMovieCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView moviePoster;

  @NonNull
  public final TextView movieRating;

  @NonNull
  public final TextView movieTitle;

  @NonNull
  public final TextView movieType;

  /**
   * Private, reached only from bind with every view resolved.
   */
  private ItemMovieCardBinding(@NonNull MaterialCardView rootView, @NonNull ImageView moviePoster,
      @NonNull TextView movieRating, @NonNull TextView movieTitle, @NonNull TextView movieType) {
    this.rootView = rootView;
    this.moviePoster = moviePoster;
    this.movieRating = movieRating;
    this.movieTitle = movieTitle;
    this.movieType = movieType;
  }

  /**
   * Returns MaterialCardView so card-specific methods are available to callers directly.
   */
  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMovieCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMovieCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, supplies layout parameters; attachToRoot is false here and addView below
    // does the attaching only when asked.
    View root = inflater.inflate(R.layout.item_movie_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMovieCardBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Lookups run poster, rating, title, type; a null result breaks out with id still holding that
    // view's id.
    missingId: {
      id = R.id.moviePoster;
      ImageView moviePoster = ViewBindings.findChildViewById(rootView, id);
      if (moviePoster == null) {
        break missingId;
      }

      id = R.id.movieRating;
      TextView movieRating = ViewBindings.findChildViewById(rootView, id);
      if (movieRating == null) {
        break missingId;
      }

      id = R.id.movieTitle;
      TextView movieTitle = ViewBindings.findChildViewById(rootView, id);
      if (movieTitle == null) {
        break missingId;
      }

      id = R.id.movieType;
      TextView movieType = ViewBindings.findChildViewById(rootView, id);
      if (movieType == null) {
        break missingId;
      }

      // Casting to MaterialCardView fails with ClassCastException if the root is another view
      // type.
      return new ItemMovieCardBinding((MaterialCardView) rootView, moviePoster, movieRating,
          movieTitle, movieType);
    }
    // Runs only after a break; the resource name of the failed id is appended to the message, e.g.
    // ending in id/movieTitle when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
