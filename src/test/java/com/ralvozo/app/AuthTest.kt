/*
 * Tests sign-in. MainActivity without a token sends the user to AuthActivity and finishes. A
 * successful sign-in stores the session fields in prefs and starts MainActivity, while refused
 * attempts show a toast and store no token. A deep link's Uri is carried from MainActivity through
 * AuthActivity and back. MainActivity then turns it into a PlayerActivity Intent holding the room
 * and movie from the link's query.
 */
package com.ralvozo.app

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    @Test
    fun launcherWithoutTokenSignsInAndOpensHome() {
        // finish() in onCreate ends the activity before it resumes, so only create() runs.
        val main = Robolectric.buildActivity(MainActivity::class.java).create().get()
        // Read before signing in, because nextStartedActivity removes the Intent it returns from
        // Robolectric's record.
        assertEquals(AuthActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertTrue(main.isFinishing)

        val auth = signIn()
        assertEquals("Mia", prefs.getString("user_name", null))
        assertEquals(Stub.MEMBER_EMAIL, prefs.getString("user_email", null))
        assertEquals("user", prefs.getString("user_role", null))
        // The id only has to be non-empty; its value comes from the server.
        assertTrue(prefs.getString("user_id", "")!!.isNotEmpty())
        assertEquals(MainActivity::class.java.name, shadowOf(auth).nextStartedActivity.component?.className)
    }

    @Test
    fun emptyFieldAndWrongPasswordAreRefusedWithToasts() {
        signIn(Stub.MEMBER_EMAIL, "")
        assertEquals("Please enter your email and password", ShadowToast.getTextOfLatestToast())
        signIn(Stub.MEMBER_EMAIL, "wrong-password")
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast())
        // Neither refused attempt stored a token.
        assertNull(prefs.getString("token", null))
    }

    @Test
    fun deepLinkSurvivesSignIn() {
        val link = Uri.parse("https://watchparty.example/watch-party?movie=1001&room=r1")
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, link)).create().get()
        val toAuth = shadowOf(main).nextStartedActivity
        // The redirect keeps the link as its data, so AuthActivity can pass it on.
        assertEquals(link, toAuth.data)

        Stub.ensureRunning()
        val auth = Robolectric.buildActivity(AuthActivity::class.java, toAuth).setup().get()
        auth.findViewById<android.widget.EditText>(R.id.authEmail).setText(Stub.MEMBER_EMAIL)
        auth.findViewById<android.widget.EditText>(R.id.authPassword).setText(Stub.MEMBER_PASSWORD)
        auth.findViewById<android.view.View>(R.id.authSubmit).performClick()
        // Sign-in finishes asynchronously, and a stored token marks it as done.
        waitUntil("sign-in") { prefs.getString("token", null) != null }
        val toMain = shadowOf(auth).nextStartedActivity
        assertEquals(link, toMain.data)

        val home = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        // With a token, MainActivity turns the link into a PlayerActivity Intent, taking room and
        // movie from the query as string extras.
        val play = shadowOf(home).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, play.component?.className)
        assertEquals("r1", play.getStringExtra("roomId"))
        assertEquals("1001", play.getStringExtra("movieId"))
    }
}
