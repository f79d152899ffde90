/*
 * Robolectric tests of PlayerActivity's watch-party mode against the stub server's socket.io
 * rooms. Each test uses its own random room, opens the activity with intents shaped like the app's
 * own, and drives a second viewer, Peer. Peer connects its own socket as admin and records every
 * event it receives. Checks run both ways: what the app emits must reach Peer.await, and what Peer
 * emits must show in the app's views, in the WebView's last loaded URL or in its last evaluated
 * script. leave() runs after each test and tears down every activity and peer it opened.
 */
package com.ralvozo.app

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import io.socket.client.IO
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class WatchPartyTest {
    /**
     * Controllers are kept so leave can run each activity through pause, stop and destroy.
     */
    private val opened = mutableListOf<ActivityController<PlayerActivity>>()
    private val peers = mutableListOf<Peer>()
    /**
     * "t" plus the first 8 hex characters of a UUID, new for each test, so tests do not share a
     * room on the common server.
     */
    private val room = "t" + UUID.randomUUID().toString().substring(0, 8)

    @After
    fun leave() {
        opened.forEach { it.pause().stop().destroy() }
        peers.forEach { it.close() }
    }

    @Test
    fun partyCountsViewersAndCarriesChatTypingAndReactionsBothWays() {
        signIn()
        val me = prefs.getString("user_name", null)
        // The peer joins first and posts a message, so the app must receive it as history when it
        // joins.
        val other = peer().apply { join("1001") }
        other.emit("chat_message", JSONObject().put("message", "before you came"))
        // The peer's own message coming back shows the server has stored it before the app joins.
        other.await("chat_message")

        val app = party("1001")
        // The count includes both the peer and the app.
        waitUntil("two viewers") { app.status().contains("2 viewer(s)") }
        waitUntil("chat history") { app.chat().contains("${other.name}: before you came") }

        app.findViewById<EditText>(R.id.chatInput).setText("hi there")
        // Setting the text alone must emit typing true under the app user's name.
        assertEquals(me, other.await("typing") { it.getBoolean("typing") }.getString("username"))
        app.findViewById<View>(R.id.sendBtn).performClick()
        other.await("chat_message") { it.getString("message") == "hi there" && it.getString("username") == me }
        // The quick-chat button sends a fixed message.
        app.findViewById<View>(R.id.qcHello).performClick()
        other.await("chat_message") { it.getString("message") == "Hello! 👋" }
        waitUntil("own messages shown") { app.chat().containsAll(listOf("$me: hi there", "$me: Hello! 👋")) }

        other.emit("typing", JSONObject().put("typing", true))
        val typing = app.findViewById<TextView>(R.id.typingIndicator)
        waitUntil("typing indicator") { typing.visibility == View.VISIBLE && typing.text.toString() == "${other.name} is typing..." }
        other.emit("chat_message", JSONObject().put("message", "see you"))
        waitUntil("the other's message") { app.chat().contains("${other.name}: see you") }

        // The emoji floats up and is removed again as soon as its animation has run: record what is added.
        val floated = mutableListOf<CharSequence?>()
        // Only additions are recorded, because each floating view is removed again when its
        // animation ends.
        app.findViewById<ViewGroup>(R.id.videoContainer).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) { floated += (child as? TextView)?.text }
            override fun onChildViewRemoved(parent: View?, child: View?) {}
        })
        app.findViewById<View>(R.id.reactHeart).performClick()
        assertEquals(me, other.await("reaction") { it.getString("reaction") == "❤️" }.getString("username"))
        other.emit("reaction", JSONObject().put("reaction", "🔥"))
        waitUntil("floating reactions") { floated.map { it.toString() }.containsAll(listOf("❤️", "🔥")) }

        // Closing the peer's socket must bring the count down to one viewer.
        other.close()
        waitUntil("one viewer left") { app.status().contains("1 viewer(s)") }
    }

    @Test
    fun partyFollowsTheRoomsSourcePlaybackAndEpisode() {
        signIn()
        val other = peer().apply { join("2001") }
        other.emit("source_change", JSONObject().put("source", "yapgrid"))
        other.emit("resync")
        other.await("resync") // the server has handled the source change before the app joins

        // Season and episode go in as strings, so the activity opens in TV mode.
        val app = party("2001", "1", "1")
        waitUntil("the room's source") { app.url() == "https://yapgrid.com/embed/tv/2001/1/1" }

        other.emit("play", JSONObject().put("currentTime", 120))
        // Remote playback reaches the player as evaluated JavaScript, read here through its
        // isPlaying and seekTime constants; the integer 120 shows up as 120.0.
        waitUntil("remote play") { app.js().contains("const isPlaying = true;") && app.js().contains("const seekTime = 120.0;") }
        other.emit("pause", JSONObject().put("currentTime", 125))
        waitUntil("remote pause") { app.js().contains("const isPlaying = false;") && app.js().contains("const seekTime = 125.0;") }
        other.emit("seek", JSONObject().put("currentTime", 300).put("isPlaying", true))
        waitUntil("remote seek") { app.js().contains("const isPlaying = true;") && app.js().contains("const seekTime = 300.0;") }

        app.findViewById<View>(R.id.pauseBtn).performClick()
        // The app's own pause carries its current time, which must be at least the 300 of the last
        // seek.
        val paused = other.await("pause").getDouble("currentTime")
        assertTrue(paused >= 300.0)
        app.findViewById<View>(R.id.resyncBtn).performClick()
        // The resync answer carries the paused time, written in the same form as the double the
        // peer read.
        waitUntil("resync answer") { app.js().contains("const isPlaying = false;") && app.js().contains("const seekTime = $paused;") }

        other.emit("source_change", JSONObject().put("source", "vidfast"))
        waitUntil("source from the other") { app.url() == "https://vidfast.vc/tv/2001/1/1" }
        other.emit("episode_changed", JSONObject().put("season", "2").put("episode", "5"))
        waitUntil("episode from the other") { app.url() == "https://vidfast.vc/tv/2001/2/5" }
        // The copied link invites to the episode now playing.
        assertEquals("https://watchparty.example/watch-party?movie=2001&room=$room&s=2&e=5", app.copiedLink())
        // A source button reloads the player at once, with no waiting; the peer then receives
        // source_changed naming it.
        app.findViewById<View>(R.id.srcVidCore).performClick()
        assertEquals("https://vidcore.io/tv/2001/2/5", app.url())
        other.await("source_changed") { it.getString("source") == "vidcore" }
        app.findViewById<View>(R.id.playBtn).performClick()
        other.await("play")
    }

    @Test
    fun hostLockStopsTheOthersPlaybackAndCopyLinkCarriesTheRoom() {
        signIn()
        val app = party("1001")
        // Host controls show because the app is the first viewer in the room.
        waitUntil("host controls") { app.findViewById<View>(R.id.hostControls).visibility == View.VISIBLE }
        val other = peer().apply { join("1001") }
        waitUntil("two viewers") { app.status().contains("2 viewer(s)") }

        app.lock(true)
        // Locking reaches the peer as a room_state with isLocked true.
        other.await("room_state") { it.getBoolean("isLocked") }
        waitUntil("lock shown") { app.status().contains("🔒") }
        other.emit("play", JSONObject().put("currentTime", 50))
        assertEquals("Only the host can control playback", other.await("room_error").getString("message"))
        other.emit("toggle_lock", JSONObject().put("locked", false))
        assertEquals("Only the host can lock the room", other.await("room_error").getString("message"))
        // An always-true condition idles the main looper once, so anything already received is
        // handled before the negative check below.
        waitUntil("the app has handled what came") { true }
        assertFalse(app.js().contains("const isPlaying = true;"))

        // Once unlocked, the same play from the peer must reach the app.
        app.lock(false)
        other.await("room_state") { !it.getBoolean("isLocked") }
        other.emit("play", JSONObject().put("currentTime", 50))
        waitUntil("play after unlock") { app.js().contains("const isPlaying = true;") }

        // A movie link carries no season or episode.
        assertEquals("https://watchparty.example/watch-party?movie=1001&room=$room", app.copiedLink())
        // DetailsActivity's Watch Party button: a new room for the chosen episode.
        val tv = open(Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java).apply {
            // No roomId extra is given, so the activity picks a room of its own.
            putExtra("movieId", "2001"); putExtra("isTv", true); putExtra("isWatchParty", true)
            putExtra("season", "2"); putExtra("episode", "3")
        })
        // The new room id is read back from its label.
        val newRoom = tv.findViewById<TextView>(R.id.roomIdDisplay).text.removePrefix("Room ID: ")
        assertEquals("https://watchparty.example/watch-party?movie=2001&room=$newRoom&s=2&e=3", tv.copiedLink())

        // A stored token the server will not accept.
        prefs.edit().putString("token", "expired").apply()
        val refused = party("1001")
        waitUntil("join refused") { refused.status() == "❌ Please sign in to join a watch party" }
    }

    /** The Intent the hero Party button and the deep link build. */
    private fun party(movieId: String, season: String? = null, episode: String? = null) =
        open(Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java).apply {
            // TV mode follows whether a season was given.
            putExtra("roomId", room); putExtra("movieId", movieId); putExtra("isTv", season != null)
            if (season != null) { putExtra("season", season); putExtra("episode", episode) }
        })

    private fun open(intent: Intent): PlayerActivity =
        Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().also { opened += it }.get()

    private fun peer() = Peer(room).also { peers += it }

    private fun PlayerActivity.status() = findViewById<TextView>(R.id.roomStatus).text.toString()
    /**
     * Every child of the chat container is read as a TextView, one line per message in the form
     * "name: text".
     */
    private fun PlayerActivity.chat() = findViewById<ViewGroup>(R.id.chatContainer).let { c ->
        (0 until c.childCount).map { (c.getChildAt(it) as TextView).text.toString() }
    }
    /**
     * The shadow WebView records the last loaded URL and last evaluated script; js() gives "" when
     * no script has run.
     */
    private fun PlayerActivity.web() = shadowOf(findViewById<WebView>(R.id.playerWebView))
    private fun PlayerActivity.url() = web().lastLoadedUrl
    private fun PlayerActivity.js() = web().lastEvaluatedJavascript ?: ""

    /** The host's switch only emits when the user presses it. */
    private fun PlayerActivity.lock(on: Boolean) = findViewById<Switch>(R.id.lockControlsSwitch).run {
        // Pressed is set only around the change, so the listener takes it as a user action.
        isPressed = true; isChecked = on; isPressed = false
    }

    /**
     * Presses the copy button and reads the first item of the primary clip.
     */
    private fun PlayerActivity.copiedLink(): String {
        findViewById<View>(R.id.copyRoomBtn).performClick()
        val clip = (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        return clip.getItemAt(0).text.toString()
    }

    /** The other viewer: a socket.io client signed in as admin through ApiService. */
    private class Peer(private val room: String) {
        /**
         * Logs in as admin, so name is the admin account's name.
         */
        private val login = runBlocking { ApiService().login(Stub.ADMIN_EMAIL, Stub.ADMIN_PASSWORD) }
        val name: String = login.getString("name")
        /**
         * A concurrent list, because socket listener threads append while the test thread reads
         * and removes.
         */
        private val got = CopyOnWriteArrayList<Pair<String, JSONObject>>()
        /**
         * Uses only the websocket transport.
         */
        private val socket = IO.socket(ApiService.BASE_URL, IO.Options.builder().setTransports(arrayOf("websocket")).build()).apply {
            for (e in listOf("room_state", "room_error", "chat_message", "typing", "reaction", "play", "pause", "resync", "source_changed"))
                // Records only events in this list whose first argument is a JSONObject.
                on(e) { args -> (args.getOrNull(0) as? JSONObject)?.let { got += e to it } }
            connect()
        }

        fun join(movieId: String) {
            // The token goes with the join, and join returns only after the room_state reply has
            // been taken.
            emit("join_room", JSONObject().put("movieId", movieId).put("username", name).put("token", login.getString("token")))
            await("room_state")
        }

        fun emit(event: String, data: JSONObject = JSONObject()) {
            // put changes the passed object itself, adding the room id to it.
            socket.emit(event, data.put("roomId", room))
        }

        /** Waits for an event not awaited before that matches, and takes it. */
        fun await(event: String, match: (JSONObject) -> Boolean = { true }): JSONObject {
            var found: Pair<String, JSONObject>? = null
            waitUntil("$event at the other viewer") {
                found = got.firstOrNull { it.first == event && match(it.second) }
                found != null
            }
            // Removing it keeps a later await from matching the same event again.
            got.remove(found)
            return found!!.second
        }

        fun close() {
            // Disconnecting drops this viewer from the room, which the app sees as a lower count.
            socket.disconnect()
        }
    }
}
