/*
 * Exercises the details screen's favourite, watch-later and rating controls and the profile's
 * ratings and history lists against server state. Each test creates a brand-new member whose lists
 * start empty, so no test sees another's data. Taps happen on the real activities, then the test
 * polls the server through ApiService until the change shows up, and only then compares icons.
 * Icons are compared by the platform drawable resource they were built from, via the D alias.
 */
package com.ralvozo.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import android.R.drawable as D

/** Jobs 9-11: favourites and watch later, ratings, watch history, each on a fresh user's server lists. */
@RunWith(RobolectricTestRunner::class)
class ListsTest {
    /**
     * A single ApiService serves both the admin setup and the server reads, and is always called
     * inside runBlocking.
     */
    private val api = ApiService()

    /** A new member made through the admin API and signed in through AuthActivity; returns the token. */
    private fun freshSignIn(): String {
        Stub.ensureRunning()
        // nanoTime makes each address unique, so creating the account never collides with an
        // earlier run.
        val email = "lists${System.nanoTime()}@example.com"
        // An admin token creates a plain "user" account with a fixed password. Signing in through
        // the form then leaves that account's token in prefs.
        runBlocking { api.createAdminUser(api.login(Stub.ADMIN_EMAIL, Stub.ADMIN_PASSWORD).getString("token"), "Lister", email, "secret1", "user") }
        signIn(email, "secret1")
        return prefs.getString("token", null)!!
    }

