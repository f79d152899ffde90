/*
 * Shows the details screen for one movie or TV show. It fetches a single JSON record for the id
 * and type passed in the launching intent, then fills the title, genres, rating, runtime, images,
 * cast row and recommendation row, and wires the action buttons from that record. The fetch runs
 * on the IO dispatcher and all binding happens back on the activity's lifecycle scope, so the
 * listeners only exist after a load that succeeds. With a stored token, favorites, watch later and
 * ratings go through ApiService: the UI updates first and reverts if the call throws. Without a
 * token, favorites fall back to a set of ids kept in shared preferences. Season and episode
 * choices live in on-screen text views, which startPlayer reads when it launches the player.
 */
package com.ralvozo.app

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Expects the launching intent to carry "movieId" and "isTv". A recommendation tap relaunches this
 * same activity with those extras for another title and finishes the current one.
 */
class DetailsActivity : AppCompatActivity() {

    /**
     * Server id of the title, kept as a string. It stays empty when the intent has no "movieId"
     * extra, and it is compared as text against the mediaId fields of the user's lists and
     * ratings.
     */
    private var movieId = ""
    /**
     * Selects the "tv" or "movie" path segment and media type for every request. It also turns on
     * the season and episode controls and is forwarded to the player.
     */
    private var isTv = false
    /**
     * One client shared by the list, rating and history calls made after the details load; the
     * details request itself goes through a separate OkHttp call.
     */
    private val api = ApiService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details)

        // Both extras must be read before loadDetails, which builds the request URL from them.
        movieId = intent.getStringExtra("movieId") ?: ""
        isTv = intent.getBooleanExtra("isTv", false)

        // Wired before loading starts, so the user can leave while the request is pending or after
        // it fails.
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }

        loadDetails()
    }

    /**
     * Hides the content behind a progress bar, loads the record, binds the views and listeners in
     * one pass, then swaps the bar for the content. Any exception thrown along the way skips the
     * rest of the binding and leaves the content hidden.
     */
    private fun loadDetails() {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        val content = findViewById<View>(R.id.content)
        progressBar.visibility = View.VISIBLE
        content.visibility = View.GONE

        // Runs on lifecycleScope, so this coroutine and the nested launches below are cancelled
        // when the activity is destroyed. Code after withContext resumes on the main thread, where
        // views may be touched.
        lifecycleScope.launch {
            try {
                // execute() blocks the calling thread, so it must stay inside this IO block and
                // off the main thread.
                val data = withContext(Dispatchers.IO) {
                    val client = OkHttpClient()
                    // For example, isTv true and id "1399" give the path /api/tv/1399 under
                    // ApiService.BASE_URL.
                    val type = if (isTv) "tv" else "movie"
                    val request = Request.Builder()
                        .url("${ApiService.BASE_URL}/api/$type/$movieId")
                        .build()
                    // The whole body is read into a string and parsed inside the IO block.
                    val response = client.newCall(request).execute()
                    // A missing body becomes an empty object, so every opt lookup below returns
                    // its default and the screen shows blanks. A body that is not valid JSON
                    // throws and lands in the outer catch.
                    JSONObject(response.body?.string() ?: "{}")
                }

                // Falls back to "name" when "title" is missing or empty, which covers records that
                // only carry a name.
                val title = data.optString("title").ifEmpty { data.optString("name") }
                val overview = data.optString("overview")
                // JSON null paths count as missing, like empty ones.
                val backdropPath = data.opt("backdrop_path") as? String ?: ""
                val posterPath = data.opt("poster_path") as? String ?: ""
                // A missing or non-numeric vote_average gives 0.0, which is shown as 0.0/10.
                val rating = data.optDouble("vote_average", 0.0)
                // For TV, the runtime is the first entry of episode_run_time: [45, 50] gives 45,
                // and an empty or missing array gives 0. Movies use the single runtime field,
                // which defaults to 0.
                val runtime = if (isTv) data.optJSONArray("episode_run_time")?.optInt(0) ?: 0 else data.optInt("runtime", 0)
                val genresArr = data.optJSONArray("genres")
                val genres = mutableListOf<String>()
                // Each genre object contributes its name, and genres are joined with a bullet:
                // ["Drama", "Crime"] shows as "Drama • Crime". An entry without a name adds an
                // empty string; a non-object entry throws.
                if (genresArr != null) for (i in 0 until genresArr.length()) genres.add(genresArr.getJSONObject(i).optString("name"))

                // Genre tags
                findViewById<TextView>(R.id.movieGenres).text = genres.joinToString(" • ")
                findViewById<TextView>(R.id.movieTitle).text = title
                findViewById<TextView>(R.id.movieOverview).text = overview
                // Formatted to one decimal place: 7.456 shows as "⭐ 7.5/10".
                findViewById<TextView>(R.id.movieRating).text = "⭐ %.1f/10".format(rating)
                // A zero runtime leaves the runtime view with whatever text it already had, rather
                // than showing 0 min.
                if (runtime > 0) findViewById<TextView>(R.id.movieRuntime).text = "⏳ $runtime min"

                // TV Show Episode & Season Selectors
                if (isTv) {
                    // The controls are only made visible for TV; for movies they keep their layout
                    // visibility.
                    findViewById<View>(R.id.tvControls).visibility = View.VISIBLE
                    // The selection state is shared by updateTvUI and the four button listeners
                    // through closure capture. Both values start at season 1, episode 1.
                    var currentS = 1
                    var currentE = 1
                    // Starts at 1, so the plus button is capped at season 1 when the record has no
                    // usable seasons.
                    var maxSeason = 1
                    // Maps season number to episode count. Any season missing from the map is
                    // treated as having 1 episode wherever the map is read.
                    val seasonEpisodesCount = mutableMapOf<Int, Int>()
                    
                    val seasonsArr = data.optJSONArray("seasons")
                    if (seasonsArr != null) {
                        for (i in 0 until seasonsArr.length()) {
                            val s = seasonsArr.getJSONObject(i)
                            val sNum = s.optInt("season_number")
                            // Season numbers of 0 or below are skipped, so they are neither
                            // selectable nor counted toward maxSeason.
                            if (sNum > 0) {
                                // A season without episode_count is stored as having 1 episode.
                                seasonEpisodesCount[sNum] = s.optInt("episode_count", 1)
                                // maxSeason is the largest number seen, not the number of seasons.
                                // Seasons 1 and 3 give a max of 3, and season 2 then falls back to
                                // 1 episode.
                                if (sNum > maxSeason) maxSeason = sNum
                            }
                        }
                    }

                    val sText = findViewById<TextView>(R.id.seasonText)
                    val eText = findViewById<TextView>(R.id.episodeText)

                    // Clamps the episode to the current season's count before redrawing. For
                    // example, episode 8 of season 1 becomes episode 6 when moving to a season
                    // with 6 episodes. The text views written here are what startPlayer later
                    // sends, so every state change must go through this function.
                    fun updateTvUI() {
                        val maxEpForCurrent = seasonEpisodesCount[currentS] ?: 1
                        if (currentE > maxEpForCurrent) currentE = maxEpForCurrent
                        sText.text = currentS.toString()
                        eText.text = currentE.toString()
                    }

                    // The season buttons stay within 1..maxSeason. When the season changes, the
                    // episode is only clamped down if it is too high; it is never reset to 1.
                    findViewById<View>(R.id.seasonMinusBtn).setOnClickListener {
                        if (currentS > 1) {
                            currentS--
                            updateTvUI()
                        }
                    }
                    findViewById<View>(R.id.seasonPlusBtn).setOnClickListener {
                        if (currentS < maxSeason) {
                            currentS++
                            updateTvUI()
                        }
                    }
                    // The episode buttons stay between 1 and the current season's count, which is
                    // re-read on each tap.
                    findViewById<View>(R.id.episodeMinusBtn).setOnClickListener {
                        if (currentE > 1) {
                            currentE--
                            updateTvUI()
                        }
                    }
                    findViewById<View>(R.id.episodePlusBtn).setOnClickListener {
                        val maxEpForCurrent = seasonEpisodesCount[currentS] ?: 1
                        if (currentE < maxEpForCurrent) {
                            currentE++
                            updateTvUI()
                        }
                    }
                    // Initial draw, so the text views show the starting season and episode before
                    // any tap.
                    updateTvUI()
                }

                // Static Backdrop & Poster
                if (backdropPath.isNotEmpty()) Glide.with(this@DetailsActivity)
                    .load("https://image.tmdb.org/t/p/original$backdropPath")
                    .into(findViewById<ImageView>(R.id.backdropImage))

                // Each image is loaded only when its path is non-empty; a missing path leaves the
                // layout's own image in place. The backdrop and poster append their paths to
                // different size segments of the same image base.
                if (posterPath.isNotEmpty()) Glide.with(this@DetailsActivity)
                    .load("https://image.tmdb.org/t/p/w300$posterPath")
                    .into(findViewById<ImageView>(R.id.posterImage))

                // Trailer Logic — first YouTube trailer opens in TrailerActivity
                val trailerResults = data.optJSONObject("videos")?.optJSONArray("results")
                // Scans videos.results in order and keeps the key of the first entry whose type is
                // "Trailer" and whose site is "YouTube". Later matches are ignored, and null means
                // none was found.
                var trailerKey: String? = null
                if (trailerResults != null) {
                    for (i in 0 until trailerResults.length()) {
                        val v = trailerResults.getJSONObject(i)
                        if (v.optString("type") == "Trailer" && v.optString("site") == "YouTube") {
                            trailerKey = v.optString("key")
                            break
                        }
                    }
                }
                
                // The key is fixed when the listener is made. With no match, a tap only shows a
                // toast.
                findViewById<View>(R.id.trailerBtn).setOnClickListener {
                    if (trailerKey != null) {
                        val intent = Intent(this@DetailsActivity, TrailerActivity::class.java)
                        intent.putExtra("trailerKey", trailerKey)
                        startActivity(intent)
                    } else {
                        Toast.makeText(this@DetailsActivity, "Trailer not available", Toast.LENGTH_SHORT).show()
                    }
                }

                // Setup Top Cast
                val creditsObj = data.optJSONObject("credits")
                // The cast row is only set up when a credits object exists. With credits but no
                // cast array, the row gets an empty list.
                if (creditsObj != null) {
                    val castArr = creditsObj.optJSONArray("cast")
                    val castList = mutableListOf<Movie>()
                    if (castArr != null) {
                        // Shows at most the first 10 cast entries: 25 entries give 10 cards, and 4
                        // entries give 4.
                        for (i in 0 until minOf(castArr.length(), 10)) {
                            val cast = castArr.getJSONObject(i)
                            // Each person is rebuilt into an object with id, title and poster_path
                            // keys, so that Movie.fromJson and MovieCardAdapter can be reused. The
                            // person's name goes into title, and a null or missing profile_path
                            // becomes an empty string.
                            val obj = JSONObject()
                            obj.put("id", cast.optInt("id"))
                            obj.put("title", cast.optString("name"))
                            obj.put("poster_path", cast.opt("profile_path") as? String ?: "")
                            castList.add(Movie.fromJson(obj))
                        }
                    }
                    findViewById<RecyclerView>(R.id.castRecycler).apply {
                        layoutManager = LinearLayoutManager(this@DetailsActivity, LinearLayoutManager.HORIZONTAL, false)
                        // Tapping a card opens PersonActivity with the id as a string, plus the
                        // displayName and posterPath of the tapped entry.
                        adapter = MovieCardAdapter(castList) { person ->
                            val intent = Intent(this@DetailsActivity, PersonActivity::class.java).apply {
                                putExtra("personId", person.id.toString())
                                putExtra("personName", person.displayName)
                                putExtra("personPhoto", person.posterPath)
                            }
                            startActivity(intent)
                        }
                    }
                }

                // Setup Similar Recommendations
                val recsObj = data.optJSONObject("recommendations")
                // Recommendations are parsed with Movie.fromJson as they are and shown in server
                // order. A missing results array gives an empty row.
                if (recsObj != null) {
                    val recsArr = recsObj.optJSONArray("results")
                    val recsList = mutableListOf<Movie>()
                    if (recsArr != null) {
                        for (i in 0 until recsArr.length()) {
                            recsList.add(Movie.fromJson(recsArr.getJSONObject(i)))
                        }
                    }
                    findViewById<RecyclerView>(R.id.similarRecycler).apply {
                        layoutManager = LinearLayoutManager(this@DetailsActivity, LinearLayoutManager.HORIZONTAL, false)
                        // A tap opens a fresh DetailsActivity for that title and finishes this
                        // one, so browsing a chain of recommendations does not stack screens. isTv
                        // comes from the tapped entry, not from this screen.
                        adapter = MovieCardAdapter(recsList) { movie ->
                            val intent = Intent(this@DetailsActivity, DetailsActivity::class.java).apply {
                                putExtra("movieId", movie.id.toString())
                                putExtra("isTv", movie.isTv)
                            }
                            startActivity(intent)
                            finish()
                        }
                    }
                }

                // Bind Action Buttons
                findViewById<View>(R.id.watchNowBtn).setOnClickListener {
                    // Both buttons go through startPlayer and differ only in the isWatchParty
                    // flag.
                    startPlayer(isWatchParty = false)
                }

                findViewById<View>(R.id.watchPartyBtn).setOnClickListener {
                    startPlayer(isWatchParty = true)
                }

                // Persistence: Watchlist, Favorites, Watch Later, and Ratings
                val prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                // A stored token selects the signed-in branch with server-side lists. Without one,
                // favorites are kept locally in the same preferences file.
                val token = prefs.getString("token", null)
                val favBtn = findViewById<ImageView>(R.id.favBtn)
                val watchLaterBtn = findViewById<ImageView>(R.id.watchLaterBtn)

                if (token != null) {
                    // 1. Initial state check
                    var isFav = false
                    // isFav and isLater are shared by the initial check, the toggle listeners and
                    // their coroutines, and each read and write of them happens on the main
                    // thread.
                    var isLater = false
                    
                    // Fetches the user's lists separately from the details request. Any failure is
                    // swallowed, and the buttons keep their layout images.
                    lifecycleScope.launch {
                        try {
                            val listsRes = api.getUserLists(token)
                            val favs = listsRes.optJSONArray("favorites")
                            val later = listsRes.optJSONArray("watchLater")

                            if (favs != null) {
                                for (i in 0 until favs.length()) {
                                    // A title counts as a favorite when any entry's mediaId text
                                    // equals movieId. The loop keeps scanning after a match but
                                    // only ever sets the flag to true.
                                    if (favs.getJSONObject(i).optString("mediaId") == movieId) isFav = true
                                }
                            }
                            if (later != null) {
                                for (i in 0 until later.length()) {
                                    if (later.getJSONObject(i).optString("mediaId") == movieId) isLater = true
                                }
                            }

                            // Initialize Star UI
                            favBtn.setImageResource(if (isFav) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off)
                            // The two tints mark on and off. The same icon and tint pairs are
                            // repeated in the toggle handlers below, so a change to the look must
                            // be made in every copy.
                            favBtn.imageTintList = ColorStateList.valueOf(Color.parseColor(if (isFav) "#F59E0B" else "#1E293B"))

                            // Initialize Watch Later UI (Using clock icon and emerald green)
                            watchLaterBtn.setImageResource(if (isLater) android.R.drawable.ic_menu_agenda else android.R.drawable.ic_menu_recent_history)
                            watchLaterBtn.imageTintList = ColorStateList.valueOf(Color.parseColor(if (isLater) "#10B981" else "#1E293B"))

                        } catch (e: Exception) { }
                    }

                    // 2. Handle Favorite Toggle (Star)
                    favBtn.setOnClickListener {
                        // previousStatus is kept so the catch block below can restore it.
                        val previousStatus = isFav
                        isFav = !isFav
                        
                        // Optimistic UI Feedback (with subtle scale and vibrant yellow)
                        favBtn.setImageResource(if (isFav) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off)
                        favBtn.imageTintList = ColorStateList.valueOf(Color.parseColor(if (isFav) "#F59E0B" else "#1E293B"))
                        // Pulse: scales up to 1.3 over 120 ms, then back to 1.0 over another 120
                        // ms, 240 ms in total.
                        favBtn.animate().scaleX(1.3f).scaleY(1.3f).setDuration(120).withEndAction {
                            favBtn.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120).start()
                        }.start()
                        Toast.makeText(this@DetailsActivity, if (isFav) "Added to Favorites!" else "Removed from Favorites", Toast.LENGTH_SHORT).show()
                        
                        lifecycleScope.launch {
                            try {
                                // The server toggles membership, and its reply, not the optimistic
                                // flip, decides the final state.
                                val res = api.toggleList(
                                    token = token,
                                    listType = "favorites",
                                    mediaId = movieId,
                                    title = title,
                                    posterPath = posterPath,
                                    mediaType = if (isTv) "tv" else "movie"
                                )
                                val message = res.optString("message", "")
                                if (message.isNotEmpty()) {
                                    // Only the exact message "Added" means the title is in the
                                    // list. Any other non-empty message is taken as removed, and
                                    // an empty or missing message leaves the optimistic state in
                                    // place.
                                    isFav = (message == "Added")
                                    favBtn.setImageResource(if (isFav) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off)
                                    favBtn.imageTintList = ColorStateList.valueOf(Color.parseColor(if (isFav) "#F59E0B" else "#1E293B"))
                                }
                            } catch (e: Exception) {
                                // Revert on failure
                                isFav = previousStatus
                                favBtn.setImageResource(if (isFav) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off)
                                favBtn.imageTintList = ColorStateList.valueOf(Color.parseColor(if (isFav) "#F59E0B" else "#1E293B"))
                                Toast.makeText(this@DetailsActivity, "Failed to update favorites", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                    // 3. Handle Watch Later Toggle (Clock)
                    watchLaterBtn.setOnClickListener {
                        // Same optimistic flow as favorites, but against the "watchLater" list and
                        // with its own icons and tint.
                        val previousStatus = isLater
                        isLater = !isLater
                        
                        // Optimistic UI Feedback (With sleek emerald-green styling)
                        watchLaterBtn.setImageResource(if (isLater) android.R.drawable.ic_menu_agenda else android.R.drawable.ic_menu_recent_history)
                        watchLaterBtn.imageTintList = ColorStateList.valueOf(Color.parseColor(if (isLater) "#10B981" else "#1E293B"))
                        watchLaterBtn.animate().scaleX(1.3f).scaleY(1.3f).setDuration(120).withEndAction {
                            watchLaterBtn.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120).start()
                        }.start()
                        Toast.makeText(this@DetailsActivity, if (isLater) "Saved for Later!" else "Removed from Watch Later", Toast.LENGTH_SHORT).show()
                        
                        lifecycleScope.launch {
                            try {
                                val res = api.toggleList(
                                    token = token,
                                    listType = "watchLater",
                                    mediaId = movieId,
                                    title = title,
                                    posterPath = posterPath,
                                    mediaType = if (isTv) "tv" else "movie"
                                )
                                val message = res.optString("message", "")
                                if (message.isNotEmpty()) {
                                    // As with favorites, "Added" means saved and any other
                                    // non-empty message means removed.
                                    isLater = (message == "Added")
                                    watchLaterBtn.setImageResource(if (isLater) android.R.drawable.ic_menu_agenda else android.R.drawable.ic_menu_recent_history)
                                    watchLaterBtn.imageTintList = ColorStateList.valueOf(Color.parseColor(if (isLater) "#10B981" else "#1E293B"))
                                }
                            } catch (e: Exception) {
                                // A thrown call restores the state from before the tap and redraws
                                // it.
                                isLater = previousStatus
                                watchLaterBtn.setImageResource(if (isLater) android.R.drawable.ic_menu_agenda else android.R.drawable.ic_menu_recent_history)
                                watchLaterBtn.imageTintList = ColorStateList.valueOf(Color.parseColor(if (isLater) "#10B981" else "#1E293B"))
                                Toast.makeText(this@DetailsActivity, "Failed to update watch later", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                    // 4. Handle Ratings (Stars)
                    val rateBtn = findViewById<ImageView>(R.id.rateBtn)
                    // 0 means unrated. The value is shared by the lookup below and the dialog
                    // handler.
                    var currentRating = 0
                    
                    // Query existing rating
                    lifecycleScope.launch {
                        try {
                            // The ratings reply is iterated as an array. The first entry whose
                            // mediaId matches wins, and its rating defaults to 0 if absent.
                            val ratingsRes = api.getRatings(token)
                            for (i in 0 until ratingsRes.length()) {
                                val r = ratingsRes.getJSONObject(i)
                                if (r.optString("mediaId") == movieId) {
                                    currentRating = r.optInt("rating", 0)
                                    break
                                }
                            }
                            
                            // Customize UI
                            if (currentRating > 0) {
                                rateBtn.setImageResource(android.R.drawable.star_on)
                                rateBtn.imageTintList = ColorStateList.valueOf(Color.parseColor("#F59E0B")) // Gold
                            } else {
                                rateBtn.setImageResource(android.R.drawable.star_off)
                                rateBtn.imageTintList = ColorStateList.valueOf(Color.parseColor("#1E293B")) // Subtle gray
                            }
                        } catch (e: Exception) { }
                    }

                    // Builds and opens a new single-choice list on each tap; the current rating is
                    // not preselected.
                    rateBtn.setOnClickListener {
                        // The labels and ratingValues are matched by index, so both must keep the
                        // same length and order. Index 0 gives 10, index 9 gives 1, and the last
                        // entry, index 10, gives 0, which removes the rating.
                        val ratingOptions = arrayOf(
                            "⭐ 10 - Masterpiece",
                            "⭐ 9 - Amazing",
                            "⭐ 8 - Great",
                            "⭐ 7 - Good",
                            "⭐ 6 - Fine",
                            "⭐ 5 - Average",
                            "⭐ 4 - Bad",
                            "⭐ 3 - Terrible",
                            "⭐ 2 - Horrible",
                            "⭐ 1 - Trash",
                            "❌ Remove Rating"
                        )
                        val ratingValues = intArrayOf(10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0)

                        AlertDialog.Builder(this@DetailsActivity)
                            .setTitle("Rate '$title'")
                            .setItems(ratingOptions) { _, which ->
                                val selectedRating = ratingValues[which]
                                // The prior value is kept so a failed request can restore the
                                // star.
                                val previousRating = currentRating
                                currentRating = selectedRating
                                
                                // Optimistic feedback
                                if (currentRating > 0) {
                                    rateBtn.setImageResource(android.R.drawable.star_on)
                                    rateBtn.imageTintList = ColorStateList.valueOf(Color.parseColor("#F59E0B")) // Gold
                                    Toast.makeText(this@DetailsActivity, "Rated $selectedRating/10! ⭐", Toast.LENGTH_SHORT).show()
                                } else {
                                    rateBtn.setImageResource(android.R.drawable.star_off)
                                    rateBtn.imageTintList = ColorStateList.valueOf(Color.parseColor("#1E293B")) // Subtle gray
                                    Toast.makeText(this@DetailsActivity, "Rating removed", Toast.LENGTH_SHORT).show()
                                }
                                rateBtn.animate().scaleX(1.3f).scaleY(1.3f).setDuration(120).withEndAction {
                                    rateBtn.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120).start()
                                }.start()
                                
                                lifecycleScope.launch {
                                    try {
                                        // A positive choice submits the rating along with the
                                        // title and poster; a choice of 0 calls removeRating
                                        // instead.
                                        if (selectedRating > 0) {
                                            api.rateMedia(
                                                token = token,
                                                mediaId = movieId,
                                                mediaType = if (isTv) "tv" else "movie",
                                                title = title,
                                                posterPath = posterPath,
                                                rating = selectedRating
                                            )
                                        } else {
                                            api.removeRating(token, movieId)
                                        }
                                    } catch (e: Exception) {
                                        // Revert on failure
                                        currentRating = previousRating
                                        // Redraws the star from the restored value, using the same
                                        // on and off rule as the initial lookup.
                                        if (currentRating > 0) {
                                            rateBtn.setImageResource(android.R.drawable.star_on)
                                            rateBtn.imageTintList = ColorStateList.valueOf(Color.parseColor("#F59E0B")) // Gold
                                        } else {
                                            rateBtn.setImageResource(android.R.drawable.star_off)
                                            rateBtn.imageTintList = ColorStateList.valueOf(Color.parseColor("#1E293B")) // Subtle gray
                                        }
                                        Toast.makeText(this@DetailsActivity, "Failed to submit rating", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                            .show()
                    }

                    // 5. Record in Watch History
                    lifecycleScope.launch {
                        // Each successful load with a token sends a "watchHistory" toggle for this
                        // title. The reply is ignored and failures are swallowed.
                        try {
                            api.toggleList(
                                token = token,
                                listType = "watchHistory",
                                mediaId = movieId,
                                title = title,
                                posterPath = posterPath,
                                mediaType = if (isTv) "tv" else "movie"
                            )
                        } catch (e: Exception) { }
                    }

                } else {
                    // Fallback to Local Watchlist Persistence
                    val watchlistSet = prefs.getStringSet("watchlist_ids", mutableSetOf())?.toMutableSet() ?: mutableSetOf()
                    // The local watchlist is a string set of ids. It is copied because
                    // SharedPreferences does not allow modifying the set it returns.
                    var isInWatchlist = watchlistSet.contains(movieId)
                    // Only the icon is set here; unlike the signed-in branch, no tint is applied.
                    favBtn.setImageResource(if (isInWatchlist) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off)

                    favBtn.setOnClickListener {
                        // Re-read and copied on each tap, so each write starts from the stored set
                        // rather than the one read when the screen loaded.
                        val currentSet = prefs.getStringSet("watchlist_ids", mutableSetOf())?.toMutableSet() ?: mutableSetOf()
                        if (isInWatchlist) {
                            currentSet.remove(movieId)
                            // Removing an id also removes its summary under movie_<id>, which
                            // keeps the two keys in step.
                            prefs.edit().remove("movie_$movieId").apply()
                        } else {
                            currentSet.add(movieId)
                            // Save movie summary as JSON string
                            val mObj = JSONObject().apply {
                                // The summary stores the id, title, poster path, rating and type
                                // as one JSON string under movie_<id>.
                                put("id", movieId)
                                put("title", title)
                                put("poster_path", posterPath)
                                put("vote_average", rating)
                                put("isTv", isTv)
                            }
                            prefs.edit().putString("movie_$movieId", mObj.toString()).apply()
                        }
                        // The set and the summary are written in separate apply() calls. Each call
                        // updates the in-memory preferences at once and writes to disk
                        // asynchronously.
                        prefs.edit().putStringSet("watchlist_ids", currentSet).apply()
                        // The flag flips only after the writes, so it matches the branch just
                        // taken.
                        isInWatchlist = !isInWatchlist
                        favBtn.setImageResource(if (isInWatchlist) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off)
                        Toast.makeText(this@DetailsActivity, if (isInWatchlist) "Added to Watchlist" else "Removed from Watchlist", Toast.LENGTH_SHORT).show()
                    }

                    watchLaterBtn.setOnClickListener {
                        // Watch later has no local storage, so a signed-out tap only shows a
                        // prompt.
                        Toast.makeText(this@DetailsActivity, "Sign in to use Watch Later!", Toast.LENGTH_SHORT).show()
                    }
                }

                // Reached only when every step above completed without throwing.
                progressBar.visibility = View.GONE
                content.visibility = View.VISIBLE

            } catch (e: Exception) {
                // On failure the spinner is hidden but the content stays GONE, and nothing is
                // retried.
                e.printStackTrace()
                progressBar.visibility = View.GONE
            }
        }
    }

    /**
     * Launches PlayerActivity with the id, type and party flag. For TV it also sends the season
     * and episode as the strings currently shown in the text views, so the values reflect the last
     * updateTvUI call.
     */
    private fun startPlayer(isWatchParty: Boolean) {
        val intent = Intent(this@DetailsActivity, PlayerActivity::class.java).apply {
            putExtra("movieId", movieId)
            putExtra("isTv", isTv)
            putExtra("isWatchParty", isWatchParty)
            if (isTv) {
                putExtra("season", findViewById<TextView>(R.id.seasonText).text.toString())
                putExtra("episode", findViewById<TextView>(R.id.episodeText).text.toString())
            }
        }
        startActivity(intent)
    }
}
