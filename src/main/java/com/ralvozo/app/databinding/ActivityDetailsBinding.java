/*
 * Gives typed, non-null references to the views of the activity_details layout. inflate builds the
 * view tree from that layout and hands its root to bind. bind looks up each of the 25 ids in a
 * fixed order and then calls the private constructor to store them in public final fields. If any
 * id is absent, bind throws before an object exists, so a caller gets either a binding with every
 * field set or no binding at all. getRoot exposes the RelativeLayout at the top of the tree.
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
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralvozo.app.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityDetailsBinding implements ViewBinding {
  /**
   * Root of the inflated tree; private, and read only through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final ImageView backdropImage;

  @NonNull
  public final RecyclerView castRecycler;

  @NonNull
  public final ScrollView content;

  @NonNull
  public final ImageButton episodeMinusBtn;

  @NonNull
  public final ImageButton episodePlusBtn;

  @NonNull
  public final TextView episodeText;

  @NonNull
  public final ImageButton favBtn;

  @NonNull
  public final TextView movieGenres;

  @NonNull
  public final TextView movieOverview;

  @NonNull
  public final TextView movieRating;

  @NonNull
  public final TextView movieRuntime;

  @NonNull
  public final TextView movieTitle;

  @NonNull
  public final ImageView posterImage;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageButton rateBtn;

  @NonNull
  public final ImageButton seasonMinusBtn;

  @NonNull
  public final ImageButton seasonPlusBtn;

  @NonNull
  public final TextView seasonText;

  @NonNull
  public final RecyclerView similarRecycler;

  @NonNull
  public final MaterialButton trailerBtn;

  @NonNull
  public final LinearLayout tvControls;

  @NonNull
  public final ImageButton watchLaterBtn;

  @NonNull
  public final MaterialButton watchNowBtn;

  @NonNull
  public final MaterialButton watchPartyBtn;

  /**
   * Private so that bind is the only way to build an instance, which keeps every field holding a
   * view already found in the tree; the arguments follow the same order as the lookups in bind.
   */
  private ActivityDetailsBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton backBtn,
      @NonNull ImageView backdropImage, @NonNull RecyclerView castRecycler,
      @NonNull ScrollView content, @NonNull ImageButton episodeMinusBtn,
      @NonNull ImageButton episodePlusBtn, @NonNull TextView episodeText,
      @NonNull ImageButton favBtn, @NonNull TextView movieGenres, @NonNull TextView movieOverview,
      @NonNull TextView movieRating, @NonNull TextView movieRuntime, @NonNull TextView movieTitle,
      @NonNull ImageView posterImage, @NonNull ProgressBar progressBar,
      @NonNull ImageButton rateBtn, @NonNull ImageButton seasonMinusBtn,
      @NonNull ImageButton seasonPlusBtn, @NonNull TextView seasonText,
      @NonNull RecyclerView similarRecycler, @NonNull MaterialButton trailerBtn,
      @NonNull LinearLayout tvControls, @NonNull ImageButton watchLaterBtn,
      @NonNull MaterialButton watchNowBtn, @NonNull MaterialButton watchPartyBtn) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.backdropImage = backdropImage;
    this.castRecycler = castRecycler;
    this.content = content;
    this.episodeMinusBtn = episodeMinusBtn;
    this.episodePlusBtn = episodePlusBtn;
    this.episodeText = episodeText;
    this.favBtn = favBtn;
    this.movieGenres = movieGenres;
    this.movieOverview = movieOverview;
    this.movieRating = movieRating;
    this.movieRuntime = movieRuntime;
    this.movieTitle = movieTitle;
    this.posterImage = posterImage;
    this.progressBar = progressBar;
    this.rateBtn = rateBtn;
    this.seasonMinusBtn = seasonMinusBtn;
    this.seasonPlusBtn = seasonPlusBtn;
    this.seasonText = seasonText;
    this.similarRecycler = similarRecycler;
    this.trailerBtn = trailerBtn;
    this.tvControls = tvControls;
    this.watchLaterBtn = watchLaterBtn;
    this.watchNowBtn = watchNowBtn;
    this.watchPartyBtn = watchPartyBtn;
  }

  /**
   * Narrows the ViewBinding return type from View to RelativeLayout, so callers can use
   * layout-specific methods without casting.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Builds a detached tree: with no parent the inflater has nothing to derive layout parameters
   * from, so the root's layout_ attributes from the XML are not applied until the view is added
   * somewhere.
   */
  @NonNull
  public static ActivityDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent lets the inflater create layout parameters of the parent's type, while
   * attachment is done by hand with addView rather than by the inflater. When attachToParent is
   * true, parent must be non-null, since addView is called on it directly.
   */
  @NonNull
  public static ActivityDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is fixed here so that inflate returns the layout root itself rather than the parent,
    // and bind needs that root as its starting view.
    View root = inflater.inflate(R.layout.activity_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves each required id under rootView and returns a binding, or throws NullPointerException
   * naming the first id not found. rootView must be the root of an activity_details tree, and it
   * is cast to RelativeLayout at the end.
   */
  @NonNull
  public static ActivityDetailsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each lookup, so after any break it still holds the id that failed; the
    // labeled block lets every miss jump to the single throw below instead of repeating it.
    missingId: {
      id = R.id.backBtn;
      // findChildViewById returns null rather than throwing when no view carries this id, which
      // the check below relies on; a view of another type under this id fails with
      // ClassCastException at this assignment instead.
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.backdropImage;
      ImageView backdropImage = ViewBindings.findChildViewById(rootView, id);
      if (backdropImage == null) {
        break missingId;
      }

      id = R.id.castRecycler;
      RecyclerView castRecycler = ViewBindings.findChildViewById(rootView, id);
      if (castRecycler == null) {
        break missingId;
      }

      id = R.id.content;
      ScrollView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.episodeMinusBtn;
      ImageButton episodeMinusBtn = ViewBindings.findChildViewById(rootView, id);
      if (episodeMinusBtn == null) {
        break missingId;
      }

      id = R.id.episodePlusBtn;
      ImageButton episodePlusBtn = ViewBindings.findChildViewById(rootView, id);
      if (episodePlusBtn == null) {
        break missingId;
      }

      id = R.id.episodeText;
      TextView episodeText = ViewBindings.findChildViewById(rootView, id);
      if (episodeText == null) {
        break missingId;
      }

      id = R.id.favBtn;
      ImageButton favBtn = ViewBindings.findChildViewById(rootView, id);
      if (favBtn == null) {
        break missingId;
      }

      id = R.id.movieGenres;
      TextView movieGenres = ViewBindings.findChildViewById(rootView, id);
      if (movieGenres == null) {
        break missingId;
      }

      id = R.id.movieOverview;
      TextView movieOverview = ViewBindings.findChildViewById(rootView, id);
      if (movieOverview == null) {
        break missingId;
      }

      id = R.id.movieRating;
      TextView movieRating = ViewBindings.findChildViewById(rootView, id);
      if (movieRating == null) {
        break missingId;
      }

      id = R.id.movieRuntime;
      TextView movieRuntime = ViewBindings.findChildViewById(rootView, id);
      if (movieRuntime == null) {
        break missingId;
      }

      id = R.id.movieTitle;
      TextView movieTitle = ViewBindings.findChildViewById(rootView, id);
      if (movieTitle == null) {
        break missingId;
      }

      id = R.id.posterImage;
      ImageView posterImage = ViewBindings.findChildViewById(rootView, id);
      if (posterImage == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rateBtn;
      ImageButton rateBtn = ViewBindings.findChildViewById(rootView, id);
      if (rateBtn == null) {
        break missingId;
      }

      id = R.id.seasonMinusBtn;
      ImageButton seasonMinusBtn = ViewBindings.findChildViewById(rootView, id);
      if (seasonMinusBtn == null) {
        break missingId;
      }

      id = R.id.seasonPlusBtn;
      ImageButton seasonPlusBtn = ViewBindings.findChildViewById(rootView, id);
      if (seasonPlusBtn == null) {
        break missingId;
      }

      id = R.id.seasonText;
      TextView seasonText = ViewBindings.findChildViewById(rootView, id);
      if (seasonText == null) {
        break missingId;
      }

      id = R.id.similarRecycler;
      RecyclerView similarRecycler = ViewBindings.findChildViewById(rootView, id);
      if (similarRecycler == null) {
        break missingId;
      }

      id = R.id.trailerBtn;
      MaterialButton trailerBtn = ViewBindings.findChildViewById(rootView, id);
      if (trailerBtn == null) {
        break missingId;
      }

      id = R.id.tvControls;
      LinearLayout tvControls = ViewBindings.findChildViewById(rootView, id);
      if (tvControls == null) {
        break missingId;
      }

      id = R.id.watchLaterBtn;
      ImageButton watchLaterBtn = ViewBindings.findChildViewById(rootView, id);
      if (watchLaterBtn == null) {
        break missingId;
      }

      id = R.id.watchNowBtn;
      MaterialButton watchNowBtn = ViewBindings.findChildViewById(rootView, id);
      if (watchNowBtn == null) {
        break missingId;
      }

      id = R.id.watchPartyBtn;
      MaterialButton watchPartyBtn = ViewBindings.findChildViewById(rootView, id);
      if (watchPartyBtn == null) {
        break missingId;
      }

      // Reached only when all 25 lookups succeeded; the cast throws ClassCastException if the
      // layout's root is not a RelativeLayout.
      return new ActivityDetailsBinding((RelativeLayout) rootView, backBtn, backdropImage,
          castRecycler, content, episodeMinusBtn, episodePlusBtn, episodeText, favBtn,
          movieGenres, movieOverview, movieRating, movieRuntime, movieTitle, posterImage,
          progressBar, rateBtn, seasonMinusBtn, seasonPlusBtn, seasonText, similarRecycler,
          trailerBtn, tvControls, watchLaterBtn, watchNowBtn, watchPartyBtn);
    }
    // Example: if backBtn is found but backdropImage is not, id still equals R.id.backdropImage,
    // getResourceName gives a name of the form package:id/backdropImage, and the message is
    // "Missing required view with ID: " followed by it. Lookups stop at the first miss, so later
    // missing ids are not reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
