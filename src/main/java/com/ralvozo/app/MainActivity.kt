/*
 * Shows the home screen to a signed-in user. With no stored token, it sends the user to
 * AuthActivity along with any incoming link, then finishes. Otherwise onCreate wires navigation,
 * the profile header and deep-link handling, then calls loadData. loadData fetches the home
 * payload in a coroutine and fills a hero block plus a RecyclerView of sections built from local
 * history, recommendations and server data. The same loadData serves swipe-to-refresh and retry,
 * while onResume re-checks the token and refreshes the header from shared preferences.
 */
package com.ralvozo.app

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.UUID

class MainActivity : AppCompatActivity() {
    /**
     * One ApiService instance serves every loadData call, including retries and refreshes, for
     * both the home payload and recommendations.
     */
    private val api = ApiService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // The app_prefs store holds the session token and the profile fields read below; loadData
        // also reads recently watched entries from it.
        val prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
        val token = prefs.getString("token", null)
        // A null or empty token counts as signed out, and the check runs before setContentView, so
        // a redirect never inflates the home layout or starts a load.
        if (token.isNullOrEmpty()) {
            val intent = Intent(this, AuthActivity::class.java)
            // A watch link that arrived while signed out is carried on the auth intent instead of
            // being lost with this finishing activity.
            if (getIntent()?.data != null) {
                intent.data = getIntent().data // preserve deep link
            }
            startActivity(intent)
            // finish plus return ends onCreate here, so none of the view lookups below run without
            // a layout.
            finish()
            return
        }

        setContentView(R.layout.activity_main)

        // Handle Deep Links, once: a re-created activity (e.g. after rotation) has already opened it
        if (savedInstanceState == null) handleDeepLink(intent)

        // The first load starts at once; the same method backs pull-to-refresh and the error
        // view's retry button.
        loadData()
        
        val swipeRefresh = findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        swipeRefresh.setOnRefreshListener {
            loadData()
            // loadData only launches a coroutine and returns, so the swipe spinner is hidden at
            // once and loading is shown by loadData's own progress bar.
            swipeRefresh.isRefreshing = false
        }

        findViewById<View>(R.id.nav_categories).setOnClickListener {
            startActivity(Intent(this, CategoryActivity::class.java))
        }

        findViewById<View>(R.id.nav_watchlist).setOnClickListener {
            startActivity(Intent(this, WatchlistActivity::class.java))
        }

        findViewById<View>(R.id.nav_discover).setOnClickListener {
            startActivity(Intent(this, SearchActivity::class.java))
        }

        // The avatar, name and admin badge set here are set again in onResume, so values changed
        // in the prefs while another screen was open appear on return.
        val userAvatarTop = findViewById<android.widget.ImageView>(R.id.userAvatarTop)
        val customAvatar = prefs.getString("user_custom_avatar", "")
        val avatarStr = prefs.getString("user_avatar", "")
        val name = prefs.getString("user_name", "User")
        AvatarHelper.loadAvatar(this, userAvatarTop, customAvatar, avatarStr, name)
        userAvatarTop.setOnClickListener {
            startActivity(Intent(this, ProfileActivity::class.java))
        }
        
        // Add user name and admin badge functionality
        val userNameText = findViewById<android.widget.TextView>(R.id.userNameText)
        val adminBadgeBtn = findViewById<android.widget.TextView>(R.id.adminBadgeBtn)
        userNameText.text = prefs.getString("user_name", "User")
        
        // Only the exact role string "admin" shows the badge; a missing role defaults to "user"
        // and hides it.
        if (prefs.getString("user_role", "user") == "admin") {
            adminBadgeBtn.visibility = View.VISIBLE
        } else {
            adminBadgeBtn.visibility = View.GONE
        }
        
        adminBadgeBtn.setOnClickListener {
            startActivity(Intent(this, AdminActivity::class.java))
        }
        
