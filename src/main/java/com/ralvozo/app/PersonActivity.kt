/*
 * Shows one person's details and filmography. The launching intent supplies an id, plus an
 * optional name and photo that are shown at once. loadPersonData then fetches the full record in a
 * coroutine tied to the activity's lifecycle, fills the header, birth lines and collapsible
 * biography, and turns the cast array into a title list sorted by popularity. allMovies holds
 * every kept title, while displayedMovies is the same list the grid adapter reads, so the loader
 * and the filter buttons rebuild it in place and notify the adapter. A missing id or a failed load
 * shows a toast and closes the screen.
 */
package com.ralvozo.app

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * PersonActivity – displays actor/director details + combined filmography.
 */
class PersonActivity : AppCompatActivity() {

    private val api = ApiService()
    private lateinit var adapter: MovieCardAdapter
    /**
     * Stays empty when the intent has no "personId" extra, which makes onCreate finish before any
     * request is made.
     */
    private var personId: String = ""
    /**
     * Every title kept from the cast data, already sorted by popularity; the filters read from it
     * and never change it.
     */
    private val allMovies = mutableListOf<Movie>()
    /**
     * The adapter holds this exact list instance, so it is only cleared and refilled, never
     * reassigned; reassigning it would leave the grid showing the old contents.
     */
    private val displayedMovies = mutableListOf<Movie>()
    /**
     * Holds the label of the last pressed filter button: "All", "Movies" or "Series".
     */
    private var currentFilter = "All"
    /**
     * Flipped by each tap on the bio toggle; false means the biography is collapsed.
     */
    private var isBioExpanded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person)

        // A null extra becomes an empty string, and the check further down treats an empty id as
        // missing.
        personId = intent.getStringExtra("personId") ?: ""
        val initialName  = intent.getStringExtra("personName") ?: ""
        val initialPhoto = intent.getStringExtra("personPhoto") ?: ""

        // Back button
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }

        // Set cached name/photo immediately while loading
        if (initialName.isNotEmpty()) {
            findViewById<TextView>(R.id.personName).text = initialName
            findViewById<TextView>(R.id.headerTitle).text = initialName
        }
        if (initialPhoto.isNotEmpty()) {
            // The cached photo may be a full URL or a bare image path; a bare path is appended to
            // the sized image base.
            val url = if (initialPhoto.startsWith("http")) initialPhoto
                      else "https://image.tmdb.org/t/p/w500$initialPhoto"
            Glide.with(this)
                .load(url)
                .placeholder(android.R.color.darker_gray)
                .into(findViewById(R.id.personPhoto))
        }

        // Credits grid
        val creditsRecycler = findViewById<RecyclerView>(R.id.creditsRecycler)
        creditsRecycler.layoutManager = GridLayoutManager(this, 3)
        // Clicks pass the tapped title's id as a string, together with its display name and isTv
        // flag, so the details screen can choose between movie and series data.
        adapter = MovieCardAdapter(displayedMovies, true) { movie ->
            startActivity(Intent(this, DetailsActivity::class.java).apply {
                putExtra("movieId", movie.id.toString())
                putExtra("title", movie.displayName)
                putExtra("isTv", movie.isTv)
            })
        }
        creditsRecycler.adapter = adapter

        // Runs before the id check, so the buttons are wired even on the path that finishes
        // immediately.
        setupFilterButtons()

        // The return stops onCreate here, so no request is started for a screen that is already
        // closing.
        if (personId.isEmpty()) {
            Toast.makeText(this, "Artist details unavailable", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        loadPersonData()
    }

    private fun setupFilterButtons() {
        val btnAll    = findViewById<MaterialButton>(R.id.filterAll)
        val btnMovies = findViewById<MaterialButton>(R.id.filterMovies)
        val btnSeries = findViewById<MaterialButton>(R.id.filterSeries)

        btnAll.setOnClickListener    { updateFilterUI(btnAll, btnMovies, btnSeries, "All") }
        btnMovies.setOnClickListener { updateFilterUI(btnAll, btnMovies, btnSeries, "Movies") }
        btnSeries.setOnClickListener { updateFilterUI(btnAll, btnMovies, btnSeries, "Series") }
    }

    private fun updateFilterUI(btnAll: MaterialButton, btnMovies: MaterialButton,
                               btnSeries: MaterialButton, selected: String) {
        // The three buttons are restyled together, so exactly one of them appears active.
        currentFilter = selected
        fun style(btn: MaterialButton, active: Boolean) {
            btn.setBackgroundColor(
                if (active) Color.parseColor("#38bdf8") else Color.parseColor("#FFFFFF")
            )
            btn.setTextColor(if (active) Color.parseColor("#0B0F19") else Color.parseColor("#1E293B"))
        }
        style(btnAll,    selected == "All")
        style(btnMovies, selected == "Movies")
        style(btnSeries, selected == "Series")

        // Example: if allMovies holds 5 titles and 2 of them have isTv set, "Movies" shows 3
        // titles, "Series" shows 2 and "All" shows 5.
        displayedMovies.clear()
        when (selected) {
            "Movies" -> displayedMovies.addAll(allMovies.filter { !it.isTv })
            "Series" -> displayedMovies.addAll(allMovies.filter {  it.isTv })
            else     -> displayedMovies.addAll(allMovies)
        }
        // The list was changed in place, so the adapter must be told to redraw the whole grid.
        adapter.notifyDataSetChanged()
        findViewById<TextView>(R.id.creditsCount).text = "${displayedMovies.size} titles"
    }

    private fun loadPersonData() {
        val progress = findViewById<ProgressBar>(R.id.progressBar)
        val scroll   = findViewById<View>(R.id.contentScroll)
        // The content stays hidden until every field is filled, and only the success path reveals
        // it.
        progress.visibility = View.VISIBLE
        scroll.visibility   = View.GONE

        // lifecycleScope cancels this block when the activity is destroyed, which is why
        // CancellationException is rethrown below instead of being treated as an error.
        lifecycleScope.launch {
            try {
                val data = api.getPerson(personId)

                // ── Basic info ───────────────────────────────────────────────
                val name       = data.optString("name").ifEmpty { "Artist" }
                // JSON null counts as missing: optString would give the text "null".
                val bio        = data.opt("biography") as? String ?: ""
                val birthday   = data.opt("birthday") as? String ?: ""
                val place      = data.opt("place_of_birth") as? String ?: ""
                // The fallback "Acting" applies only when the key is absent.
                val department = data.optString("known_for_department", "Acting")
                val profilePath = data.opt("profile_path") as? String ?: ""

                // Update header
                findViewById<TextView>(R.id.headerTitle).text   = name
                findViewById<TextView>(R.id.personName).text    = name
                findViewById<TextView>(R.id.personDepartment).text = department

                // A fresh profile path replaces any photo already loaded from the intent extras.
                if (profilePath.isNotEmpty()) {
                    Glide.with(this@PersonActivity)
                        .load("https://image.tmdb.org/t/p/w500$profilePath")
                        .placeholder(android.R.color.darker_gray)
                        .into(findViewById(R.id.personPhoto))
                }

                // Birthday
                val tvBirth = findViewById<TextView>(R.id.personBirth)
                if (birthday.isNotEmpty()) {
                    tvBirth.text = "🎂 Born: $birthday"
                    tvBirth.visibility = View.VISIBLE
                } else tvBirth.visibility = View.GONE

                // Birth place
                val tvPlace = findViewById<TextView>(R.id.personPlace)
                if (place.isNotEmpty()) {
                    tvPlace.text = "📍 $place"
                    tvPlace.visibility = View.VISIBLE
                } else tvPlace.visibility = View.GONE

                // ── Biography ────────────────────────────────────────────────
                val tvBio = findViewById<TextView>(R.id.personBio)
                val tvExpand = findViewById<TextView>(R.id.bioExpandBtn)

                // When the biography is empty, the whole section is hidden and the toggle listener
                // is never installed.
                if (bio.isNotEmpty()) {
                    tvBio.text = bio
                    findViewById<View>(R.id.bioSection).visibility = View.VISIBLE
                    tvExpand.visibility = View.VISIBLE
                    tvExpand.setOnClickListener {
                        isBioExpanded = !isBioExpanded
                        if (isBioExpanded) {
                            tvBio.maxLines = Int.MAX_VALUE
                            tvExpand.text = "Read less"
                        } else {
                            // Collapsing always returns to four lines, whatever maxLines the
                            // layout started with.
                            tvBio.maxLines = 4
                            tvExpand.text = "Read more"
                        }
                    }
                } else {
                    findViewById<View>(R.id.bioSection).visibility = View.GONE
                }

                // ── Credits: grab top-level 'cast' array ──
                val castArray = data.optJSONArray("cast")
                    // Fallbacks for nested credit objects
                    ?: data.optJSONObject("combined_credits")?.optJSONArray("cast") 
                    ?: data.optJSONObject("credits")?.optJSONArray("cast")

                val uniqueIds = mutableSetOf<Pair<String, Int>>()
                val titlesWithPopularity = mutableListOf<Pair<Movie, Double>>()
                var backdropPath = ""
                // Starting below zero means a title with popularity 0.0 can still supply the
                // backdrop. Because the test uses a strict greater-than, ties keep the earlier
                // entry: with popularities 5.0, 8.0 and 8.0, the second title wins.
                var maxPopularity = -1.0

                if (castArray != null) {
                    for (i in 0 until castArray.length()) {
                        // A cast element that is not a JSON object makes getJSONObject throw,
                        // which sends the whole load to the failure branch below.
                        val obj = castArray.getJSONObject(i)
                        val id = obj.optInt("id", 0)
                        // An id of 0 is treated as missing. A movie and a show may share an id, so
                        // the key is type and id. Keys are recorded before the poster check, so a
                        // later duplicate that does have a poster is still skipped.
                        val key = obj.optString("media_type") to id
                        if (id == 0 || key in uniqueIds) continue
                        uniqueIds.add(key)

                        // Only show titles that have a poster
                        val posterPath = obj.opt("poster_path") as? String ?: ""
                        if (posterPath.isEmpty()) continue

                        // A missing popularity counts as 0.0, so such titles sort last.
                        val pop = obj.optDouble("popularity", 0.0)
                        
                        // Capture backdrop from the most popular title
                        val bPath = obj.opt("backdrop_path") as? String ?: ""
                        if (bPath.isNotEmpty() && pop > maxPopularity) {
                            maxPopularity = pop
                            backdropPath = bPath
                        }

                        val title = Movie.fromJson(obj)
                        titlesWithPopularity.add(Pair(title, pop))
                    }
                }

                // Sort by popularity descending
                titlesWithPopularity.sortByDescending { it.second }

                // Populate data
                allMovies.clear()
                allMovies.addAll(titlesWithPopularity.map { it.first })
                
                // Set UI
                displayedMovies.clear()
                // After a load, the grid shows the full list.
                displayedMovies.addAll(allMovies)
                adapter.notifyDataSetChanged()
                findViewById<TextView>(R.id.creditsCount).text = "${displayedMovies.size} titles"
                // The badge counts every kept title, while creditsCount counts only the titles
                // currently displayed.
                findViewById<TextView>(R.id.personCreditsBadge).text = "${allMovies.size} Works"

                // Load Hero Backdrop if found, otherwise use profile poster for a fallback backdrop
                val backdropView = findViewById<ImageView>(R.id.personBackdrop)
                // The backdrop uses the original-size image of the most popular title; when no
                // title has a backdrop, it falls back to the profile image, and when neither
                // exists it is left untouched.
                if (backdropPath.isNotEmpty()) {
                    Glide.with(this@PersonActivity)
                        .load("https://image.tmdb.org/t/p/original$backdropPath")
                        .centerCrop()
                        .into(backdropView)
                } else if (profilePath.isNotEmpty()) {
                    Glide.with(this@PersonActivity)
                        .load("https://image.tmdb.org/t/p/w500$profilePath")
                        .centerCrop()
                        .into(backdropView)
                }

                progress.visibility = View.GONE
                scroll.visibility   = View.VISIBLE

            } catch (e: CancellationException) {
                // The screen was destroyed while loading: not a failure to report.
                throw e
            } catch (e: Exception) {
                // Any parse or request failure hides the spinner, reports the error and closes the
                // screen instead of leaving it half filled.
                progress.visibility = View.GONE
                Toast.makeText(this@PersonActivity, "Could not load artist filmography", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }
}
