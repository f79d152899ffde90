/*
 * Shows a paged, three-column poster grid for one category chosen from a row of chip buttons,
 * fetching each page from the app's backend. The starting category comes from the launching
 * intent. Chip taps and the previous/next buttons change the shared category and page fields, then
 * call loadCategoryMovies, which reads those fields to build the request URL. Each load runs in
 * the lifecycle scope, does the network call and JSON parsing on the IO dispatcher, and replaces
 * the grid's adapter on the main thread. Tapping a card opens the detail screen with the item's id
 * and TV flag.
 */
package com.ralvozo.app

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

class CategoryActivity : AppCompatActivity() {

    /**
     * Pairs of request id and chip label, in chip display order; numeric ids are sent as the genre
     * parameter, while "anime" and "series" pick their own endpoints.
     */
    private val categories = listOf(
        "28"    to "Action",
        "35"    to "Comedy",
        "27"    to "Horror",
        "18"    to "Drama",
        "10749" to "Romance",
        "16"    to "Animation",
        "878"   to "Sci-Fi",
        "53"    to "Thriller",
        "99"    to "Documentary",
        "anime" to "Anime",
        "series" to "TV Series"
    )

    /**
     * loadCategoryMovies reads these fields when it builds the URL, so they must be set before
     * each call; the defaults match the first chip.
     */
    private var currentCategoryId = "28"
    private var currentCategoryName = "Action"
    /**
     * One-based; the previous button is hidden on page 1, while the next button increments this
     * without checking any upper limit.
     */
    private var currentPage = 1
    /**
     * Kept so that starting a new load can cancel the one still in flight.
     */
    private var loadJob: Job? = null

    private val client = OkHttpClient()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)

        currentCategoryId = intent.getStringExtra("categoryId") ?: "28"
        // With no categoryName extra, the label comes from the matching entry in categories, then
        // "Action"; for example, categoryId "99" with no name gives "Documentary".
        currentCategoryName = intent.getStringExtra("categoryName")
            ?: categories.find { it.first == currentCategoryId }?.second
                    ?: "Action"

        findViewById<ImageButton>(R.id.backBtn).setOnClickListener { finish() }

        findViewById<ImageButton>(R.id.searchBtn).setOnClickListener {
            startActivity(Intent(this, SearchActivity::class.java))
        }

        findViewById<View>(R.id.prevPageBtn).setOnClickListener {
            // Stops the page from going below 1 if the button is tapped while still shown.
            if (currentPage > 1) { currentPage--; loadCategoryMovies() }
        }
        findViewById<View>(R.id.nextPageBtn).setOnClickListener {
            currentPage++; loadCategoryMovies()
        }

        setupCategoryChips()
        loadCategoryMovies()
    }

    /**
     * Rebuilds every chip so the active style follows currentCategoryId; it runs again after each
     * selection, which is why the container is emptied first.
     */
    private fun setupCategoryChips() {
        val container = findViewById<LinearLayout>(R.id.chipContainer)
        container.removeAllViews()

        categories.forEach { (id, name) ->
            val isActive = id == currentCategoryId
            val btn = MaterialButton(this).apply {
                text = name
                isAllCaps = false
                cornerRadius = 24.toPx()
                insetTop = 0
                insetBottom = 0
                setPadding(32, 0, 32, 0)

                if (isActive) {
                    backgroundTintList = ColorStateList.valueOf(Color.parseColor("#38BDF8"))
                    setTextColor(Color.WHITE)
                    strokeWidth = 0
                } else {
                    backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                    setTextColor(Color.parseColor("#64748B"))
                    strokeColor = ColorStateList.valueOf(Color.parseColor("#E2E8F0"))
                    strokeWidth = 1.toPx()
                }

                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    40.toPx()
                )
                params.setMargins(0, 0, 12.toPx(), 0)
                layoutParams = params
            }

            btn.setOnClickListener {
                // Tapping the chip that is already active does nothing; a new category resets to
                // page 1 and restyles the chips before reloading.
                if (currentCategoryId != id) {
                    currentCategoryId = id
                    currentCategoryName = name
                    currentPage = 1
                    setupCategoryChips()
                    loadCategoryMovies()
                }
            }
            container.addView(btn)
        }
    }

    /**
     * Converts dp to whole pixels by truncation; at density 2.75, 40 becomes 110 and 1 becomes 2.
     */
    private fun Int.toPx(): Int = (this * resources.displayMetrics.density).toInt()

    private fun loadCategoryMovies() {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        val recycler = findViewById<RecyclerView>(R.id.categoryRecycler)
        val titleView = findViewById<TextView>(R.id.categoryTitle)
        val pageText = findViewById<TextView>(R.id.pageNumberText)
        val prevBtn = findViewById<View>(R.id.prevPageBtn)

        // Title, page label and spinner update at once, before the fetch finishes.
        titleView.text = currentCategoryName
        pageText.text = "Page $currentPage"
        prevBtn.visibility = if (currentPage > 1) View.VISIBLE else View.GONE
        progressBar.visibility = View.VISIBLE
        // A newer load cancels the one still running, so its late answer can't replace the grid.
        loadJob?.cancel()
        loadJob = lifecycleScope.launch {
            try {
                // The URL is built inside this block from the fields as they are when it runs on
                // the IO thread.
                val json = withContext(Dispatchers.IO) {
                    // Anime and series have their own endpoints; other ids are genre ids
                    val url = if (currentCategoryId == "anime") {
                        "${ApiService.BASE_URL}/api/anime?page=$currentPage"
                    } else if (currentCategoryId == "series") {
                        "${ApiService.BASE_URL}/api/series?page=$currentPage"
                    } else {
                        "${ApiService.BASE_URL}/api/discover?genre=$currentCategoryId&page=$currentPage"
                    }
                    val request = Request.Builder().url(url).build()
                    val response = client.newCall(request).execute()
                    // A missing body parses as an empty object, which gives no results and an
                    // empty grid; a body that isn't JSON throws and lands in the catch.
                    JSONObject(response.body?.string() ?: "{}")
                }

                val results = json.optJSONArray("results")
                val movies = mutableListOf<Movie>()
                if (results != null) {
                    for (i in 0 until results.length()) {
                        val m = Movie.fromJson(results.getJSONObject(i))
                        // Items without a poster path are dropped, so a page can show fewer cards
                        // than the backend returned.
                        if (!m.posterPath.isNullOrEmpty()) movies.add(m)
                    }
                }

                // Each load installs a fresh layout manager and adapter in place of the previous
                // page's.
                recycler.layoutManager = GridLayoutManager(this@CategoryActivity, 3)
                recycler.adapter = MovieCardAdapter(movies, true) { movie ->
                    val intent = Intent(this@CategoryActivity, DetailsActivity::class.java).apply {
                        putExtra("movieId", movie.id.toString())
                        putExtra("isTv", movie.isTv)
                    }
                    startActivity(intent)
                }

                progressBar.visibility = View.GONE
                // Returns to the top so the new page starts from its first row.
                findViewById<ScrollView>(R.id.mainScrollView).scrollTo(0, 0)

            } catch (e: Exception) {
                // A failed request or parse is printed and only hides the spinner, leaving the
                // previous grid in place.
                e.printStackTrace()
                progressBar.visibility = View.GONE
            }
        }
    }
}
