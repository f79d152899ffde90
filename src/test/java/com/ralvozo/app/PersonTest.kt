/*
 * Opens PersonActivity with a personId and a placeholder name, then checks the page against the
 * people and titles in the Stub catalogue. The credits helper rebuilds the expected list from the
 * catalogue: titles whose cast includes the person and that have a poster, most popular first. The
 * page's credit rows must match that list in order. The tests also cover hidden fields for null
 * values, backdrop choice, the Movies/Series/All filters and the screen closing when no id is
 * given.
 */
package com.ralvozo.app

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.target.DrawableImageViewTarget
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PersonTest {
    private fun open(personId: String): PersonActivity {
        Stub.ensureRunning()
        val intent = Intent(RuntimeEnvironment.getApplication(), PersonActivity::class.java)
            .putExtra("personId", personId).putExtra("personName", "Cached name")
        return Robolectric.buildActivity(PersonActivity::class.java, intent).setup().get()
    }

    @Test
    fun personPageShowsRecordBioAndCreditsByPopularity() {
        val person = (0 until Stub.catalog.getJSONArray("people").length())
            .map { Stub.catalog.getJSONArray("people").getJSONObject(it) }.first { it.getInt("id") == 5001 }
        val page = open("5001")
        waitUntil("the person page") { page.findViewById<View>(R.id.contentScroll).visibility == View.VISIBLE }

        assertEquals(person.getString("name"), page.text(R.id.personName))
        assertEquals(person.getString("known_for_department"), page.text(R.id.personDepartment))
        // The birth and place lines carry fixed prefixes in front of the raw values.
        assertEquals("🎂 Born: ${person.getString("birthday")}", page.text(R.id.personBirth))
        assertEquals("📍 ${person.getString("place_of_birth")}", page.text(R.id.personPlace))
        val bio = page.findViewById<TextView>(R.id.personBio)
        assertEquals(person.getString("biography"), bio.text.toString())
        page.findViewById<View>(R.id.bioExpandBtn).performClick()
        // The expand button toggles the bio between 4 lines and unlimited, flipping its label each
        // time.
        assertEquals("Read less" to Int.MAX_VALUE, page.text(R.id.bioExpandBtn) to bio.maxLines)
        page.findViewById<View>(R.id.bioExpandBtn).performClick()
        assertEquals("Read more" to 4, page.text(R.id.bioExpandBtn) to bio.maxLines)

        val credits = credits(5001)
        assertEquals(credits.map(Stub::name), page.shown())
        // The badge counts every credit shown.
        assertEquals("${credits.size} Works", page.text(R.id.personCreditsBadge))
    }

    @Test
    fun nullFieldsAndNullImagePathsCountAsMissing() {
        // Person 5013 has JSON null birthday, place, biography and photo; one credit a null poster, the
        // most popular one a null backdrop.
        val page = open("5013")
        waitUntil("the person page") { page.findViewById<View>(R.id.contentScroll).visibility == View.VISIBLE }
        // Missing fields hide their views. The resource entry name is used as the failure message.
        for (id in listOf(R.id.personBirth, R.id.personPlace, R.id.bioSection))
            assertEquals(page.resources.getResourceEntryName(id), View.GONE, page.findViewById<View>(id).visibility)
        // A null photo path leaves the ImageView without any drawable.
        assertNull(page.findViewById<ImageView>(R.id.personPhoto).drawable)

        val credits = credits(5013)
        // Confirms a credit with a null poster exists and is excluded, so the list check below
        // actually covers that case.
        assertTrue(Stub.titles.any { it.isNull("poster_path") && it !in credits && 5013 in castIds(it) })
        assertEquals(credits.map(Stub::name), page.shown())
        // The most popular credit has no backdrop, so the page's backdrop must come from the next
        // one, credits[1].
        assertTrue(credits[0].isNull("backdrop_path"))
        // Reads the Glide request attached to the backdrop view; its text names the model, which
        // is the image base plus the backdrop path.
        val backdrop = DrawableImageViewTarget(page.findViewById(R.id.personBackdrop)).request.toString()
        assertTrue(backdrop, backdrop.contains("[model=https://image.tmdb.org/t/p/original${credits[1].getString("backdrop_path")},"))
    }

    /**
     * Returns the ids of everyone in a title's cast.
     */
    private fun castIds(t: JSONObject) = t.getJSONObject("credits").getJSONArray("cast").let { c -> (0 until c.length()).map { c.getJSONObject(it).getInt("id") } }

    /** The catalogue titles that cast the person and have a poster, most popular first. */
    private fun credits(personId: Int) =
        Stub.titles.filter { personId in castIds(it) && Stub.hasPoster(it) }.sortedByDescending { it.getDouble("popularity") }

    /**
     * Returns the titles of the bound credit rows, in displayed order.
     */
    private fun PersonActivity.shown() = boundItems(R.id.creditsRecycler).map { it.text(R.id.movieTitle) }

    @Test
    fun filtersCountMoviesAndSeriesAndAMissingIdClosesThePage() {
        val page = open("5001")
        waitUntil("the person page") { page.findViewById<View>(R.id.contentScroll).visibility == View.VISIBLE }
        val all = page.boundItems(R.id.creditsRecycler).size
        // The Movies filter leaves only "Movie" rows and updates the count label.
        page.findViewById<View>(R.id.filterMovies).performClick()
        val movies = page.boundItems(R.id.creditsRecycler).map { it.findViewById<TextView>(R.id.movieType).text }
        assertTrue(movies.isNotEmpty() && movies.all { it == "Movie" })
        assertEquals("${movies.size} titles", page.text(R.id.creditsCount))
        page.findViewById<View>(R.id.filterSeries).performClick()
        val series = page.boundItems(R.id.creditsRecycler).map { it.findViewById<TextView>(R.id.movieType).text }
        assertTrue(series.isNotEmpty() && series.all { it == "TV" })
        // Movies plus series equal the full list, so every credit falls into exactly one filter.
        assertEquals(all, movies.size + series.size)
        page.findViewById<View>(R.id.filterAll).performClick()
        assertEquals("$all titles", page.text(R.id.creditsCount))

        // Only create() runs. Without a personId the screen shows a toast and finishes at once.
        val noId = Robolectric.buildActivity(PersonActivity::class.java).create().get()
        assertEquals("Artist details unavailable", ShadowToast.getTextOfLatestToast())
        assertTrue(noId.isFinishing)
    }
}