        userNameText.setOnClickListener {
            startActivity(Intent(this, ProfileActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground: a token cleared while another screen was on top
        // sends the user to auth and finishes this activity, with no link forwarded.
        val prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
        val token = prefs.getString("token", null)
        if (token.isNullOrEmpty()) {
            val intent = Intent(this, AuthActivity::class.java)
            startActivity(intent)
            finish()
            return
        }
        
        // The elvis fallback keeps name non-null for the TextView and loadAvatar, since getString
        // is typed as nullable.
        val name = prefs.getString("user_name", "User") ?: "User"
        findViewById<android.widget.TextView>(R.id.userNameText).text = name
        
        val role = prefs.getString("user_role", "user")
        findViewById<android.widget.TextView>(R.id.adminBadgeBtn).visibility = if (role == "admin") View.VISIBLE else View.GONE
        
        val userAvatarTop = findViewById<android.widget.ImageView>(R.id.userAvatarTop)
        val customAvatar = prefs.getString("user_custom_avatar", "")
        val avatarStr = prefs.getString("user_avatar", "")
        AvatarHelper.loadAvatar(this, userAvatarTop, customAvatar, avatarStr, name)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Links delivered to an already running instance arrive here instead of through onCreate
        // and go through the same handler.
        handleDeepLink(intent)
    }

    private fun handleDeepLink(intent: Intent?) {
        val data = intent?.data ?: return
        // Only paths beginning with /watch are handled; any other link is ignored.
        if (data.path?.startsWith("/watch") == true) {
            val pathSegments = data.pathSegments
            // Query parameters take precedence: ?room=abc&movie=550 is used as given and the path
            // is not read.
            var roomIdStr = data.getQueryParameter("room")
            var movieIdStr = data.getQueryParameter("movie")
            val season = data.getQueryParameter("s") ?: ""
            val episode = data.getQueryParameter("e") ?: ""

            // Fall back to /watch/{room}/{movie} path form
            if (roomIdStr == null && pathSegments.size >= 3) {
                // Example: /watch/abc123/550 has segments [watch, abc123, 550], giving room abc123
                // and movie 550. The fallback runs only when room is absent from the query, so a
                // room query without a movie query opens nothing.
                roomIdStr = pathSegments[1]
                movieIdStr = pathSegments[2]
            }
            
            // Both ids are required; otherwise the link is dropped without any message.
            if (roomIdStr != null && movieIdStr != null) {
                val playIntent = Intent(this, PlayerActivity::class.java)
                playIntent.putExtra("roomId", roomIdStr)
                playIntent.putExtra("movieId", movieIdStr)
                // Only the given ones, so the player's S1E1 defaults fill a TV link without s/e.
                if (season.isNotEmpty()) playIntent.putExtra("season", season)
                if (episode.isNotEmpty()) playIntent.putExtra("episode", episode)
                // A season alone marks the link as TV; otherwise the isTv query decides, where
                // getBooleanQueryParameter reads "false" or "0" as false and any other present
                // value as true.
                playIntent.putExtra("isTv", season.isNotEmpty() || data.getBooleanQueryParameter("isTv", false))
                startActivity(playIntent)
            }
        }
    }

    /**
     * Builds the home screen from one getHomeData call plus local history and optional
     * recommendations, switching the progress, content and error views around it.
     */
    private fun loadData() {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        val content = findViewById<View>(R.id.content)
        val errorView = findViewById<View>(R.id.errorView)

        // Content is hidden while loading and stays hidden on failure; errorView and retryBtn use
        // safe calls, so a layout without them still loads.
        progressBar.visibility = View.VISIBLE
        content.visibility = View.GONE
        errorView?.visibility = View.GONE

        // The coroutine belongs to the activity's lifecycle and is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch {
            try {
                // Any exception from this call or the parsing below jumps to the outer catch,
                // which shows the error view instead of partial content.
                val data = api.getHomeData()
                // Both keys are optional: without a hero the hero views keep their layout state,
                // and without sections only local and recommended rows appear.
                val heroMovie = data.optJSONObject("heroMovie")
                val sections = data.optJSONArray("sections")

                if (heroMovie != null) {
                    // Movie objects carry title and show objects carry name, so an empty or
                    // missing title falls back to name.
                    val title = heroMovie.optString("title").ifEmpty { heroMovie.optString("name") }
                    val overview = heroMovie.optString("overview")
                    // opt plus a safe cast turns a JSON null or non-string backdrop into an empty
                    // string, where optString would return the text "null" and the image load
                    // below would run.
                    val backdropPath = heroMovie.opt("backdrop_path") as? String ?: ""
                    // A missing id gives 0, which is still passed on as "0".
                    val id = heroMovie.optInt("id")
                    // Example: {name} alone is TV, while {title} or {title, name} is not.
                    val isTv = heroMovie.has("name") && !heroMovie.has("title")

                    findViewById<TextView>(R.id.heroTitle).text = title
                    findViewById<TextView>(R.id.heroOverview).text = overview
                    
                    // The backdrop path is appended to a fixed image base; with no path the hero
                    // image keeps whatever it showed before.
                    if (backdropPath.isNotEmpty()) {
                        Glide.with(this@MainActivity)
                            .load("https://image.tmdb.org/t/p/original$backdropPath")
                            .into(findViewById<ImageView>(R.id.heroImage))
                    }

                    // Listeners are replaced on each load, so the buttons act on the latest hero.
                    findViewById<MaterialButton>(R.id.heroPlayBtn).setOnClickListener {
                        val intent = Intent(this@MainActivity, DetailsActivity::class.java)
                        intent.putExtra("movieId", id.toString())
                        intent.putExtra("title", title)
                        intent.putExtra("isTv", isTv)
                        startActivity(intent)
                    }

                    findViewById<MaterialButton>(R.id.heroPartyBtn).setOnClickListener {
                        // The first 8 characters of a random UUID string, such as 3f2a9c1e, become
                        // a new room id; no season or episode extras are set.
                        val roomId = UUID.randomUUID().toString().substring(0, 8)
                        val intent = Intent(this@MainActivity, PlayerActivity::class.java)
                        intent.putExtra("roomId", roomId)
                        intent.putExtra("movieId", id.toString())
                        intent.putExtra("isTv", isTv)
                        startActivity(intent)
                    }
                }

                // Setup Sections RecyclerView
                val sectionsContainer = findViewById<RecyclerView>(R.id.sectionsRecycler)
                // The layout manager and adapter are reassigned on every load, replacing the
                // previous list as a whole.
                sectionsContainer.layoutManager = LinearLayoutManager(this@MainActivity)
                
                // Row order is fixed: Continue Watching, then recommendations, then the server
                // sections in payload order.
                val sectionsList = mutableListOf<Section>()
                
                val prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
                // Each id in the recent_ids set keys a stored JSON entry under movie_<id>.
                val recentIds = prefs.getStringSet("recent_ids", emptySet()) ?: emptySet()
                if (recentIds.isNotEmpty()) {
                    val recentMovies = mutableListOf<Movie>()
                    // At most 10 ids are read, and ids with no stored entry are skipped. An entry
                    // that is not valid JSON throws and fails the whole load.
                    for (id in recentIds.take(10)) {
                        val jsonStr = prefs.getString("movie_$id", null)
                        if (jsonStr != null) {
                            recentMovies.add(Movie.fromJson(JSONObject(jsonStr)))
                        }
                    }
                    if (recentMovies.isNotEmpty()) {
                        sectionsList.add(Section("Continue Watching", recentMovies))
                    }
                }

                // Recommendations are requested only when a token exists, and their own try keeps
                // a failure there from blocking the rest of the screen.
                val authToken = prefs.getString("token", null)
                if (authToken != null) {
                    try {
                        val recommendations = api.getRecommendations(authToken)
                        val recArray = recommendations.optJSONArray("recommendations")
                        // An absent or empty array adds no row.
                        if (recArray != null && recArray.length() > 0) {
                            val recMovies = mutableListOf<Movie>()
                            for (i in 0 until recArray.length()) {
                                val m = recArray.getJSONObject(i)
                                recMovies.add(Movie.fromJson(m))
                            }
                            if (recMovies.isNotEmpty()) {
                                sectionsList.add(Section("⭐ Recommended for You", recMovies))
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // A section with no results key is skipped, while an empty results array still
                // yields a row with no items; a missing title becomes an empty string.
                if (sections != null) {
                    for (i in 0 until sections.length()) {
                        val sectionObj = sections.getJSONObject(i)
                        val title = sectionObj.optString("title")
                        val results = sectionObj.optJSONArray("results")
                        if (results != null) {
                            val movies = mutableListOf<Movie>()
                            for (j in 0 until results.length()) {
                                val m = results.getJSONObject(j)
                                movies.add(Movie.fromJson(m))
                            }
                            sectionsList.add(Section(title, movies))
                        }
                    }
                }

                // The first callback opens details for a tapped item; the second sends a tapped
                // section header to a category or to search.
                sectionsContainer.adapter = SectionsAdapter(sectionsList, { movie ->
                    val intent = Intent(this@MainActivity, DetailsActivity::class.java)
                    intent.putExtra("movieId", movie.id.toString())
                    intent.putExtra("title", movie.displayName)
                    intent.putExtra("isTv", movie.isTv)
                    startActivity(intent)
                }, { section ->
                    val categoryId = when {
                        // Keywords are tested in this order and the first match wins, so "Action
                        // Comedy Hits" gives "28", never "35".
                        section.title.contains("Action", ignoreCase = true) -> "28"
                        section.title.contains("Comedy", ignoreCase = true) -> "35"
                        section.title.contains("Horror", ignoreCase = true) -> "27"
                        section.title.contains("Drama", ignoreCase = true) -> "18"
                        section.title.contains("Romance", ignoreCase = true) -> "10749"
                        section.title.contains("Animation", ignoreCase = true) -> "16"
                        section.title.contains("Sci-Fi", ignoreCase = true) -> "878"
                        section.title.contains("Thriller", ignoreCase = true) -> "53"
                        section.title.contains("Documentary", ignoreCase = true) -> "99"
                        section.title.contains("Anime", ignoreCase = true) -> "anime"
                        section.title.contains("TV Series", ignoreCase = true) -> "series"
                        else -> null
                    }
                    
                    // nameMap turns the chosen id back into a fixed display name, so a section
                    // titled "Best Horror Picks" opens the category as "Horror".
                    if (categoryId != null) {
                        val nameMap = mapOf(
                            "28" to "Action", "35" to "Comedy", "27" to "Horror", "18" to "Drama",
                            "10749" to "Romance", "16" to "Animation", "878" to "Sci-Fi", "53" to "Thriller",
                            "99" to "Documentary", "anime" to "Anime", "series" to "TV Series"
                        )
                        val catIntent = Intent(this@MainActivity, CategoryActivity::class.java)
                        catIntent.putExtra("categoryId", categoryId)
                        catIntent.putExtra("categoryName", nameMap[categoryId])
                        startActivity(catIntent)
                    } else {
                        val searchIntent = Intent(this@MainActivity, SearchActivity::class.java)
                        // Titles matching no category go to search, with the filter taken from the
                        // first keyword matched. "Trending" is the default, so "Continue Watching"
                        // opens search on Trending.
                        val initialFilter = when {
                            section.title.contains("Trending", ignoreCase = true) -> "Trending"
                            section.title.contains("Popular", ignoreCase = true) -> "Popular"
                            section.title.contains("Top Rated", ignoreCase = true) -> "Top Rated"
                            else -> "Trending"
                        }
                        searchIntent.putExtra("initialFilter", initialFilter)
                        startActivity(searchIntent)
                    }
                })

                // This is reached only after the adapter is set, so the content appears fully
                // built.
                progressBar.visibility = View.GONE
                content.visibility = View.VISIBLE
            } catch (e: Exception) {
                // The progress bar is hidden but the content stays hidden, and retry re-runs the
                // whole load, which resets the views first.
                progressBar.visibility = View.GONE
                errorView?.visibility = View.VISIBLE
                findViewById<View>(R.id.retryBtn)?.setOnClickListener {
                    loadData()
                }
                e.printStackTrace()
            }
        }
    }
}
