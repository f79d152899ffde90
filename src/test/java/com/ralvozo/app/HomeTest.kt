/*
 * Drives the home screen under Robolectric after a real sign-in through the form, and checks it
 * against replies fetched directly through ApiService. openHome pops the Intent the sign-in screen
 * started, launches MainActivity with it and waits until the sections list has an adapter, which
 * the tests treat as loaded. Nearly every test starts there. The tests then compare the hero, the
 * section order and each row's titles, check the admin badge and the See all routing, and feed
 * ACTION_VIEW links to MainActivity to see which of them start PlayerActivity.
 */
package com.ralvozo.app

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /** Signs in through the form and opens the home screen from the Intent AuthActivity starts. */
    private fun openHome(email: String = Stub.MEMBER_EMAIL, password: String = Stub.MEMBER_PASSWORD): MainActivity {
        // nextStartedActivity removes the Intent from the started queue, so launching MainActivity
        // with it gives the screen the same extras that sign-in passed.
        val toHome = shadowOf(signIn(email, password)).nextStartedActivity
        val home = Robolectric.buildActivity(MainActivity::class.java, toHome).setup().get()
        waitUntil("home sections") { home.findViewById<RecyclerView>(R.id.sectionsRecycler).adapter != null }
        return home
    }

    /**
     * Each section item holds its own nested RecyclerView of cards; this reads the titles of the
     * cards bound in that row.
     */
    private fun View.rowTitles() = findViewById<RecyclerView>(R.id.sectionRecycler).boundItems().map { it.text(R.id.movieTitle) }
    private fun names(a: JSONArray) = (0 until a.length()).map { Stub.name(a.getJSONObject(it)) }

    @Test
    fun homeShowsHeroAndSectionsInOrder() {
        // Continue Watching: a recent id with its saved summary, and one without (skipped).
        val saved = Stub.title(1003)
        // Prefs are seeded before home opens. Id 1003 has a saved summary and 1005 has none, so
        // Continue Watching should list one card. commit writes synchronously, so the values are
        // in place before the activity reads them.
        prefs.edit().putStringSet("recent_ids", setOf("1003", "1005"))
            .putString("movie_1003", JSONObject().put("id", "1003").put("title", saved.getString("title"))
                .put("poster_path", saved.getString("poster_path")).put("isTv", false).toString())
            .commit()
        val home = openHome()
        // Recommendations are fetched with the token sign-in stored, the same way the screen
        // fetches them.
        val token = prefs.getString("token", null)!!
        val server = runBlocking { ApiService().getHomeData() }
        val recs = runBlocking { ApiService().getRecommendations(token) }.getJSONArray("recommendations")
        // A non-empty list makes the recommended-row comparison below check real titles rather
        // than two empty lists.
        assertTrue(recs.length() > 0)

        val hero = server.getJSONObject("heroMovie")
        // optString returns an empty string for a missing key, so an entry without a title falls
        // back to its name.
        assertEquals(hero.optString("title").ifEmpty { hero.optString("name") }, home.findViewById<TextView>(R.id.heroTitle).text.toString())
        assertEquals(hero.getString("overview"), home.findViewById<TextView>(R.id.heroOverview).text.toString())

        val sections = home.boundItems(R.id.sectionsRecycler)
        val serverSections = server.getJSONArray("sections")
        val serverTitles = (0 until serverSections.length()).map { serverSections.getJSONObject(it).getString("title") }
        // The two client-built sections come first, then the server's sections in server order.
        // For example, server sections A and B give Continue Watching, Recommended, A, B, hence
        // the i + 2 offset below.
        assertEquals(listOf("Continue Watching", "⭐ Recommended for You") + serverTitles, sections.map { it.text(R.id.sectionTitle) })
        assertEquals(listOf(saved.getString("title")), sections[0].rowTitles())
        assertEquals(names(recs), sections[1].rowTitles())
        for (i in serverTitles.indices) {
            assertEquals(names(serverSections.getJSONObject(i).getJSONArray("results")), sections[i + 2].rowTitles())
        }
        // The default member account is not an admin, so the badge stays hidden.
        assertEquals(View.GONE, home.findViewById<View>(R.id.adminBadgeBtn).visibility)
    }

    @Test
    fun adminBadgeShowsForAdminsAndOpensTheAdminPanel() {
        val home = openHome(Stub.ADMIN_EMAIL, Stub.ADMIN_PASSWORD)
        val badge = home.findViewById<View>(R.id.adminBadgeBtn)
        assertEquals(View.VISIBLE, badge.visibility)
        badge.performClick()
        assertEquals(AdminActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
    }

    @Test
    fun seeAllOpensCategoryForGenresAndSearchForRankedSections() {
        val home = openHome()
        val sections = home.boundItems(R.id.sectionsRecycler)
        // Matches with contains, so a label also finds a title carrying extra text. It clicks that
        // section's See all and returns the Intent that was started.
        fun seeAll(label: String): Intent {
            sections.first { it.text(R.id.sectionTitle).contains(label) }.findViewById<View>(R.id.seeAllBtn).performClick()
            return shadowOf(home).nextStartedActivity
        }
        val genres = Stub.catalog.getJSONArray("genres")
        // The expected categoryId is looked up in the catalogue by genre name, so the check
        // follows the data rather than a fixed number.
        val action = (0 until genres.length()).map { genres.getJSONObject(it) }.first { it.getString("name") == "Action" }
        val category = seeAll("Action")
        assertEquals(CategoryActivity::class.java.name, category.component?.className)
        assertEquals(action.getInt("id").toString(), category.getStringExtra("categoryId"))
        assertEquals("Action", category.getStringExtra("categoryName"))

        // Ranked sections go to search rather than to a category, with the section label passed as
        // initialFilter.
        for (filter in listOf("Trending", "Popular", "Top Rated")) {
            val search = seeAll(filter)
            assertEquals(SearchActivity::class.java.name, search.component?.className)
            assertEquals(filter, search.getStringExtra("initialFilter"))
        }
    }

    @Test
    fun deepLinkFormsOpenThePlayerAndIncompleteLinksAreIgnored() {
        // Pops the Intent that sign-in started, so the next Intent read from the shared started
        // queue belongs to the deep link.
        shadowOf(signIn()).nextStartedActivity
        fun open(link: String, rotate: Boolean = false): Intent? {
            // Only create() runs, so onCreate alone must handle the link.
            val main = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).create()
            val started = shadowOf(main.get()).nextStartedActivity
            // Re-created, e.g. on rotation, the screen doesn't open the link a second time.
            if (rotate) assertNull(shadowOf(main.recreate().get()).nextStartedActivity)
            return started
        }
        // Query form with movie, room, s and e. A season being present is what makes isTv true
        // below.
        val query = open("https://watchparty.example/watch-party?movie=2002&room=r1&s=2&e=3", rotate = true)!!
        assertEquals(PlayerActivity::class.java.name, query.component?.className)
        assertEquals(listOf("r1", "2002", "2", "3"), listOf("roomId", "movieId", "season", "episode").map { query.getStringExtra(it) })
        assertTrue(query.getBooleanExtra("isTv", false))

        // isTv=true without s or e makes the player load season 1, episode 1. The activity is torn
        // down afterwards so its WebView does not outlive the check.
        val tv = Robolectric.buildActivity(PlayerActivity::class.java, open("https://watchparty.example/watch-party?movie=2005&room=r5&isTv=true")).setup()
        assertEquals("https://111movies.net/tv/2005/1/1", shadowOf(tv.get().findViewById<WebView>(R.id.playerWebView)).lastLoadedUrl)
        tv.pause().stop().destroy()

        // Path form: room, then movie. It carries no season or episode, and isTv stays false.
        val path = open("https://watchparty.example/watch/r2/1001")!!
        assertEquals(PlayerActivity::class.java.name, path.component?.className)
        assertEquals(listOf("r2", "1001", null, null), listOf("roomId", "movieId", "season", "episode").map { path.getStringExtra(it) })
        assertFalse(path.getBooleanExtra("isTv", true))

        // A link missing either the movie or the room starts nothing.
        assertNull(open("https://watchparty.example/watch-party?room=r3"))
        assertNull(open("https://watchparty.example/watch-party?movie=1001"))
        assertNull(open("https://watchparty.example/watch/r4"))
    }
}
