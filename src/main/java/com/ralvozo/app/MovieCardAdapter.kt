/*
 * Binds a fixed list of Movie values to card views, one ViewHolder per card, and hands the tapped
 * card's Movie to the callback. The list is held as given and has no setter, so showing new data
 * means building a new adapter.
 */
package com.ralvozo.app

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ralvozo.app.databinding.ItemMovieCardBinding

/**
 * Poster cards for a horizontal row, or for a grid when isGrid is set (cards then fill their
 * column).
 */
class MovieCardAdapter(
    private val movies: List<Movie>,
    private val isGrid: Boolean = false,
    private val onClick: (Movie) -> Unit
) : RecyclerView.Adapter<MovieCardAdapter.CardViewHolder>() {

    class CardViewHolder(val binding: ItemMovieCardBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val binding = ItemMovieCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        /**
         * Only grid cards change width; row cards keep the width set in their layout.
         */
        if (isGrid) binding.root.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        return CardViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val movie = movies[position]
        val b = holder.binding
        b.movieTitle.text = movie.displayName
        b.movieType.text = if (movie.isTv) "TV" else "Movie"
        // One decimal place, so 8.0 shows as ⭐ 8.0.
        b.movieRating.text = "⭐ %.1f".format(movie.voteAverage)
        // A rating of 0, including one that fromJson defaulted, hides the badge.
        b.movieRating.visibility = if (movie.voteAverage > 0) View.VISIBLE else View.GONE
        // A null posterPath becomes an empty string. Paths that start with http pass through
        // unchanged, and any other path is appended to the w500 image base.
        val path = movie.posterPath.orEmpty()
        Glide.with(b.moviePoster)
            .load(if (path.startsWith("http")) path else "https://image.tmdb.org/t/p/w500$path")
            .placeholder(android.R.color.darker_gray)
            .into(b.moviePoster)
        // The listener is set again on every bind, so a recycled view reports the movie it
        // currently shows.
        holder.itemView.setOnClickListener { onClick(movie) }
    }

    override fun getItemCount() = movies.size
}
