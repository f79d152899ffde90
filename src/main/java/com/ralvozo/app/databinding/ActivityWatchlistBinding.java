/*
 * Binds R.layout.activity_watchlist to an object holding its root LinearLayout and four non-null
 * views: a back button, an empty-message layout, a progress bar and a RecyclerView. Both inflate
 * overloads inflate the layout and hand it to bind. bind finds each id in turn and constructs the
 * binding only when all four exist; the first missing one is reported as a NullPointerException.
 */
package com.ralvozo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralvozo.app.R;

public final class ActivityWatchlistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backBtn;

  /**
   * Declared as LinearLayout, not TextView, so the view under this id must be a LinearLayout or
   * the lookup in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout emptyMsg;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView watchlistRecycler;

  private ActivityWatchlistBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backBtn,
      @NonNull LinearLayout emptyMsg, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView watchlistRecycler) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.emptyMsg = emptyMsg;
    this.progressBar = progressBar;
    this.watchlistRecycler = watchlistRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWatchlistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWatchlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only contributes LayoutParams here; the addView below is what attaches.
    View root = inflater.inflate(R.layout.activity_watchlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWatchlistBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A null result from any lookup breaks out of this block, skipping the return and reaching the
    // throw with id set to that view's id.
    missingId: {
      id = R.id.backBtn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.emptyMsg;
      LinearLayout emptyMsg = ViewBindings.findChildViewById(rootView, id);
      if (emptyMsg == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.watchlistRecycler;
      RecyclerView watchlistRecycler = ViewBindings.findChildViewById(rootView, id);
      if (watchlistRecycler == null) {
        break missingId;
      }

      // The rootView cast requires the top of the tree to be a LinearLayout.
      return new ActivityWatchlistBinding((LinearLayout) rootView, backBtn, emptyMsg, progressBar,
          watchlistRecycler);
    }
    // The message names the missing view, for example "com.ralvozo.app:id/emptyMsg".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
