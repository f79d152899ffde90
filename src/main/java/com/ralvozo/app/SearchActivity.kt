/*
 * Shows a movie browse and search screen: a three-column grid filled from ApiService, one page at
 * a time, either by one of three list filters or by a text query. onCreate reads a starting filter
 * or query from the intent and wires the back, paging, filter and text controls, and each of these
 * paths ends in performSearch. performSearch stores the filter and query in the activity fields,
 * restyles the filter buttons, and starts a coroutine that fetches results, drops entries without
 * a poster and replaces the grid adapter. currentPage is shared by all controls: the paging
 * buttons move it, while filter taps and new text reset it to 1 before searching.
 */
package com.ralvozo.app

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SearchActivity : AppCompatActivity() {

    private val api = ApiService()
    private var currentPage = 1
    /**
     * The paging buttons read currentFilter and currentQuery back, so a page turn repeats the same
     * filter and query; performSearch overwrites both on every call.
     */
    private var currentFilter = "trending"
    private var currentQuery = ""
    /**
     * Pending debounced text search, replaced on each edit.
     */
    private var searchJob: Job? = null
    private var loadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        val backBtn = findViewById<ImageButton>(R.id.backBtn)
        backBtn.setOnClickListener { finish() }

        // The extra is lowercased before mapping, so "Top Rated" becomes "top rated" and then
        // "top_rated"; an unknown or absent value falls back to trending.
        val initialFilter = intent.getStringExtra("initialFilter")?.lowercase()
        val initialQuery = intent.getStringExtra("initialQuery")
        
        val searchInput = findViewById<EditText>(R.id.searchInput)
        val prevBtn = findViewById<View>(R.id.prevPageBtn)
        val nextBtn = findViewById<View>(R.id.nextPageBtn)

        prevBtn.setOnClickListener {
            if (currentPage > 1) {
                currentPage--
                performSearch(currentQuery, currentFilter)
            }
        }

        nextBtn.setOnClickListener {
            currentPage++
            performSearch(currentQuery, currentFilter)
        }

        // A query in the intent takes priority over any filter and runs with the default "search"
        // filter.
        if (initialQuery != null) {
            // setText runs before the TextWatcher is added below, so restoring the query does not
            // also start a debounced search.
            searchInput.setText(initialQuery)
            currentQuery = initialQuery
            currentFilter = "search"
            performSearch(initialQuery)
        } else {
            currentFilter = when(initialFilter) {
                "popular" -> "popular"
                "top_rated", "top rated" -> "top_rated"
                else -> "trending"
            }
            performSearch("", currentFilter)
        }
        
        // Setup Filter Clicks
        findViewById<View>(R.id.filterTrending).setOnClickListener { 
            currentPage = 1
            performSearch("", "trending") 
        }
        findViewById<View>(R.id.filterPopular).setOnClickListener { 
            currentPage = 1
            performSearch("", "popular") 
        }
        findViewById<View>(R.id.filterTopRated).setOnClickListener { 
            currentPage = 1
            performSearch("", "top_rated") 
        }

        val discoverHero = findViewById<View>(R.id.discoverHero)
        val filterScroll = findViewById<View>(R.id.filterScroll)

        if (initialQuery != null) {
            toggleDiscoverHero(discoverHero, filterScroll, true)
        } else {
            toggleDiscoverHero(discoverHero, filterScroll, false)
        }

        // Add Text Change Listener to trigger search
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit cancels the pending job and restarts the 500 ms wait, so typing "abc"
            // quickly searches only "abc" once typing pauses. The hero toggles at once, before the
            // wait. Clearing the box returns to trending, page 1.
            override fun afterTextChanged(s: Editable?) {
                searchJob?.cancel()
                val query = s.toString()
                toggleDiscoverHero(discoverHero, filterScroll, query.isNotEmpty())
                searchJob = lifecycleScope.launch {
                    delay(500) // Debounce
                    currentPage = 1
                    currentQuery = query
                    currentFilter = if (query.isEmpty()) "trending" else "search"
                    performSearch(query, currentFilter)
                }
            }
        })
    }

    /**
     * Both views always get the same visibility: GONE when isSearching is true, VISIBLE otherwise.
     */
    private fun toggleDiscoverHero(discoverHero: View, filterScroll: View, isSearching: Boolean) {
        discoverHero.visibility = if (isSearching) View.GONE else View.VISIBLE
        filterScroll.visibility = if (!isSearching) View.VISIBLE else View.GONE
    }

    /**
     * A "search" filter matches none of the three pairs, so all buttons take the inactive style;
     * buttons not found in the layout are skipped.
     */
    private fun updateFilterUI(activeFilter: String) {
        val trendingBtn = findViewById<MaterialButton?>(R.id.filterTrending)
        val popularBtn = findViewById<MaterialButton?>(R.id.filterPopular)
        val topRatedBtn = findViewById<MaterialButton?>(R.id.filterTopRated)

        val buttons = listOf(
            trendingBtn to "trending",
            popularBtn to "popular",
            topRatedBtn to "top_rated"
        )

        for ((btn, type) in buttons) {
            if (btn == null) continue
            if (type == activeFilter) {
                btn.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#38BDF8"))
                btn.setTextColor(Color.WHITE)
                btn.strokeWidth = 0
            } else {
                btn.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                btn.setTextColor(Color.parseColor("#64748B"))
                btn.strokeColor = ColorStateList.valueOf(Color.parseColor("#E2E8F0"))
                btn.strokeWidth = toPx(1)
            }
        }
    }

    /**
     * The result is truncated toward zero: at density 2.75, 1 dp gives 2.75 and returns 2.
     */
    private fun toPx(dp: Int): Int {
        val scale = resources.displayMetrics.density
        return (dp * scale).toInt()
    }

    /**
     * Any filter other than popular, top_rated or trending goes to searchMovies. The page number
     * and the previous button update before the request returns. Only the latest call fills the
     * grid.
     */
    fun performSearch(query: String, filter: String = "search") {
        currentFilter = filter
        currentQuery = query
        updateFilterUI(filter)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        val recycler = findViewById<RecyclerView>(R.id.searchRecycler)
        val pageText = findViewById<TextView>(R.id.pageNumberText)
        val prevBtn = findViewById<View>(R.id.prevPageBtn)
        
        pageText.text = "Page $currentPage"
        prevBtn.visibility = if (currentPage > 1) View.VISIBLE else View.GONE

        progressBar.visibility = View.VISIBLE

        // A newer load cancels the one still running, so its late answer can't replace the grid.
        loadJob?.cancel()
        loadJob = lifecycleScope.launch {
            try {
                // Trending is always requested with "day" as its first argument.
                val result = when (filter) {
                    "popular" -> api.getPopular(currentPage)
                    "top_rated" -> api.getTopRated(currentPage)
                    "trending" -> api.getTrending("day", currentPage)
                    else -> api.searchMovies(query, currentPage)
                }

                // optJSONArray returns null when "results" is missing or is not an array, which
                // leaves the list empty and the grid blank.
                val results = result.optJSONArray("results")
                // Only entries with a non-empty posterPath are kept, so a page can show fewer
                // cards than the response holds.
                val movies = mutableListOf<Movie>()
                if (results != null) {
                    for (i in 0 until results.length()) {
                        val movie = Movie.fromJson(results.getJSONObject(i))
                        // Only add movies that have an image path
                        if (!movie.posterPath.isNullOrEmpty()) {
                            movies.add(movie)
                        }
                    }
                }

                // Each load replaces the layout manager and adapter instead of updating data in
                // place. A card click opens DetailsActivity with the id as a string plus the isTv
                // flag.
                recycler.layoutManager = GridLayoutManager(this@SearchActivity, 3)
                recycler.adapter = MovieCardAdapter(movies, true) { movie ->
                    val intent = Intent(this@SearchActivity, DetailsActivity::class.java)
                    intent.putExtra("movieId", movie.id.toString())
                    intent.putExtra("isTv", movie.isTv)
                    startActivity(intent)
                }
                
                progressBar.visibility = View.GONE
                // Scrolls the outer view back to the top so each new page starts at its first row.
                findViewById<ScrollView>(R.id.mainScrollView).scrollTo(0, 0)
            } catch (e: Exception) {
                // On failure only the spinner is hidden: the grid keeps its previous content,
                // while the page label already shows the new number.
                e.printStackTrace()
                progressBar.visibility = View.GONE
            }
        }
    }
}
