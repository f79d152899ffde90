/*
 * Tests the CategoryActivity and SearchActivity grids against the stub catalogue and ApiService's
 * lists. Expected titles are worked out here from Stub.titles: filter them, sort by popularity
 * descending, take a 20-title page, then drop poster-less entries, which the screens are expected
 * to hide. reload records the adapter before an action and waits for a different instance. That is
 * how each page, filter or chip change is detected. The search part advances the main looper by
 * hand to check the 500 ms typing delay.
 */
package com.ralvozo.app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    private fun Activity.titles(id: Int) = boundItems(id).map { it.findViewById<TextView>(R.id.movieTitle).text.toString() }
    /**
     * The expected list for an ApiService response: same order, with poster-less entries removed.
     */
    private fun withPoster(a: JSONArray) =
        (0 until a.length()).map { a.getJSONObject(it) }.filter(Stub::hasPoster).map(Stub::name)

    /** Every load replaces the grid's adapter: runs action and waits for the next one. */
    private fun Activity.reload(gridId: Int, action: () -> Unit) {
        val grid = findViewById<RecyclerView>(gridId)
        val before = grid.adapter
        action()
        // Needs a new adapter instance; an action that rebinds the same adapter would leave this
        // wait unmet.
        waitUntil("grid reload") { grid.adapter != null && grid.adapter !== before }
    }

    /** The catalogue's titles matching pick, by popularity, one page of 20. */
    private fun catalogPage(page: Int, pick: (JSONObject) -> Boolean): List<JSONObject> {
        // Page 2 skips the 20 most popular matches and takes the next 20; a page past the end is
        // empty.
        return Stub.titles.filter(pick)
            .sortedByDescending { it.getDouble("popularity") }.drop(20 * (page - 1)).take(20)
    }
    private fun shown(list: List<JSONObject>) = list.filter(Stub::hasPoster).map(Stub::name)
    /**
     * Returns a predicate that is true when the title's genre_ids contains id.
     */
    private fun genre(id: Int) = { t: JSONObject -> t.getJSONArray("genre_ids").let { g -> (0 until g.length()).any { g.getInt(it) == id } } }

    @Test
    fun categoriesSwitchGenrePageAndOpenDetails() {
        Stub.ensureRunning()
        val cat = Robolectric.buildActivity(CategoryActivity::class.java).setup().get()
        // The first page counts as loaded once the grid has any adapter.
        waitUntil("first category page") { cat.findViewById<RecyclerView>(R.id.categoryRecycler).adapter != null }
        val prev = cat.findViewById<View>(R.id.prevPageBtn)
        val action = catalogPage(1, genre(28))
        // Guards the data: without a poster-less title in this page, the poster filter would go
        // unchecked.
        assertTrue("catalogue has a poster-less Action title", action.any { !Stub.hasPoster(it) })
        assertEquals("Action", cat.text(R.id.categoryTitle))
        assertEquals(shown(action), cat.titles(R.id.categoryRecycler))
        // Page 1 hides the previous-page button.
        assertEquals(View.GONE, prev.visibility)

        cat.reload(R.id.categoryRecycler) { cat.findViewById<View>(R.id.nextPageBtn).performClick() }
        assertEquals("Page 2", cat.text(R.id.pageNumberText))
        assertEquals(View.VISIBLE, prev.visibility)
        assertEquals(shown(catalogPage(2, genre(28))), cat.titles(R.id.categoryRecycler))
        cat.reload(R.id.categoryRecycler) { prev.performClick() }
        assertEquals("Page 1", cat.text(R.id.pageNumberText))
        assertEquals(View.GONE, prev.visibility)
        assertEquals(shown(action), cat.titles(R.id.categoryRecycler))
        // Prev on page 1 is hidden but still clickable; the page stays at 1 and no reload is
        // awaited.
        prev.performClick()
        assertEquals("Page 1", cat.text(R.id.pageNumberText))

        // A chip switch starts again from page 1.
        cat.reload(R.id.categoryRecycler) { cat.findViewById<View>(R.id.nextPageBtn).performClick() }
        val chips = cat.findViewById<LinearLayout>(R.id.chipContainer)
        fun chip(label: String) = (0 until chips.childCount).map { chips.getChildAt(it) as TextView }.first { it.text == label }
        cat.reload(R.id.categoryRecycler) { chip("Anime").performClick() }
        assertEquals("Anime", cat.text(R.id.categoryTitle))
        assertEquals("Page 1", cat.text(R.id.pageNumberText))
        // Anime is matched by a non-null anilist_id, not by a genre.
        assertEquals(shown(catalogPage(1) { !it.isNull("anilist_id") }), cat.titles(R.id.categoryRecycler))

        cat.reload(R.id.categoryRecycler) { chip("TV Series").performClick() }
        val series = catalogPage(1) { it.getString("media_type") == "tv" }
        assertTrue("catalogue has a poster-less series", series.any { !Stub.hasPoster(it) })
        assertEquals(shown(series), cat.titles(R.id.categoryRecycler))
        // The first bound card is the first series with a poster, since poster-less ones are not
        // shown.
        cat.boundItems(R.id.categoryRecycler)[0].performClick()
        val details = shadowOf(cat).nextStartedActivity
        assertEquals(DetailsActivity::class.java.name, details.component?.className)
        assertEquals(series.first(Stub::hasPoster).getInt("id").toString(), details.getStringExtra("movieId"))
        assertTrue(details.getBooleanExtra("isTv", false))
    }

    @Test
    fun discoverFiltersPageAndSearchAfterTyping() {
        Stub.ensureRunning()
        val api = ApiService()
        val s = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val grid = s.findViewById<RecyclerView>(R.id.searchRecycler)
        val prev = s.findViewById<View>(R.id.prevPageBtn)
        val next = s.findViewById<View>(R.id.nextPageBtn)
        waitUntil("trending") { grid.adapter != null }
        // Page 1 of the day's trending list is the default grid.
        assertEquals(withPoster(runBlocking { api.getTrending("day", 1) }.getJSONArray("results")), s.titles(R.id.searchRecycler))

        s.reload(R.id.searchRecycler) { s.findViewById<View>(R.id.filterPopular).performClick() }
        assertEquals(withPoster(runBlocking { api.getPopular(1) }.getJSONArray("results")), s.titles(R.id.searchRecycler))
        s.reload(R.id.searchRecycler) { next.performClick() }
        assertEquals("Page 2", s.text(R.id.pageNumberText))
        assertEquals(withPoster(runBlocking { api.getPopular(2) }.getJSONArray("results")), s.titles(R.id.searchRecycler))

        s.reload(R.id.searchRecycler) { s.findViewById<View>(R.id.filterTopRated).performClick() }
        // A filter change goes back to page 1 and hides prev.
        assertEquals("Page 1", s.text(R.id.pageNumberText))
        assertEquals(View.GONE, prev.visibility)
        assertEquals(withPoster(runBlocking { api.getTopRated(1) }.getJSONArray("results")), s.titles(R.id.searchRecycler))
        s.reload(R.id.searchRecycler) { next.performClick() }
        s.reload(R.id.searchRecycler) { next.performClick() }
        // Two taps on next from page 1 reach page 3.
        assertEquals(withPoster(runBlocking { api.getTopRated(3) }.getJSONArray("results")), s.titles(R.id.searchRecycler))
        s.reload(R.id.searchRecycler) { prev.performClick() }
        assertEquals("Page 2", s.text(R.id.pageNumberText))
        assertEquals(withPoster(runBlocking { api.getTopRated(2) }.getJSONArray("results")), s.titles(R.id.searchRecycler))

        // Typing searches only once the text has stood for 500 ms.
        val looper = shadowOf(Looper.getMainLooper())
        val input = s.findViewById<EditText>(R.id.searchInput)
        val before = grid.adapter
        input.setText("the")
        // 499 ms of looper time plus 300 ms of real time must not start the search, so only looper
        // time counts toward the delay.
        looper.idleFor(Duration.ofMillis(499))
        Thread.sleep(300)
        looper.idle()
        assertSame(before, grid.adapter)
        // The last millisecond reaches 500 ms, and the search runs.
        s.reload(R.id.searchRecycler) { looper.idleFor(Duration.ofMillis(1)) }
        assertEquals("Page 1", s.text(R.id.pageNumberText))
        // Searching hides the discover hero.
        assertEquals(View.GONE, s.findViewById<View>(R.id.discoverHero).visibility)
        // The expected result is a case-insensitive substring match on the name over the whole
        // catalogue, as the first page by popularity.
        assertEquals(shown(catalogPage(1) { Stub.name(it).lowercase().contains("the") }), s.titles(R.id.searchRecycler))

        // Clearing the text returns to trending after the same delay and shows the hero again.
        s.reload(R.id.searchRecycler) { input.setText(""); looper.idleFor(Duration.ofMillis(500)) }
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.discoverHero).visibility)
        assertEquals(withPoster(runBlocking { api.getTrending("day", 1) }.getJSONArray("results")), s.titles(R.id.searchRecycler))
    }
}
