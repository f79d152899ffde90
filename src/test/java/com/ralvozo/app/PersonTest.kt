package com.ralvozo.app

import android.content.Intent
import android.view.View
import android.widget.TextView
import org.json.JSONObject
import org.junit.Assert.assertEquals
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
        assertEquals("🎂 Born: ${person.getString("birthday")}", page.text(R.id.personBirth))
        assertEquals("📍 ${person.getString("place_of_birth")}", page.text(R.id.personPlace))
        val bio = page.findViewById<TextView>(R.id.personBio)
        assertEquals(person.getString("biography"), bio.text.toString())
        page.findViewById<View>(R.id.bioExpandBtn).performClick()
        assertEquals("Read less" to Int.MAX_VALUE, page.text(R.id.bioExpandBtn) to bio.maxLines)
        page.findViewById<View>(R.id.bioExpandBtn).performClick()
        assertEquals("Read more" to 4, page.text(R.id.bioExpandBtn) to bio.maxLines)

        // The credits are the catalogue titles that cast this person and have a poster, most popular first.
        val credits = Stub.titles.filter { t ->
            val cast = t.getJSONObject("credits").getJSONArray("cast")
            (0 until cast.length()).any { cast.getJSONObject(it).getInt("id") == 5001 } && t.optString("poster_path").isNotEmpty()
        }.sortedByDescending { it.getDouble("popularity") }
        val shown = page.boundItems(R.id.creditsRecycler).map { it.findViewById<TextView>(R.id.movieTitle).text.toString() }
        assertEquals(credits.map(Stub::name), shown)
        assertEquals("${credits.size} Works", page.text(R.id.personCreditsBadge))
    }

    @Test
    fun filtersCountMoviesAndSeriesAndAMissingIdClosesThePage() {
        val page = open("5001")
        waitUntil("the person page") { page.findViewById<View>(R.id.contentScroll).visibility == View.VISIBLE }
        val all = page.boundItems(R.id.creditsRecycler).size
        page.findViewById<View>(R.id.filterMovies).performClick()
        val movies = page.boundItems(R.id.creditsRecycler).map { it.findViewById<TextView>(R.id.movieType).text }
        assertTrue(movies.isNotEmpty() && movies.all { it == "Movie" })
        assertEquals("${movies.size} titles", page.text(R.id.creditsCount))
        page.findViewById<View>(R.id.filterSeries).performClick()
        val series = page.boundItems(R.id.creditsRecycler).map { it.findViewById<TextView>(R.id.movieType).text }
        assertTrue(series.isNotEmpty() && series.all { it == "TV" })
        assertEquals(all, movies.size + series.size)
        page.findViewById<View>(R.id.filterAll).performClick()
        assertEquals("$all titles", page.text(R.id.creditsCount))

        val noId = Robolectric.buildActivity(PersonActivity::class.java).create().get()
        assertEquals("Artist details unavailable", ShadowToast.getTextOfLatestToast())
        assertTrue(noId.isFinishing)
    }
}