    private fun details(id: Int, isTv: Boolean = false): DetailsActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailsActivity::class.java).putExtra("movieId", "$id").putExtra("isTv", isTv)
        // The test waits until the content view is visible, so taps land on a fully loaded screen.
        return Robolectric.buildActivity(DetailsActivity::class.java, intent).setup().get()
            .also { d -> waitUntil("details of $id") { d.findViewById<View>(R.id.content).visibility == View.VISIBLE } }
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, so the tests compare
     * resource ids rather than pixels.
     */
    private fun Activity.icon(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Returns the mediaIds of one named server list in the server's order, for example ["2001",
     * "1001"].
     */
    private fun ids(token: String, list: String) = runBlocking { api.getUserLists(token) }.getJSONArray(list)
        .let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("mediaId") } }
    /**
     * Returns the first rating stored for the id, or null when there is none, so a removed rating
     * reads as null.
     */
    private fun rating(token: String, id: String) = runBlocking { api.getRatings(token) }
        .let { a -> (0 until a.length()).map { a.getJSONObject(it) }.firstOrNull { it.getString("mediaId") == id }?.getInt("rating") }
    private fun title(id: Int) = Stub.name(Stub.title(id))
    /**
     * Taps the first item of the latest dialog whose label starts with the given text.
     */
    private fun pick(label: String) = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).run { clickOnItem(items.indexOfFirst { it.startsWith(label) }) }

    @Test
    fun starAndClockToggleServerListsAndShowOnReopen() {
        val token = freshSignIn()
        val d = details(1001)
        // Both taps happen before a single wait for the server, and icons are checked only after
        // the server confirms.
        d.click(R.id.favBtn)
        d.click(R.id.watchLaterBtn)
        waitUntil("1001 in both server lists") { "1001" in ids(token, "favorites") && "1001" in ids(token, "watchLater") }
        // Saved shows the big star on and the agenda icon. Unsaved shows the star off and the
        // recent-history icon.
        assertEquals(D.btn_star_big_on, d.icon(R.id.favBtn))
        assertEquals(D.ic_menu_agenda, d.icon(R.id.watchLaterBtn))

        val again = details(1001)
        waitUntil("saved state on reopen") { again.icon(R.id.favBtn) == D.btn_star_big_on && again.icon(R.id.watchLaterBtn) == D.ic_menu_agenda }
        again.click(R.id.favBtn)
        again.click(R.id.watchLaterBtn)
        waitUntil("1001 out of both server lists") { "1001" !in ids(token, "favorites") && "1001" !in ids(token, "watchLater") }
        assertEquals(D.btn_star_big_off, again.icon(R.id.favBtn))
        assertEquals(D.ic_menu_recent_history, again.icon(R.id.watchLaterBtn))
    }

    @Test
    fun iconsFollowTheServersReplyNotTheTap() {
        val token = freshSignIn()
        // Seeded on the server before the screen opens, so the screen must show it as already
        // saved.
        runBlocking { api.toggleList(token, "watchLater", "1002", "", "", "movie") }
        val d = details(1002)
        waitUntil("saved watch later shown") { d.icon(R.id.watchLaterBtn) == D.ic_menu_agenda }
        // Changed elsewhere while the screen is open: favourite added, watch later removed.
        runBlocking {
            api.toggleList(token, "favorites", "1002", "", "", "movie")
            api.toggleList(token, "watchLater", "1002", "", "", "movie")
        }
        d.click(R.id.favBtn) // looks like "add", the server answers "Removed"
        d.click(R.id.watchLaterBtn) // looks like "remove", the server answers "Added"
        // The expected icons are the opposite of what each tap would imply on its own, which
        // proves the icons are taken from the replies.
        waitUntil("icons follow the replies") { d.icon(R.id.favBtn) == D.btn_star_big_off && d.icon(R.id.watchLaterBtn) == D.ic_menu_agenda }
        assertFalse("1002" in ids(token, "favorites"))
        assertTrue("1002" in ids(token, "watchLater"))
    }

    @Test
    fun ratingSavedShownOnReopenAndRemoved() {
        val token = freshSignIn()
        val d = details(1003)
        d.click(R.id.rateBtn)
        // Chooses the 8-star item from the rating dialog.
        pick("⭐ 8 ")
        waitUntil("rating 8 on the server") { rating(token, "1003") == 8 }

        val again = details(1003)
        // A fresh screen loads the saved rating from the server and shows the filled star.
        waitUntil("star on for the saved rating") { again.icon(R.id.rateBtn) == D.star_on }
        again.click(R.id.rateBtn)
        pick("❌ Remove Rating")
        waitUntil("rating removed on the server") { rating(token, "1003") == null }
        assertEquals(D.star_off, again.icon(R.id.rateBtn))
    }

    @Test
    fun profileRemoveButtonRemovesRatingAndListFollows() {
        val token = freshSignIn()
        runBlocking {
            // Two ratings are seeded through the API, so the profile should list both.
            api.rateMedia(token, "1001", "movie", "", "", 7)
            api.rateMedia(token, "1002", "movie", "", "", 6)
        }
        val p = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        val ratings = p.findViewById<RecyclerView>(R.id.ratingsRecycler)
        waitUntil("two ratings listed") { ratings.adapter!!.itemCount == 2 }
        // The row is found by title rather than by position, since the list order is not part of
        // the check.
        val item = ratings.boundItems().first { it.findViewById<TextView>(R.id.ratingTitle).text == title(1001) }
        item.findViewById<View>(R.id.ratingRemoveBtn).performClick()

        waitUntil("list follows the removal") { ratings.adapter!!.itemCount == 1 }
        assertEquals(null, rating(token, "1001"))
        assertEquals(listOf(title(1002)), ratings.boundItems().map { it.findViewById<TextView>(R.id.ratingTitle).text.toString() })
        // The ratings stat counter drops to 1 together with the list.
        assertEquals("1", p.findViewById<TextView>(R.id.statRatingsCount).text.toString())
    }

    @Test
    fun openingDetailsRecordsHistoryFirstAndProfileShowsIt() {
        val token = freshSignIn()
        // History already holds 1001. Merely opening details for TV title 2001 must add it in
        // front, giving ["2001", "1001"].
        runBlocking { api.toggleList(token, "watchHistory", "1001", "", "", "movie") }
        details(2001, isTv = true)
        waitUntil("2001 recorded first") { ids(token, "watchHistory") == listOf("2001", "1001") }

        val p = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        waitUntil("history row") { p.findViewById<RecyclerView>(R.id.historyRecycler).adapter?.itemCount == 2 }
        val first = p.boundItems(R.id.historyRecycler).first()
        assertEquals(title(2001), first.findViewById<TextView>(R.id.movieTitle).text.toString())
        // A TV entry shows the type label "TV".
        assertEquals("TV", first.findViewById<TextView>(R.id.movieType).text.toString())
    }
}
