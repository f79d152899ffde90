/*
 * Robolectric tests that drive ProfileActivity against the stub server that Stub.ensureRunning
 * starts. Each test creates a fresh member through the admin API and signs that member in through
 * AuthActivity, so the app's preferences hold its session. It then builds ProfileActivity and
 * polls with waitUntil until the network replies have reached the main looper. Assertions compare
 * the screen with what ApiService reads back from the server and with titles looked up in the stub
 * catalogue. All tests share one server, so every member gets a nanoTime-based name and email to
 * keep tests from seeing each other's data.
 */
package com.ralvozo.app

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 13-17: own profile, edit profile, avatar, share and log out, public profile. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * Used directly to set up and check server data, without going through any screen.
     */
    private val api = ApiService()
    /**
     * A getter rather than a stored value, so it always returns the application of the test that
     * is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The token comes from the API login, separate from the session the app stores when it signs
     * in.
     */
    private class User(val name: String, val email: String, val token: String)

    /** A new member made through the admin API (not signed in in the app). */
    private fun newUser(name: String = "Pro${System.nanoTime()}"): User = runBlocking {
        // The server must be listening before the first API call; ensureRunning returns at once if
        // it already is.
        Stub.ensureRunning()
        val email = "pro${System.nanoTime()}@example.com"
        api.createAdminUser(api.login(Stub.ADMIN_EMAIL, Stub.ADMIN_PASSWORD).getString("token"), name, email, PASS, "user")
        User(name, email, api.login(email, PASS).getString("token"))
    }

    /**
     * Drops the activity AuthActivity started on success, so later nextStartedActivity checks only
     * see what the test's own screen starts.
     */
    private fun signedIn(email: String, password: String) {
        signIn(email, password)
        shadowOf(app).clearNextStartedActivities()
    }

    private fun signedInNewUser() = newUser().also { signedIn(it.email, PASS) }
    /**
     * setup() runs create, start and resume, so the profile's loading requests have already been
     * issued when the activity is returned.
     */
    private fun profile(intent: Intent = Intent(app, ProfileActivity::class.java)) =
        Robolectric.buildActivity(ProfileActivity::class.java, intent).setup()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.titles(id: Int, titleId: Int = R.id.movieTitle) = boundItems(id).map { it.findViewById<TextView>(titleId).text.toString() }
    /**
     * For example, title(1002) finds the catalogue entry with id 1002 and gives its "title", or
     * its "name" when that entry has no title.
     */
    private fun title(id: Int) = Stub.name(Stub.title(id))
    /**
     * Puts one distinct entry in each list: TV 2001 in history, movie 1002 in favourites, movie
     * 1003 in watch later, and a rating of 8 for movie 1001. Each profile row should then show
     * exactly one item.
     */
    private fun fillLists(token: String) = runBlocking {
        api.toggleList(token, "watchHistory", "2001", "", "", "tv")
        api.toggleList(token, "favorites", "1002", "", "", "movie")
        api.toggleList(token, "watchLater", "1003", "", "", "movie")
        api.rateMedia(token, "1001", "movie", "", "", 8)
    }

    /**
     * A new member starts with zero counts and empty markers; after fillLists, each row and count
     * holds one entry.
     */
    @Test
    fun ownProfileShowsServerProfileStatsRowsAndEmptyMarkers() {
        val u = signedInNewUser()
        val p = profile().get()
        // Waits for both the email and the ratings marker, so the checks below do not run against
        // a screen that is only partly loaded.
        waitUntil("server profile and lists") { p.text(R.id.profileEmail) == u.email && p.findViewById<View>(R.id.ratingsEmpty).visibility == View.VISIBLE }
        assertEquals(u.name, p.text(R.id.profileName))
        assertEquals("Member", p.text(R.id.profileRoleBadge))
        assertEquals(View.GONE, p.findViewById<View>(R.id.btnOpenAdminPanel).visibility)
        assertEquals(listOf("0", "0", "0"), listOf(R.id.statWatchCount, R.id.statFavsCount, R.id.statRatingsCount).map { p.text(it) })
        val markers = listOf(R.id.historyEmpty, R.id.favEmpty, R.id.laterEmpty, R.id.ratingsEmpty)
        assertEquals(List(4) { View.VISIBLE }, markers.map { p.findViewById<View>(it).visibility })

        // The lists are filled after the first screen has loaded, so a second activity is built to
        // read them again from the server.
        fillLists(u.token)
        val q = profile().get()
        // The ratings count is the readiness signal; the other counts and rows are then expected
        // to be in place already.
        waitUntil("filled rows") { q.text(R.id.statRatingsCount) == "1" }
        assertEquals(listOf("1", "1"), listOf(R.id.statWatchCount, R.id.statFavsCount).map { q.text(it) })
        assertEquals(listOf(title(2001)), q.titles(R.id.historyRecycler))
        assertEquals(listOf(title(1002)), q.titles(R.id.favRecycler))
        assertEquals(listOf(title(1003)), q.titles(R.id.laterRecycler))
        // Rating rows keep their title in their own view id, unlike the other three lists.
        assertEquals(listOf(title(1001)), q.titles(R.id.ratingsRecycler, R.id.ratingTitle))
        assertEquals(List(4) { View.GONE }, markers.map { q.findViewById<View>(it).visibility })
    }

    /**
     * The admin button must follow the role the server reports, so the promotion happens after
     * sign-in has cached the member role.
     */
    @Test
    fun adminSeesBadgeAndPanelButtonThatOpensAdmin() {
        // Promoted after signing in: the server's role, not the cached one, shows the button.
        val user = signedInNewUser()
        runBlocking {
            val admin = api.login(Stub.ADMIN_EMAIL, Stub.ADMIN_PASSWORD).getString("token")
            // updateAdminUser needs the member's _id, which getUserProfile supplies.
            api.updateAdminUser(admin, api.getUserProfile(user.token).getString("_id"), "admin")
        }
        val p = profile().get()
        waitUntil("server profile") { p.text(R.id.profileRoleBadge) == "👑 Admin" }
        assertEquals("👑 Admin", p.text(R.id.profileRoleBadge))
        assertEquals(View.VISIBLE, p.findViewById<View>(R.id.btnOpenAdminPanel).visibility)
        p.click(R.id.btnOpenAdminPanel)
        // The shadow records the started intent, so the target activity is checked without
        // launching it.
        assertEquals(AdminActivity::class.java.name, shadowOf(p).nextStartedActivity.component?.className)
    }

    /**
     * Fills the four fields of the latest AlertDialog and presses its positive button. It returns
     * the dialog so the caller can check whether it stayed open after the activity's own
     * validation.
     */
    private fun editDialog(p: Activity, name: String, current: String, new: String, confirm: String): AlertDialog {
        shadowOf(Looper.getMainLooper()).idle() // the dialog's show listener wires its Save button
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        listOf(R.id.dialogEditName to name, R.id.dialogEditCurrentPass to current, R.id.dialogEditNewPass to new, R.id.dialogEditConfirmPass to confirm)
            .forEach { (id, value) -> dialog.findViewById<EditText>(id).setText(value) }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return dialog
    }

    @Test
    fun editProfileChangesNameAndPasswordOnServer() {
        val u = signedInNewUser()
        val p = profile().get()
        p.click(R.id.btnEditProfile)
        val dialog = editDialog(p, "${u.name}x", PASS, "newpass1", "newpass1")
        // The dialog closing marks that the save reply has come back.
        waitUntil("saved") { !dialog.isShowing }
        assertEquals("${u.name}x", runBlocking { api.getUserProfile(u.token) }.getString("name"))
        assertEquals("${u.name}x", p.text(R.id.profileName))

        // Clearing the preferences drops the session, so the sign-in below only succeeds with the
        // new password and stores the renamed user's name.
        prefs.edit().clear().commit()
        signIn(u.email, "newpass1")
        assertEquals("${u.name}x", prefs.getString("user_name", null))
    }

    @Test
    fun editProfileRefusalsKeepTheDialogWithTheirMessages() {
        val u = signedInNewUser()
        val p = profile().get()
        p.click(R.id.btnEditProfile)
        // Each attempt reuses the dialog that the previous refusal left open and returns the toast
        // it produced.
        fun refusal(name: String, current: String, new: String, confirm: String) =
            editDialog(p, name, current, new, confirm).let { ShadowToast.getTextOfLatestToast() }
        // A name of only spaces counts as empty.
        assertEquals("Display name cannot be empty", refusal("  ", "", "", ""))
        assertEquals("Current password is required to change password", refusal(u.name, "", "newpass1", "newpass1"))
        // "short" has 5 characters, one below the minimum of 6.
        assertEquals("New password must be at least 6 characters", refusal(u.name, PASS, "short", "short"))
        assertEquals("New passwords do not match", refusal(u.name, PASS, "newpass1", "newpass2"))

        // Asks the server directly with a wrong current password to learn its refusal message, so
        // the expected toast is not written into the test.
        val serverSays = runBlocking { api.updateProfile(u.token, u.name, "wrong-pass", "newpass1") }.getString("message")
        val dialog = editDialog(p, u.name, "wrong-pass", "newpass1", "newpass1")
        waitUntil("server's refusal") { ShadowToast.getTextOfLatestToast() == serverSays }
        // A refusal from the server also leaves the dialog open.
        assertTrue(dialog.isShowing)
        // The old password still logs in, so the refused change altered nothing.
        assertTrue(runBlocking { api.login(u.email, PASS) }.has("token"))
    }

    @Test
    fun presetAvatarSavedOnServer() {
        val u = signedInNewUser()
        val p = profile().get()
        p.click(R.id.btnChangeAvatarPreset)
        // Clicks the item at the position of "neo" among the PRESETS keys, which relies on the
        // dialog listing presets in that key order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(AvatarHelper.PRESETS.keys.indexOf("neo"))
        waitUntil("preset saved") { runBlocking { api.getUserProfile(u.token) }.optString("avatar") == "neo" }
        waitUntil("preset kept locally") { prefs.getString("user_avatar", null) == "neo" }
    }

    @Test
    fun uploadedPhotoIsScaledStoredAndServed() {
        val u = signedInNewUser()
        val p = profile().get()
        // A 1200 by 600 PNG in a temporary file is what the picker result below points to.
        val png = File.createTempFile("avatar", ".png").apply {
            deleteOnExit()
            outputStream().use { Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        p.click(R.id.btnUploadAvatarPhoto)
        val sp = shadowOf(p)
        // Answers the intent the upload button started with RESULT_OK and a file Uri, as a picker
        // would.
        sp.receiveResult(sp.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))

        // The stored custom avatar becomes a path under /uploads/ once the upload reply has been
        // saved.
        waitUntil("upload saved") { prefs.getString("user_custom_avatar", "")!!.startsWith("/uploads/") }
        val path = prefs.getString("user_custom_avatar", null)!!
        assertEquals(path, runBlocking { api.getUserProfile(u.token) }.getString("customAvatar"))
        // Fetches the served file by appending the stored path to BASE_URL.
        val bytes = OkHttpClient().newCall(Request.Builder().url(ApiService.BASE_URL + path).build()).execute().use { it.body!!.bytes() }
        // inJustDecodeBounds makes the decode fill in only the width and height, without loading
        // pixels.
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeByteArray(bytes, 0, bytes.size, it) }
        // The 1200 by 600 image scaled down to 500 wide keeps its 2:1 ratio, so it must be 250
        // high.
        assertEquals(500 to 250, size.outWidth to size.outHeight)
    }

    @Test
    fun shareCarriesProfileLinkAndLogoutReturnsToSignIn() {
        val u = signedInNewUser()
        // The controller is kept so the lifecycle can be driven after logout.
        val controller = profile()
        val p = controller.get()
        waitUntil("profile loaded") { p.text(R.id.profileEmail) == u.email }
        p.click(R.id.btnShareProfile)
        // The share button starts a chooser that wraps the send intent.
        val chooser = shadowOf(p).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The overload without a class argument is deprecated on newer API levels.
        @Suppress("DEPRECATION")
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The share text must contain the profile link built from the member's name; the full text
        // is the failure message.
        assertTrue(text, text.contains("https://profiles.example/user/${u.name}"))

        p.click(R.id.logoutBtn)
        controller.pause().stop().destroy() // what follows finish() on a device
        // Logout must clear every preference; the dump of what is left is the failure message.
        assertTrue(prefs.all.toString(), prefs.all.isEmpty())
        val toAuth = shadowOf(p).nextStartedActivity
        assertEquals(AuthActivity::class.java.name, toAuth.component?.className)
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Masking with both flags checks that both are set, whatever other flags the intent
        // carries.
        assertEquals(flags, toAuth.flags and flags)
    }

    /**
     * A public profile is opened three ways: from the admin panel by id, from chat by username
     * only, and for the namesake again by id.
     */
    @Test
    fun publicProfileShowsAnotherUsersListsWithoutWatchLaterOrRemove() {
        val other = newUser()
        // Named like the signed-in admin ("Admin"): from the admin panel its id, not its name, picks it.
        val namesake = newUser("ADMIN")
        // Both users get the same one-per-list entries, so every opening expects the same titles.
        listOf(other, namesake).forEach { fillLists(it.token) }
        signedIn(Stub.ADMIN_EMAIL, Stub.ADMIN_PASSWORD)
        val admin = Robolectric.buildActivity(AdminActivity::class.java).setup().get()
        // Searches by email, waits until exactly one user matches, presses its View Profile
        // button, and returns the intent AdminActivity started.
        fun viewFromAdmin(u: User): Intent {
            admin.findViewById<EditText>(R.id.adminSearchInput).setText(u.email)
            waitUntil("user in admin list") { admin.findViewById<RecyclerView>(R.id.adminUsersRecycler).adapter!!.itemCount == 1 }
            admin.boundItems(R.id.adminUsersRecycler).single().findViewById<View>(R.id.btnViewProfile).performClick()
            return shadowOf(admin).nextStartedActivity
        }
        val fromChat = Intent(app, ProfileActivity::class.java).putExtra("targetUsername", other.name)

        // Each pair gives the intent to open and the user whose name the title must show.
        for ((intent, user) in listOf(viewFromAdmin(other) to other, fromChat to other, viewFromAdmin(namesake) to namesake)) {
            val p = profile(intent).get()
            // The ratings row is the readiness signal for the other lists.
            waitUntil("public lists") { p.findViewById<RecyclerView>(R.id.ratingsRecycler).adapter!!.itemCount == 1 }
            assertEquals(listOf(title(1001)), p.titles(R.id.ratingsRecycler, R.id.ratingTitle))
            // Another user's rating has no remove button.
            assertEquals(View.GONE, p.boundItems(R.id.ratingsRecycler).single().findViewById<View>(R.id.ratingRemoveBtn).visibility)
            assertEquals(listOf(title(1002)), p.titles(R.id.favRecycler))
            assertEquals(listOf(title(2001)), p.titles(R.id.historyRecycler))
            // Watch later is hidden as a whole on a public profile, not just shown empty.
            assertEquals(View.GONE, p.findViewById<View>(R.id.watchLaterSection).visibility)
            assertEquals("${user.name}'s Profile", p.text(R.id.profileTitleText))
        }
    }

    private companion object {
        /**
         * The password of every member newUser makes; it meets the six-character minimum the edit
         * dialog enforces.
         */
        const val PASS = "secret1"
    }
}
