/*
 * Checks ApiService's response and HTML parsing, Movie.fromJson and AvatarHelper's choice of
 * picture, using hand-built input and no server round trips. Each test passes literal bodies or
 * JSON and reads the resulting objects field by field.
 */
package com.ralvozo.app

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ParsingTest {
    private val api = ApiService()

    @Test
    fun responsesBecomeObjectsWhateverTheBody() {
        // A JSON object body is parsed even when surrounded by whitespace.
        assertEquals(1, api.safeParseObject(" {\"a\":1} ", 200).getInt("a"))
        // A top-level array is wrapped under "items", so two elements give an items array of
        // length 2.
        assertEquals(2, api.safeParseObject("[{\"r\":1},{\"r\":2}]", 200).getJSONArray("items").length())
        // A non-JSON body becomes an object carrying the status as code and the raw text as
        // message.
        val text = api.safeParseObject("Bad Gateway", 502)
        assertEquals(502 to "Bad Gateway", text.getInt("code") to text.getString("message"))
        // Truncated JSON keeps the status as code and reports a parsing error in message.
        val broken = api.safeParseObject("{\"a\":", 200)
        assertEquals(200, broken.getInt("code"))
        assertTrue(broken.getString("message").startsWith("Response parsing error"))
        // A null body, as with a 204 reply, yields an empty object.
        assertEquals(0, api.safeParseObject(null, 204).length())
    }

    @Test
    fun publicProfilePageIsScrapedTabByTab() {
        // Builds one card. The onclick path carries the type and id, the img src carries the
        // poster path, an optional span carries the star rating, and the title is padded with
        // spaces that must come out trimmed.
        fun card(type: String, id: String, title: String, star: String = "") =
            "<div onclick=\"window.location.href='/$type/$id'\"><img class=\"p\" src=\"/img/$id.jpg\">$star" +
                "<div class=\"pub-card-title\"> $title </div></div>"
        // Three grids follow each other, and each section ends at the next tab's comment marker.
        val html = "<main><div id=\"grid-ratings\">" + card("movie", "1001", "Iron Harbor", "<span>★ 8.5/10</span>") +
            card("tv", "2002", "Deep Signal") + "</div><!-- Tab 2: Favorites --><div id=\"grid-favorites\">" +
            card("tv", "2008", "Blade") + "</div><!-- Tab 3: Watched History --><div id=\"grid-watched\">" +
            card("movie", "1007", "Neon") + card("movie", "1019", "Umbra") + "</div></main>"

        // The profile name is taken from the second argument, not from the page.
        val profile = api.parsePublicProfileHtml(html, "mia")
        assertEquals("mia", profile.getString("name"))
        val ratings = profile.getJSONArray("ratings")
        // Ratings are truncated, and a card without a readable one counts as 10.
        assertEquals(listOf(8, 10), (0 until ratings.length()).map { ratings.getJSONObject(it).getInt("rating") })
        val first = ratings.getJSONObject(0)
        // The first rating card gives its id and type from the onclick path, a trimmed title and
        // the img src unchanged.
        assertEquals(listOf("1001", "movie", "Iron Harbor", "/img/1001.jpg"),
            listOf(first.getString("mediaId"), first.getString("mediaType"), first.getString("title"), first.getString("posterPath")))
        assertEquals("tv", profile.getJSONArray("favorites").getJSONObject(0).getString("mediaType"))
        assertEquals(2, profile.getJSONArray("watchHistory").length())
        // Without the next tab's marker a section comes out empty; an empty page gives no keys at all.
        assertEquals(0, api.parsePublicProfileHtml(html.replace("<!-- Tab 2: Favorites -->", ""), "mia").getJSONArray("ratings").length())
        assertEquals(0, api.parsePublicProfileHtml("", "mia").length())
    }

    @Test
    fun moviesTellTvApart() {
        // Each case parses a literal JSON string.
        fun movie(json: String) = Movie.fromJson(JSONObject(json))
        // media_type "tv" marks a show.
        assertTrue(movie("{\"id\":1,\"name\":\"Show\",\"title\":\"Show\",\"media_type\":\"tv\"}").isTv)
        // An explicit isTv flag also marks a show, and the id may arrive as a string.
        assertTrue(movie("{\"id\":\"42\",\"title\":\"Saved\",\"isTv\":true}").isTv)
        // A name without a title is read as TV, and displayName uses the name.
        val show = movie("{\"id\":7,\"name\":\"Deep Signal\",\"poster_path\":\"/p.jpg\"}")
        assertEquals(Triple(7, "Deep Signal", true), Triple(show.id, show.displayName, show.isTv))
        // With a title present the entry is a movie even though name is set. The string id "42"
        // becomes the Int 42, and an empty poster_path becomes null.
        val film = movie("{\"id\":\"42\",\"title\":\"Iron Harbor\",\"name\":\"x\",\"poster_path\":\"\"}")
        assertEquals(Triple(42, "Iron Harbor", false), Triple(film.id, film.displayName, film.isTv))
        assertEquals(null, film.posterPath)
    }

    @Test
    fun avatarsPreferPresetThenUploadThenTheDefault() {
        val context = RuntimeEnvironment.getApplication()
        // Loads an avatar into a new ImageView and returns whatever drawable it ends up showing.
        fun shown(custom: String?, avatar: String?) = ImageView(context).also {
            AvatarHelper.loadAvatar(context, it, custom, avatar, "Mia")
        }.drawable
        // The preset is found from a padded, capitalised key.
        val wednesday = AvatarHelper.getPreset(" Wednesday ")!!
        // A preset key in the avatar field wins over an uploaded path: the exact preset Bitmap
        // instance is drawn.
        assertSame(AvatarHelper.getPresetBitmap(wednesday), (shown("/uploads/a.jpg", "wednesday") as BitmapDrawable).bitmap)
        // An upload path is loaded from the server, so no preset bitmap is drawn for it.
        val upload = shown("/uploads/a.jpg", "/uploads/a.jpg")
        assertFalse(upload is BitmapDrawable && upload.bitmap === AvatarHelper.getPresetBitmap(AvatarHelper.getPreset("batman")!!))
        val batman = AvatarHelper.getPresetBitmap(AvatarHelper.getPreset("batman")!!)
        // With both fields empty the batman preset is drawn as the default.
        assertSame(batman, (shown("", "") as BitmapDrawable).bitmap)
    }
}
