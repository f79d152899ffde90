/*
 * Tests DetailsActivity for TV and movie titles against the stub server's JSON. It covers the text
 * fields, the cast and similar lists, the season and episode picker, the Watch Now and trailer
 * Intents, and the signed-out watchlist star. open builds the activity from an Intent like the one
 * the cards send and waits until the content view is visible. server fetches the same endpoint
 * directly to get expected values. watchNow serves both play tests and returns the PlayerActivity
 * Intent for further checks.
 */
package com.ralvozo.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DetailsTest {
    /** Opens Details the way every card does: an Intent with movieId and isTv. */
    private fun open(id: String, isTv: Boolean): DetailsActivity {
        Stub.ensureRunning()
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailsActivity::class.java)
            .putExtra("movieId", id).putExtra("isTv", isTv)
        val d = Robolectric.buildActivity(DetailsActivity::class.java, intent).setup().get()
        waitUntil("details of $id") { d.findViewById<View>(R.id.content).visibility == View.VISIBLE }
        return d
    }

    /**
     * A blocking plain URL read that bypasses ApiService's parsing, to get raw expected data.
     */
    private fun server(path: String) = JSONObject(URL(ApiService.BASE_URL + path).readText())
    private fun Activity.tap(id: Int, times: Int = 1) = repeat(times) { findViewById<View>(id).performClick() }
    private fun Activity.titles(id: Int) = boundItems(id).map { it.findViewById<TextView>(R.id.movieTitle).text.toString() }
    /**
     * createdFromResId is the resource id the drawable was made from, so star on and off are
     * compared by id.
     */
    private fun Activity.star() = shadowOf(findViewById<ImageView>(R.id.favBtn).drawable).createdFromResId
    /**
     * An entry with a title uses it and other entries use their name, as Movie.fromJson does.
     */
    private fun names(a: JSONArray) = (0 until a.length()).map { a.getJSONObject(it).run { optString("title").ifEmpty { optString("name") } } }
    private fun videos(id: Int): List<JSONObject> {
        val v = Stub.title(id).getJSONObject("videos").getJSONArray("results")
        return (0 until v.length()).map { v.getJSONObject(it) }
    }

    @Test
    fun tvDetailsShowDataAndAnEpisodePickerBoundedBySeasons() {
        val d = open("2002", true)
        val data = server("/api/tv/2002")
        assertEquals(data.getString("name"), d.text(R.id.movieTitle))
        // Genre names are joined with ' • '.
        assertEquals(names(data.getJSONArray("genres")).joinToString(" • "), d.text(R.id.movieGenres))
        assertEquals("⭐ %.1f/10".format(data.getDouble("vote_average")), d.text(R.id.movieRating))
        // TV runtime comes from the first episode_run_time entry.
        assertEquals("⏳ ${data.getJSONArray("episode_run_time").getInt(0)} min", d.text(R.id.movieRuntime))
        assertEquals(data.getString("overview"), d.text(R.id.movieOverview))
        // Only the first 10 cast entries are shown.
        assertEquals(names(data.getJSONObject("credits").getJSONArray("cast")).take(10), d.titles(R.id.castRecycler))
        assertEquals(names(data.getJSONObject("recommendations").getJSONArray("results")), d.titles(R.id.similarRecycler))
        assertTrue(d.titles(R.id.castRecycler).isNotEmpty() && d.titles(R.id.similarRecycler).isNotEmpty())
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.tvControls).visibility)

        val seasons = data.getJSONArray("seasons").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        // Guards the data: season 0 must exist so the test proves the picker leaves it out.
        assertTrue("catalogue lists a season 0", seasons.any { it.getInt("season_number") == 0 })
        // Maps season number to episode count, with season 0 left out.
        val episodes = seasons.filter { it.getInt("season_number") > 0 }.associate { it.getInt("season_number") to it.getInt("episode_count") }
        val maxSeason = episodes.keys.max()
        fun picked() = d.text(R.id.seasonText) + "/" + d.text(R.id.episodeText)
        // Minus at 1/1 stays at 1/1, because both counters have a floor of 1.
        d.tap(R.id.seasonMinusBtn)
        d.tap(R.id.episodeMinusBtn)
        assertEquals("1/1", picked())
        // 50 taps exceed any season's count, so the episode stops at season 1's count.
        d.tap(R.id.episodePlusBtn, 50)
        var episode = episodes.getValue(1)
        assertEquals("1/$episode", picked())
        // A season change keeps the episode, clamped to that season's count.
        for (s in 2..maxSeason) {
            d.tap(R.id.seasonPlusBtn)
            // The episode is kept if the new season has that many, else clamped: episode 10 moved
            // into a 6-episode season becomes 6.
            episode = minOf(episode, episodes[s] ?: 1)
            assertEquals("$s/$episode", picked())
        }
        // A season tap past the last stays on maxSeason, and episode taps cap at its count.
        d.tap(R.id.seasonPlusBtn)
        d.tap(R.id.episodePlusBtn, 50)
        assertEquals("$maxSeason/${episodes[maxSeason]}", picked())

        val play = watchNow(d, "2002", true)
        // Season and episode are passed as string extras.
        assertEquals("$maxSeason/${episodes[maxSeason]}", play.getStringExtra("season") + "/" + play.getStringExtra("episode"))
    }

    /** Taps Watch Now and checks the solo player Intent DetailsActivity builds. */
    private fun watchNow(d: DetailsActivity, id: String, isTv: Boolean): Intent {
        d.tap(R.id.watchNowBtn)
        val play = shadowOf(d).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, play.component?.className)
        assertEquals(id, play.getStringExtra("movieId"))
        // The default is the opposite of isTv, so a missing extra fails the check.
        assertEquals(isTv, play.getBooleanExtra("isTv", !isTv))
        // The default is true, so a missing extra fails; solo play must set isWatchParty to false.
        assertFalse(play.getBooleanExtra("isWatchParty", true))
        return play
    }

    @Test
    fun movieDetailsUseTitleAndRuntimeAndPlayWithoutEpisode() {
        val d = open("1001", false)
        val data = server("/api/movie/1001")
        assertEquals(data.getString("title"), d.text(R.id.movieTitle))
        assertEquals("⏳ ${data.getInt("runtime")} min", d.text(R.id.movieRuntime))
        assertEquals(View.GONE, d.findViewById<View>(R.id.tvControls).visibility)
        val play = watchNow(d, "1001", false)
        // Movies carry neither a season nor an episode extra.
        assertFalse(play.hasExtra("season") || play.hasExtra("episode"))
    }

    @Test
    fun trailerButtonPlaysTheFirstYouTubeTrailer() {
        // The expected key belongs to the first video whose type is Trailer and whose site is
        // YouTube.
        val key = videos(1001).first { it.getString("type") == "Trailer" && it.getString("site") == "YouTube" }.getString("key")
        val d = open("1001", false)
        d.tap(R.id.trailerBtn)
        val toTrailer = shadowOf(d).nextStartedActivity
        assertEquals(TrailerActivity::class.java.name, toTrailer.component?.className)
        assertEquals(key, toTrailer.getStringExtra("trailerKey"))

        val trailer = Robolectric.buildActivity(TrailerActivity::class.java, toTrailer).setup().get()
        val url = shadowOf(trailer.findViewById<WebView>(R.id.trailerWebView)).lastLoadedUrl
        // Checked by prefix, since query parameters follow the key.
        assertTrue(url, url.startsWith("https://www.youtube.com/embed/$key"))
        trailer.findViewById<View>(R.id.backBtn).performClick()
        assertTrue(trailer.isFinishing)
    }

    @Test
    fun titleWithoutTrailerToastsInstead() {
        // Guards the data: this title lists no trailer.
        assertTrue(videos(1020).none { it.getString("type") == "Trailer" })
        val d = open("1020", false)
        d.tap(R.id.trailerBtn)
        assertEquals("Trailer not available", ShadowToast.getTextOfLatestToast())
        // No activity was started.
        assertNull(shadowOf(d).nextStartedActivity)
    }

    @Test
    fun signedOutStarKeepsALocalWatchlist() {
        Stub.ensureRunning()
        fun watchlist() = Robolectric.buildActivity(WatchlistActivity::class.java).setup().get()
        // The empty message is visible before anything is starred.
        assertEquals(View.VISIBLE, watchlist().findViewById<View>(R.id.emptyMsg).visibility)

        val d = open("2002", true)
        val name = d.text(R.id.movieTitle)
        d.tap(R.id.favBtn)
        // Signed out, the star writes only to prefs: the id set, plus a JSON summary under movie_
        // followed by the id.
        assertEquals(setOf("2002"), prefs.getStringSet("watchlist_ids", null))
        val summary = JSONObject(prefs.getString("movie_2002", null)!!)
        assertEquals(name, summary.getString("title"))
        // The summary keeps isTv, which Movie.fromJson reads, so the watchlist card shows TV.
        assertTrue(summary.getBoolean("isTv"))
        assertEquals(android.R.drawable.btn_star_big_on, d.star())

        val list = watchlist()
        assertEquals(View.GONE, list.findViewById<View>(R.id.emptyMsg).visibility)
        assertEquals(listOf(name), list.titles(R.id.watchlistRecycler))
        val card = list.boundItems(R.id.watchlistRecycler)[0]
        assertEquals("TV", card.findViewById<TextView>(R.id.movieType).text.toString())
        // Tapping the card reopens Details with the stored id and the TV flag.
        card.performClick()
        val toDetails = shadowOf(list).nextStartedActivity
        assertEquals("2002", toDetails.getStringExtra("movieId"))
        assertTrue(toDetails.getBooleanExtra("isTv", false))

        // Reopened, Details reads the star from app_prefs; a second tap takes the title out again.
        val again = open("2002", true)
        assertEquals(android.R.drawable.btn_star_big_on, again.star())
        again.tap(R.id.favBtn)
        // Unstarring leaves an empty set rather than removing the key, and deletes the summary.
        assertEquals(emptySet<String>(), prefs.getStringSet("watchlist_ids", null))
        assertNull(prefs.getString("movie_2002", null))
        assertEquals(android.R.drawable.btn_star_big_off, again.star())
        assertEquals(View.VISIBLE, watchlist().findViewById<View>(R.id.emptyMsg).visibility)
    }
}
