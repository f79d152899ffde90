/*
 * Shared helpers for the Robolectric tests. They start the Node stub server on the port ApiService
 * calls and read the stub catalogue so tests can compute expected titles. They also pump the main
 * looper while polling for asynchronous results, and sign in through the real AuthActivity form.
 * waitUntil is what the other helpers rely on: replies arrive on background threads and post to
 * the main looper, which Robolectric only runs when told.
 */
package com.ralvozo.app

import android.app.Activity
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.io.IOException
import java.net.Socket
import java.net.URI
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test helpers: the stubs/ server, waiting on the main looper, and signing in through AuthActivity. */
object Stub {
    /**
     * Accounts the stub server knows from the start.
     */
    const val MEMBER_EMAIL = "mia@example.com"
    const val MEMBER_PASSWORD = "member123"
    const val ADMIN_EMAIL = "admin@example.com"
    const val ADMIN_PASSWORD = "admin123"

    /** The stub catalogue, to compute what a screen should show. */
    val catalog: JSONObject by lazy { JSONObject(File("stubs/catalog.json").readText()) }
    /**
     * JSONArray cannot be iterated directly, so its indexes are mapped to objects.
     */
    val titles: List<JSONObject> by lazy { catalog.getJSONArray("titles").let { a -> (0 until a.length()).map { a.getJSONObject(it) } } }
    /**
     * first() throws if no title has that id.
     */
    fun title(id: Int): JSONObject = titles.first { it.getInt("id") == id }
    /**
     * optString gives an empty string when "title" is absent, which falls back to "name".
     */
    fun name(title: JSONObject): String = title.optString("title").ifEmpty { title.optString("name") }
    /** A poster path that is neither empty nor JSON null. */
    fun hasPoster(title: JSONObject): Boolean = (title.opt("poster_path") as? String).orEmpty().isNotEmpty()

    /** Starts stubs/server.js on the port of ApiService.BASE_URL unless something listens there. */
    @Synchronized
    fun ensureRunning() {
        // Taken from BASE_URL so the server listens exactly where the app sends its requests.
        val port = URI(ApiService.BASE_URL).port
        // A server left running by an earlier test in the same JVM is reused.
        if (listening(port)) return
        val process = ProcessBuilder("node", "stubs/server.js")
            .redirectErrorStream(true)
            .redirectOutput(File("target/stub-server.log"))
            .apply { environment()["PORT"] = port.toString() }
            .start()
        // The child process is destroyed when the JVM exits, not after each test.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        // Polls up to 150 times with 100 ms between, about 15 seconds in all.
        repeat(150) {
            if (listening(port)) return
            Thread.sleep(100)
        }
        error("stub server did not start on port $port")
    }

    /**
     * Opens and at once closes a connection; any IOException counts as nothing listening.
     */
    private fun listening(port: Int) = try {
        Socket("127.0.0.1", port).close(); true
    } catch (e: IOException) {
        false
    }
}

/**
 * A getter, so each read targets the current test's application; mode 0 is MODE_PRIVATE.
 */
val prefs: SharedPreferences
    get() = RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", 0)

/** Runs the main looper until cond holds: network replies arrive on other threads. */
fun waitUntil(what: String, timeoutMs: Long = 15_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Runs everything queued on the main thread before each check; the sleep gives background
        // threads time to post more.
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        // Checked after cond, so a condition that turns true right at the deadline still passes.
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** Signs in the way a user does: AuthActivity's form and its Sign In button. */
fun signIn(email: String = Stub.MEMBER_EMAIL, password: String = Stub.MEMBER_PASSWORD): AuthActivity {
    Stub.ensureRunning()
    val auth = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
    auth.findViewById<EditText>(R.id.authEmail).setText(email)
    auth.findViewById<EditText>(R.id.authPassword).setText(password)
    auth.findViewById<View>(R.id.authSubmit).performClick()
    // The wait ends once a token is stored or the submit button is enabled again, so a refused
    // sign-in returns without running out the timeout.
    waitUntil("sign-in of $email") { prefs.getString("token", null) != null || auth.findViewById<View>(R.id.authSubmit).isEnabled }
    return auth
}

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()
fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** The item views a RecyclerView's adapter makes, each bound, whether on screen or not. */
fun RecyclerView.boundItems(): List<View> {
    // The cast lets createViewHolder and bindViewHolder take any ViewHolder type.
    @Suppress("UNCHECKED_CAST")
    val adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    // Creates and binds a fresh holder for every position, so items a layout would never attach
    // off screen are included; these views are not attached to the RecyclerView.
    return (0 until adapter.itemCount).map { i ->
        adapter.createViewHolder(this, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }.itemView
    }
}

fun Activity.boundItems(recyclerId: Int): List<View> = findViewById<RecyclerView>(recyclerId).boundItems()
