/*
 * Shows a list of titled sections, each with its own horizontal row of movie cards.
 * onCreateViewHolder inflates item_section and keeps its title, see-all button and inner list.
 * onBindViewHolder fills these for the section at that position, sends see-all taps to
 * onSeeAllClick with the whole section, and passes onMovieClick down to the inner
 * MovieCardAdapter.
 */
package com.ralvozo.app

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SectionsAdapter(
    private val sections: List<Section>,
    private val onMovieClick: (Movie) -> Unit,
    private val onSeeAllClick: (Section) -> Unit
) : RecyclerView.Adapter<SectionsAdapter.SectionViewHolder>() {

    inner class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.sectionTitle)
        val seeAllBtn: View = view.findViewById(R.id.seeAllBtn)
        val recycler: RecyclerView = view.findViewById(R.id.sectionRecycler)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_section, parent, false)
        return SectionViewHolder(view)
    }

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        val section = sections[position]
        holder.title.text = section.title

        // The listener is set again on every bind, so a recycled holder reports its current
        // section, not the one it showed before.
        holder.seeAllBtn.setOnClickListener {
            onSeeAllClick(section)
        }

        // Setup Horizontal RecyclerView
        holder.recycler.layoutManager = LinearLayoutManager(holder.itemView.context, LinearLayoutManager.HORIZONTAL, false)
        holder.recycler.adapter = MovieCardAdapter(section.movies, false, onMovieClick)
    }

    override fun getItemCount() = sections.size
}
