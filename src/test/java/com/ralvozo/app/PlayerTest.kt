/*
 * Opens PlayerActivity with Watch Now Intents that carry no room, and inspects the WebView's last
 * loaded URL and last evaluated script through its shadow. heartbeat invokes the object registered
 * as AndroidBridge exactly as page script would; the saved progress and recent ids are then read
 * back from prefs. The order inside the first test matters: heartbeats come before the resume
 * checks, and the summary is saved before home opens. The other tests cover source buttons, anime
 * sub/dub lookup, the minimum playback length and the redirect when signed out.
 */
package com.ralvozo.app

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    @Test
    fun watchNowPlaysTheTitleAloneAndHeartbeatsFeedContinueWatching() {
        signIn()
        val movie = player("1001")
        assertEquals("https://111movies.net/movie/1001", movie.url())
        // Solo playback hides every room-related control.
        for (id in listOf(R.id.roomStatus, R.id.socialGroup, R.id.resyncBtn, R.id.hostControls, R.id.playbackControls))
            assertEquals(View.GONE, movie.findViewById<View>(id).visibility)
        for (id in listOf(R.id.roomIdDisplay, R.id.togglePanelBtn))
            // These two views are hidden through their parent containers.
            assertEquals(View.GONE, (movie.findViewById<View>(id).parent as View).visibility)

        // A playing heartbeat at 42.5 s is stored as the float progress_1001.
        movie.heartbeat("""{"isPlaying":true,"currentTime":42.5}""")
        assertEquals(42.5f, prefs.getFloat("progress_1001", 0f))
        // An episode heartbeat adds the title id 2001, not the episode, to recent_ids.
        player("2001", "1", "2").heartbeat("""{"isPlaying":true,"currentTime":61}""")
        assertEquals(setOf("1001", "2001"), prefs.getStringSet("recent_ids", null))
        // Reopened, a title resumes where it was left; each episode keeps its own position.
        assertEquals(listOf("42.5", "61.0", "0.0"), listOf(player("1001"), player("2001", "1", "2"), player("2001", "1", "3")).map { it.resumeAt() })

        // Only recent ids whose summary is saved (here 1001, as the local watchlist stores it) are listed.
        val t = Stub.title(1001)
        // The summary uses the shape the screen reads for Continue Watching cards.
        val summary = JSONObject().put("id", "1001").put("title", t.getString("title"))
            .put("poster_path", t.getString("poster_path")).put("vote_average", t.getDouble("vote_average")).put("isTv", false)
        prefs.edit().putString("movie_1001", summary.toString()).apply()
        // Home opens without an Intent, since prefs already hold the session.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("home sections") { home.findViewById<RecyclerView>(R.id.sectionsRecycler).adapter != null }
        val first = home.boundItems(R.id.sectionsRecycler).first()
        assertEquals("Continue Watching", first.findViewById<TextView>(R.id.sectionTitle).text.toString())
        val cards = first.findViewById<RecyclerView>(R.id.sectionRecycler).boundItems()
        assertEquals(listOf(t.getString("title")), cards.map { it.findViewById<TextView>(R.id.movieTitle).text.toString() })
    }

    @Test
    fun eachSourceButtonLoadsItsUrlForAMovieAndAnEpisode() {
        signIn()
        // Ordered so that every tap changes the page; without an anime id Sub and Dub fall back to Vidnest.
        val sources = listOf(
            R.id.srcVidnestSub to "https://vidnest.fun/", R.id.srcVidSrc to "https://vidsrc.me/embed/",
            R.id.srcVidnestDub to "https://vidnest.fun/", R.id.srcVidSrcSh to "https://vidsrc.sh/embed/",
            R.id.srcVidnest to "https://vidnest.fun/", R.id.srcVidSrcApi to "https://vidsrc.to/embed/",
            R.id.srcVidCore to "https://vidcore.io/", R.id.srcYapGrid to "https://yapgrid.com/embed/",
            R.id.srcVidFast to "https://vidfast.vc/", R.id.srcEmbedMaster to "https://embedmaster.link/",
            R.id.src111 to "https://111movies.net/",
        )
        // The same taps run for a movie path and an episode path. For example, title 2003, season
        // 1, episode 4 appends "tv/2003/1/4" to each base.
        for ((activity, path) in listOf(player("1001") to "movie/1001", player("2003", "1", "4") to "tv/2003/1/4")) {
            assertEquals("https://111movies.net/$path", activity.url())
            for ((button, base) in sources) {
                activity.findViewById<View>(button).performClick()
                // The button's resource name is used as the failure message.
                assertEquals("button ${activity.resources.getResourceEntryName(button)}", base + path, activity.url())
            }
        }
    }

    @Test
    fun animatedTitlesPlaySubAndDubThroughTheAnimeLookup() {
        signIn()
        val plain = player("1001")
        val animeMovie = player("1024")
        // Anime titles carry an anilist_id in the catalogue. The movie expects episode 1, and the
        // show expects its episode 3.
        val animeShow = player("2008", "2", "3") // looked up as "<name> Season 2"
        for ((activity, expected) in listOf(animeMovie to "${Stub.title(1024).getInt("anilist_id")}/1", animeShow to "${Stub.title(2008).getInt("anilist_id")}/3")) {
            // The lookup finishes asynchronously, so the test waits until Sub and Dub appear and
            // plain Vidnest is hidden.
            waitUntil("sub/dub buttons") { activity.findViewById<View>(R.id.srcVidnestSub).visibility == View.VISIBLE }
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.srcVidnestDub).visibility)
            assertEquals(View.GONE, activity.findViewById<View>(R.id.srcVidnest).visibility)
            activity.findViewById<View>(R.id.srcVidnestSub).performClick()
            assertEquals("https://vidnest.fun/anime/$expected/sub", activity.url())
            activity.findViewById<View>(R.id.srcVidnestDub).performClick()
            assertEquals("https://vidnest.fun/anime/$expected/dub", activity.url())
        }
        // The plain title's details came back long before the anime lookups finished.
        assertEquals(View.VISIBLE, plain.findViewById<View>(R.id.srcVidnest).visibility)
        assertEquals(View.GONE, plain.findViewById<View>(R.id.srcVidnestSub).visibility)
    }

    @Test
    fun shortPlaybackIsNotSavedAndSignedOutGoesToSignIn() {
        signIn()
        // A 9.5 s heartbeat saves neither progress nor a recent id.
        player("1002").heartbeat("""{"isPlaying":true,"currentTime":9.5}""")
        assertFalse(prefs.contains("progress_1002"))
        assertFalse(prefs.contains("recent_ids"))

        // Clearing prefs signs the user out. create() alone then redirects to AuthActivity,
        // finishes and shows a toast.
        prefs.edit().clear().apply()
        val gate = Robolectric.buildActivity(PlayerActivity::class.java, watchNow("1001")).create().get()
        assertEquals(AuthActivity::class.java.name, shadowOf(gate).nextStartedActivity.component?.className)
        assertTrue(gate.isFinishing)
        assertEquals("Please sign in to access Watch Party", ShadowToast.getTextOfLatestToast())
    }

    /** The Intent DetailsActivity.startPlayer builds for Watch Now. */
    private fun watchNow(id: String, season: String? = null, episode: String? = null) =
        Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java).apply {
            putExtra("movieId", id)
            // isTv is derived from whether a season is given.
            putExtra("isTv", season != null)
            putExtra("isWatchParty", false)
            // The episode is only added together with a season.
            if (season != null) { putExtra("season", season); putExtra("episode", episode) }
        }

    private fun player(id: String, season: String? = null, episode: String? = null): PlayerActivity =
        Robolectric.buildActivity(PlayerActivity::class.java, watchNow(id, season, episode)).setup().get()

    private fun PlayerActivity.url() = shadowOf(findViewById<WebView>(R.id.playerWebView)).lastLoadedUrl

    /** The position the script injected once the page has loaded seeks to. */
    private fun PlayerActivity.resumeAt(): String? {
        val web = shadowOf(findViewById<WebView>(R.id.playerWebView))
        // onPageFinished is called by hand to make the activity inject its resume script. The
        // regex pulls the seek position out of it, or returns null when there is no match.
        web.webViewClient.onPageFinished(findViewById(R.id.playerWebView), web.lastLoadedUrl)
        return Regex("!resumed && ([0-9.]+) > 0").find(web.lastEvaluatedJavascript)?.groupValues?.get(1)
    }

    /** What the page's script does: AndroidBridge.onHeartbeat(json). */
    private fun PlayerActivity.heartbeat(json: String) {
        val bridge = shadowOf(findViewById<WebView>(R.id.playerWebView)).getJavascriptInterface("AndroidBridge")
        // Looks up onHeartbeat by name on the registered object's class and invokes it with the
        // JSON string.
        bridge.javaClass.getMethod("onHeartbeat", String::class.java).apply { isAccessible = true }.invoke(bridge, json)
    }

}
