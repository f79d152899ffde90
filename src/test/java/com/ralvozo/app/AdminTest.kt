/*
 * Tests AdminActivity against the stub server. Members and signed-out users must be refused. For
 * an admin, the list, the KPI totals, the filters, the sort and each row action are compared with
 * what ApiService reads back. openAsAdmin signs in as the stub admin and waits for the first rows.
 * serverUsers logs in on its own to fetch the server's list for comparison. The row helpers read
 * only bound views, so they see what the screen shows after filtering. Users created here get
 * nanoTime-based names, so each run's users are new.
 */
package com.ralvozo.app

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Job 18: the admin panel. */
@RunWith(RobolectricTestRunner::class)
class AdminTest {
    /**
     * A direct client used only to seed users and to read the server's state, apart from the
     * activity.
     */
    private val api = ApiService()

    private fun openAsAdmin(): AdminActivity {
        signIn(Stub.ADMIN_EMAIL, Stub.ADMIN_PASSWORD)
        val a = Robolectric.buildActivity(AdminActivity::class.java).setup().get()
        // setup() only starts the load; the screen counts as ready once the adapter holds at least
        // one row.
        waitUntil("users loaded") { a.recycler.adapter!!.itemCount > 0 }
        return a
    }

    private val AdminActivity.recycler get() = findViewById<RecyclerView>(R.id.adminUsersRecycler)
    private fun AdminActivity.names() = boundItems(R.id.adminUsersRecycler).map { it.findViewById<TextView>(R.id.userName).text.toString() }
    /**
     * Null when no bound row has this email, for example because it was filtered out or deleted.
     */
    private fun AdminActivity.row(email: String) = boundItems(R.id.adminUsersRecycler).firstOrNull { it.findViewById<TextView>(R.id.userEmail).text == email }
    private fun AdminActivity.search(q: String) = findViewById<EditText>(R.id.adminSearchInput).setText(q)
    private fun AdminActivity.select(spinner: Int, position: Int) {
        findViewById<Spinner>(spinner).setSelection(position)
        // The spinner's selection callback runs on the main looper, so the looper is advanced 100
        // ms to let the list refilter before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
    /**
     * Clicks the positive button of the most recent dialog, so the action's confirmation must
     * already be open when this is called.
     */
    private fun confirm(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog().also { it.getButton(AlertDialog.BUTTON_POSITIVE).performClick() }
    /**
     * Logs in again on every call, so the result reflects the server after any change made through
     * the UI.
     */
    private fun serverUsers(): List<JSONObject> = runBlocking { api.getAdminUsers(api.login(Stub.ADMIN_EMAIL, Stub.ADMIN_PASSWORD).getString("token")) }
        .getJSONArray("users").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    @Test
    fun nonAdminsAreTurnedAway() {
        signIn(Stub.MEMBER_EMAIL, Stub.MEMBER_PASSWORD)
        val member = Robolectric.buildActivity(AdminActivity::class.java).create().get()
        assertEquals("Access restricted to Administrators", ShadowToast.getTextOfLatestToast())
        // A refusal shows the toast and finishes the activity during create().
        assertTrue(member.isFinishing)

        ShadowToast.reset()
        // Clearing prefs removes the stored session, so the second activity sees a signed-out
        // user.
        prefs.edit().clear().commit()
        val signedOut = Robolectric.buildActivity(AdminActivity::class.java).create().get()
        assertEquals("Access restricted to Administrators", ShadowToast.getTextOfLatestToast())
        assertTrue(signedOut.isFinishing)
    }

    @Test
    fun adminSeesEveryUserWithTheServersTotals() {
        val a = openAsAdmin()
        val users = serverUsers()
        // The order must match exactly: under the default filter and sort, the screen lists users
        // in the server's order.
        assertEquals(users.map { it.getString("name") }, a.names())
        assertEquals("${users.size}", a.text(R.id.kpiTotalUsers))
        assertEquals("${users.count { it.getString("role") == "admin" }}", a.text(R.id.kpiAdminCount))
        assertEquals("${users.sumOf { it.getInt("watchCount") }}", a.text(R.id.kpiTotalWatched))
        assertEquals("${users.sumOf { it.getInt("ratingsCount") }}", a.text(R.id.kpiTotalRatings))
    }

    @Test
    fun roleFilterSearchAndNameSortApply() {
        Stub.ensureRunning()
        // A unique lower-case prefix narrows the search to just the two users made here.
        val p = "zq${System.nanoTime()}"
        runBlocking {
            val admin = api.login(Stub.ADMIN_EMAIL, Stub.ADMIN_PASSWORD).getString("token")
            api.createAdminUser(admin, "$p alpha", "$p-first@example.com", "secret1", "admin")
            api.createAdminUser(admin, "$p Beta", "$p-second@example.com", "secret1", "user")
        }
        val a = openAsAdmin()
        // The query is upper-cased to check that search ignores case.
        a.search(p.uppercase())
        assertEquals(listOf("$p Beta", "$p alpha"), a.names()) // newest first, search ignores case
        // Here, role position 1 keeps only admins, position 2 keeps only members, and position 0
        // shows everyone again.
        a.select(R.id.adminRoleSpinner, 1)
        assertEquals(listOf("$p alpha"), a.names())
        a.select(R.id.adminRoleSpinner, 2)
        assertEquals(listOf("$p Beta"), a.names())
        a.select(R.id.adminRoleSpinner, 0)
        // Sort position 3 orders by name. 'alpha' before 'Beta' holds only when case is ignored,
        // since 'B' comes before 'a' in plain code-point order.
        a.select(R.id.adminSortSpinner, 3)
        assertEquals(listOf("$p alpha", "$p Beta"), a.names()) // by name, ignoring case
        a.search("$p-SECOND") // matches the e-mail only
        assertEquals(listOf("$p Beta"), a.names())
        // No user matches this query, so the empty-state text is shown.
        a.search("$p nobody")
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.adminEmptyText).visibility)
    }

