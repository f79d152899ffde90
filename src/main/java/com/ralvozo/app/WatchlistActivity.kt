/*
 * Shows the saved watchlist as a grid, rebuilt from local preferences each time the screen is
 * created or resumed. A string set holds the saved ids, and each id's movie JSON is stored under
 * its own key and parsed into a Movie. Tapping a card opens DetailsActivity for that item.
 */
package com.ralvozo.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject

class WatchlistActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watchlist)
        findViewById<ImageButton>(R.id.backBtn).setOnClickListener { finish() }
        loadWatchlist()
    }

    private fun loadWatchlist() {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        val recycler = findViewById<RecyclerView>(R.id.watchlistRecycler)
        val emptyMsg = findViewById<View>(R.id.emptyMsg)
        
        progressBar.visibility = View.VISIBLE
        
        val prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        // The grid follows the set's iteration order, which is not fixed; a missing key gives an
        // empty list.
        val ids = prefs.getStringSet("watchlist_ids", emptySet())?.toList() ?: emptyList()
        
        val movies = mutableListOf<Movie>()
        for (id in ids) {
            val jsonStr = prefs.getString("movie_$id", null)
            // An id with no stored JSON is dropped without notice.
            if (jsonStr != null) {
                try {
                    movies.add(Movie.fromJson(JSONObject(jsonStr)))
                } catch (e: Exception) {
                    // Entries that fail to parse are skipped
                }
            }
        }
        
        progressBar.visibility = View.GONE
        
        // This branch also covers the case where every entry failed to parse.
        if (movies.isEmpty()) {
            emptyMsg.visibility = View.VISIBLE
            recycler.visibility = View.GONE
        } else {
            emptyMsg.visibility = View.GONE
            recycler.visibility = View.VISIBLE
            recycler.layoutManager = GridLayoutManager(this, 3)
            recycler.adapter = MovieCardAdapter(movies, true) { movie ->
                val intent = Intent(this, DetailsActivity::class.java)
                // The id is sent as a string, not a number.
                intent.putExtra("movieId", movie.id.toString())
                intent.putExtra("isTv", movie.isTv)
                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // On first start this runs right after onCreate, so the list loads twice.
        loadWatchlist()
    }
}
