/*
 * Binds a fixed list of RatingItem entries into inflated rating cards for a RecyclerView, showing
 * the title, the score and a poster loaded with Glide. A tap on a card goes to onItemClick. The
 * remove button is shown and wired to onRemoveClick only when the adapter is editable and that
 * callback is given. Items are read by position, and the list is never changed here.
 */
package com.ralvozo.app

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

class RatingsAdapter(
    private val ratings: List<RatingItem>,
    private val isEditable: Boolean = true,
    private val onItemClick: (RatingItem) -> Unit,
    private val onRemoveClick: ((RatingItem) -> Unit)? = null,
) : RecyclerView.Adapter<RatingsAdapter.RatingViewHolder>() {

    inner class RatingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val poster: ImageView = view.findViewById(R.id.ratingPoster)
        val title: TextView = view.findViewById(R.id.ratingTitle)
        val scoreText: TextView = view.findViewById(R.id.ratingScore)
        val removeBtn: ImageButton = view.findViewById(R.id.ratingRemoveBtn)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RatingViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_rating_card, parent, false)
        return RatingViewHolder(view)
    }

    override fun getItemCount(): Int = ratings.size

    override fun onBindViewHolder(holder: RatingViewHolder, position: Int) {
        val item = ratings[position]
        holder.title.text = item.title
        // The rating defaults to 0 when the JSON lacks it, so such items show ★ 0/10.
        holder.scoreText.text = "★ ${item.rating}/10"

        Glide.with(holder.itemView.context)
            .load(item.posterUrl)
            .centerCrop()
            .placeholder(android.R.color.darker_gray)
            .into(holder.poster)

        holder.itemView.setOnClickListener { onItemClick(item) }

        // The else branch hides the button, so read-only lists show no remove control whatever the
        // layout's default visibility is.
        if (isEditable && onRemoveClick != null) {
            holder.removeBtn.visibility = View.VISIBLE
            holder.removeBtn.setOnClickListener { onRemoveClick.invoke(item) }
        } else {
            holder.removeBtn.visibility = View.GONE
        }
    }
}