    @Test
    fun createResetPromoteDemoteDeleteAreReflectedAfterReload() {
        val a = openAsAdmin()
        // The totals are read before any change, so each step is checked as an offset from them.
        val total = a.text(R.id.kpiTotalUsers).toInt()
        val admins = a.text(R.id.kpiAdminCount).toInt()
        val email = "made${System.nanoTime()}@example.com"
        a.findViewById<View>(R.id.btnCreateUserDialog).performClick()
        ShadowAlertDialog.getLatestAlertDialog().apply {
            findViewById<EditText>(R.id.dialogUserName).setText("Made")
            findViewById<EditText>(R.id.dialogUserEmail).setText(email)
            findViewById<EditText>(R.id.dialogUserPassword).setText("secret1")
        }
        confirm()
        // The KPI changes only after a reload, so the total rising by one shows the create reached
        // the server.
        waitUntil("created user listed") { a.text(R.id.kpiTotalUsers) == "${total + 1}" }
        // Filtering to the new email keeps its row bound for row().
        a.search(email)
        assertEquals("Member", a.row(email)!!.findViewById<TextView>(R.id.roleBadge).text.toString())

        a.row(email)!!.findViewById<View>(R.id.btnResetPass).performClick()
        (shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view as EditText).setText("reset99")
        confirm()
        // Checked against the server itself: a login with the new password must return a token.
        waitUntil("signing in with the new password") { runBlocking { api.login(email, "reset99") }.has("token") }

        // Two toggles, first to admin and then back. With 2 admins at the start, the first waits
        // for '👑 Admin' and a count of 3, the second for 'Member' and 2.
        for ((badge, count) in listOf("👑 Admin" to admins + 1, "Member" to admins)) {
            a.row(email)!!.findViewById<View>(R.id.btnToggleRole).performClick()
            confirm()
            waitUntil("role $badge after reload") {
                a.row(email)?.findViewById<TextView>(R.id.roleBadge)?.text == badge && a.text(R.id.kpiAdminCount) == "$count"
            }
        }

        a.row(email)!!.findViewById<View>(R.id.btnDeleteUser).performClick()
        confirm()
        waitUntil("deleted user gone after reload") { a.text(R.id.kpiTotalUsers) == "$total" }
        // The user must be gone both from the screen and from the server's own list.
        assertEquals(null, a.row(email))
        assertTrue(serverUsers().none { it.getString("email") == email })
    }
}
