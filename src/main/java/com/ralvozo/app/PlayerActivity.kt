/*
 * Plays a title in an embedded WebView and, in Watch Party mode, keeps it in step with other
 * viewers through a Socket.IO room. onCreate checks for a stored token, reads the title and room
 * from the intent, loads the page, wires the buttons, and then starts either solo mode or the
 * socket. Playback state comes from a script injected into the page, through the AndroidBridge
 * heartbeat, into lastCurrentTime and lastIsPlaying; from there it is relayed to the server and
 * saved as resume progress. Remote play, pause, seek, source and episode events come back in
 * through runVideoCommand, changeSource and direct page loads. currentSource, currentSeason and
 * currentEpisode are shared by URL building, progress keys, room joins and share links.
 */
package com.ralvozo.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import io.socket.client.IO
import io.socket.client.Socket
import java.io.ByteArrayInputStream
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Single screen holding the player page, the chat and the room controls. All UI work happens on
 * the main thread; socket and bridge callbacks switch to it with runOnUiThread before touching
 * views or playback fields.
 */
class PlayerActivity : AppCompatActivity() {

    private lateinit var webView: WebView
    /**
     * TMDB-style media id read from the intent extra "movieId". It is used in every source URL, in
     * the progress key, in join_room and in the recent_ids set. An empty value still produces
     * URLs; it simply ends each path with an empty segment.
     */
    var movieId: String = ""
    /**
     * Fullscreen video view handed over by the page's WebChromeClient. A non-null value means the
     * player is in custom fullscreen, which changes the back action and where reaction emojis are
     * drawn.
     */
    private var customView: View? = null
    /**
     * Callback that must be invoked when the custom view is dismissed, so the page knows
     * fullscreen has ended.
     */
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null

    // ── REAL-TIME SOCKET.IO ──
    private var socket: Socket? = null
    /**
     * Shown in the status line and sent in join_room. onCreate replaces it with the stored
     * user_name, or with "User_" plus a random four-digit number from 1000 to 9999.
     */
    private var username: String = "Guest"
    /**
     * The first 8 characters of a random UUID string are hex digits, for example "3f9a1c07".
     * onCreate overwrites this with the "roomId" extra when one is present, so a launch without an
     * extra starts a new room.
     */
    private var roomId: String = UUID.randomUUID().toString().substring(0, 8)
    /**
     * Defaults to true, so a caller that omits the "isWatchParty" extra gets the socket and the
     * social UI.
     */
    private var isWatchParty: Boolean = true
    /**
     * The second argument is the volume on a 0 to 100 scale. This generator is only the fallback
     * beep used when vibration or the alarm tone throws. Both generators are released in
     * onDestroy.
     */
    private val toneGenerator = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100)
    /**
     * Primary beep for incoming chat messages and reactions, played on the alarm stream at volume
     * 80.
     */
    private val alarmToneGenerator = ToneGenerator(AudioManager.STREAM_ALARM, 80)

    // Track current server/source
    private var currentSource: String = "111movies"
    /**
     * Set only by fetchAnilistId after a successful lookup. While it is empty, the sub and dub
     * sources fall back to the plain movie or TV URLs.
     */
    private var anilistId: String = ""
    /**
     * Filled from the details response ("title", or "name" when that is empty), and used as the
     * anime search term.
     */
    private var movieTitle: String = ""
    /**
     * True when any genre of the fetched details matches by name or by id. It switches the source
     * buttons between the single VidNest button and the sub and dub pair.
     */
    private var isAnimation: Boolean = false
    
    // Season/episode currently playing, updated by Watch Party sync
    private var currentSeason: String = ""
    /**
     * Both season and episode are empty strings for movies and default to "1" for TV when the
     * intent carries none. episode_changed overwrites them.
     */
    private var currentEpisode: String = ""
    // Saved playback position: one per movie, one per episode of a show
    private val progressKey get() = if (isTv) "progress_${movieId}_${currentSeason}_$currentEpisode" else "progress_$movieId"

    // Interpolation variables for accurate playback position sync
    private var lastIsPlaying = false
    /**
     * Last position in seconds reported by a heartbeat, or set by a seek or resync event.
     */
    private var lastCurrentTime = 0.0
    /**
     * Wall-clock time in milliseconds of the last state change. 0 means no update yet, and
     * getPlaybackTime then skips extrapolation.
     */
    private var lastPlaybackUpdatedAt = 0L
    /**
     * Chooses between the movie and TV URL patterns, the progress key format, and whether season
     * and episode go into join data and share links.
     */
    var isTv = false

    /**
     * Estimates the current position without asking the page. While playing, it adds the seconds
     * elapsed since the last update. Example: lastCurrentTime 120.0, updated 3500 ms ago while
     * playing, gives 123.5. When paused, or before any update, it returns lastCurrentTime
     * unchanged.
     */
    private fun getPlaybackTime(): Double {
        if (lastIsPlaying && lastPlaybackUpdatedAt > 0L) {
            val elapsedSeconds = (System.currentTimeMillis() - lastPlaybackUpdatedAt) / 1000.0
            return lastCurrentTime + elapsedSeconds
        }
        return lastCurrentTime
    }

    /**
     * Setup order: the sign-in check, the layout, the intent extras, the async details fetch, the
     * WebView, the UI listeners, then solo mode or the socket, and finally the orientation layout.
     * That last step reads panel visibility and layout state left by the earlier steps.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Authentication Gate: Ensure only logged-in users can access Watch Party
        val prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        // A missing or empty token stops setup before setContentView. This is why onDestroy has to
        // check whether webView was initialized.
        val token = prefs.getString("token", null)
        if (token.isNullOrEmpty()) {
            Toast.makeText(this, "Please sign in to access Watch Party", Toast.LENGTH_SHORT).show()
            val authIntent = Intent(this, AuthActivity::class.java)
            // Forwards the deep-link URI to the sign-in screen, so the same room link can be
            // handled again after login.
            if (intent?.data != null) {
                authIntent.data = intent?.data
            }
            startActivity(authIntent)
            // finish plus return leaves the activity without a layout, a socket or a WebView.
            finish()
            return
        }
        
        setContentView(R.layout.activity_player)
        // Keeps the display awake for the whole life of the activity, not only while video plays.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        movieId = intent.getStringExtra("movieId") ?: ""
        // The random default from the field initializer survives only when the launch intent has
        // no "roomId".
        roomId = intent.getStringExtra("roomId") ?: roomId
        isTv = intent.getBooleanExtra("isTv", false)
        isWatchParty = intent.getBooleanExtra("isWatchParty", true)
        
        // Movies keep empty strings here. TV falls back to season 1 and episode 1.
        currentSeason = intent.getStringExtra("season") ?: if (isTv) "1" else ""
        currentEpisode = intent.getStringExtra("episode") ?: if (isTv) "1" else ""

        // Get logged-in user's name from prefs
        username = prefs.getString("user_name", null) ?: "User_${(1000..9999).random()}"

        // Runs on lifecycleScope and returns immediately. isAnimation and anilistId are therefore
        // usually still unset when the first page loads.
        fetchMediaDetailsAndAnilist()
        // Must run before anything calls changeSource or runVideoCommand, because both use the
        // lateinit webView.
        setupWebView()
        setupUIListeners()

        if (!isWatchParty) {
            // Solo mode never creates a socket, so every "socket != null" check below stays false
            // and the emits do nothing.
            setupSoloMode()
        } else {
            setupSocket()
        }

        // Applies the portrait or landscape layout for the orientation at launch; later rotations
        // arrive through onConfigurationChanged.
        updateLayoutForOrientation(resources.configuration.orientation)
    }

    /**
     * Strips the social views for single-viewer playback and leaves only the back, fullscreen and
     * source controls.
     */
    private fun setupSoloMode() {
        // Completely hide all social Watch Party features
        findViewById<View>(R.id.roomStatus)?.visibility = View.GONE
        // The room id text sits inside a container that also holds the copy button, so hiding the
        // parent hides both.
        findViewById<View>(R.id.roomIdDisplay)?.parent?.let {
            if (it is View) it.visibility = View.GONE
        }
        findViewById<View>(R.id.socialGroup)?.visibility = View.GONE
        findViewById<View>(R.id.resyncBtn)?.visibility = View.GONE
        findViewById<View>(R.id.hostControls)?.visibility = View.GONE
        findViewById<View>(R.id.playbackControls)?.visibility = View.GONE
        
        // Hide toggle panel button since it controls nothing
        (findViewById<View>(R.id.togglePanelBtn)?.parent as? View)?.visibility = View.GONE
        
        // Ensure controlsPanel remains visible but compact
        val controls = findViewById<View>(R.id.controlsPanel)
        // Weight 0 with WRAP_CONTENT keeps the panel at its content height. In portrait,
        // updateLayoutForOrientation sets the same values again because isWatchParty is false.
        controls.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            0f
        )
    }

    /**
     * Binds the buttons that exist in both modes; the Watch Party–only buttons are bound in
     * setupWatchPartyUI.
     */
    private fun setupUIListeners() {
        findViewById<View>(R.id.backBtn).setOnClickListener { handleBackAction() }
        findViewById<View>(R.id.fullscreenBtn).setOnClickListener {
            // Toggles between the two orientations. The resulting configuration change reaches
            // onConfigurationChanged, which rebuilds the layout.
            val isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            requestedOrientation = if (isPortrait) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Hook up the server buttons
        findViewById<View>(R.id.src111)?.setOnClickListener { selectSource("111movies") }
        // Each button passes the source id that changeSource, the tint logic and the
        // source_changed toast all key on. The ids must match those tables exactly.
        findViewById<View>(R.id.srcVidSrc)?.setOnClickListener { selectSource("vidsrc") }
        findViewById<View>(R.id.srcVidSrcSh)?.setOnClickListener { selectSource("vidsrcSh") }
        findViewById<View>(R.id.srcVidSrcApi)?.setOnClickListener { selectSource("vidsrcApi") }
        findViewById<View>(R.id.srcVidCore)?.setOnClickListener { selectSource("vidcore") }
        findViewById<View>(R.id.srcYapGrid)?.setOnClickListener { selectSource("yapgrid") }
        findViewById<View>(R.id.srcVidFast)?.setOnClickListener { selectSource("vidfast") }
        findViewById<View>(R.id.srcEmbedMaster)?.setOnClickListener { selectSource("embedmaster") }
        findViewById<View>(R.id.srcVidnest)?.setOnClickListener { selectSource("vidnest") }
        findViewById<View>(R.id.srcVidnestSub)?.setOnClickListener { selectSource("vidnest_sub") }
        findViewById<View>(R.id.srcVidnestDub)?.setOnClickListener { selectSource("vidnest_dub") }


        // Fullscreen reaction buttons
        findViewById<View>(R.id.fsReactHeart).setOnClickListener { emitReaction("❤️") }
        // These reaction buttons live in the fullscreen bar, which updateLayoutForOrientation
        // currently keeps hidden in both orientations.
        findViewById<View>(R.id.fsReactLaugh).setOnClickListener { emitReaction("😂") }
        findViewById<View>(R.id.fsReactFire).setOnClickListener { emitReaction("🔥") }
        findViewById<View>(R.id.fsReactClap).setOnClickListener { emitReaction("👏") }
        findViewById<View>(R.id.fsReactThumb).setOnClickListener { emitReaction("👍") }
    }

    /**
     * Switches the local page first, then tells the room, so the user who picked the source never
     * waits on the server.
     */
    private fun selectSource(source: String) {
        changeSource(source)
        // Broadcast only while connected and in a party. In solo mode, or while offline, the
        // change stays local.
        if (isWatchParty && socket?.connected() == true) {
            val data = JSONObject().apply {
                put("roomId", roomId)
                put("source", source)
            }
            socket?.emit("source_change", data)
        }
    }

    /**
     * Sends an emoji to the room. The check is only for a non-null socket, not for a live
     * connection. The incoming "reaction" handler is what draws the emoji.
     */
    private fun emitReaction(reaction: String) {
        if (isWatchParty && socket != null) {
            val data = JSONObject().apply {
                put("roomId", roomId)
                put("reaction", reaction)
            }
            socket?.emit("reaction", data)
        }
    }

    /**
     * Back goes through three stages: first leave the page's custom fullscreen, then rotate
     * landscape back to portrait, and only from portrait close the screen.
     */
    private fun handleBackAction() {
        if (customView != null) {
            // Reuses the WebChromeClient's own hide logic, so view removal, the callback and
            // orientation are restored in one place.
            webView.webChromeClient?.onHideCustomView()
        } else {
            val isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            if (!isPortrait) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                finish()
            }
        }
    }

    /**
     * Alerts the user with a 100 ms vibration and a 150 ms beep. If either throws, it falls back
     * to a notification-stream beep, and it ignores a failure of that too.
     */
    private fun playNotificationSound() {
        try {
            // Trigger a short, crisp system haptic buzz
            val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // VibrationEffect exists only from API 26; older devices use the deprecated duration
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(100)
            }
            
            // Play a short beep tone
            alarmToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150)
        } catch (e: Exception) {
            try {
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP)
            } catch (e2: Exception) {}
        }
    }

    /**
     * Hides or shows the status and navigation bars. API 30 and later use the
     * WindowInsetsController; earlier versions set the legacy systemUiVisibility flags.
     */
    private fun setImmersiveMode(enable: Boolean) {
        if (enable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false)
                window.insetsController?.let { controller ->
                    controller.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                    // A swipe from the edge shows the bars temporarily without leaving immersive
                    // mode.
                    controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            } else {
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN)
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Restores normal insets fitting, so the portrait layout is not drawn under the
                // status bar.
                window.setDecorFitsSystemWindows(true)
                window.insetsController?.show(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
            } else {
                // Clears every legacy flag at once, including the layout flags set when immersive
                // mode was enabled.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            }
        }
    }

    /**
     * The player is not recreated on rotation, so the layout is adjusted here instead; the WebView
     * and socket keep running.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayoutForOrientation(newConfig.orientation)
    }

    /**
     * Landscape gives the video the whole screen and hides the controls. Portrait pins the video
     * to 250 dp and sizes the controls panel according to whether its content is expanded.
     */
    private fun updateLayoutForOrientation(orientation: Int) {
        val isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE
        val videoContainer = findViewById<View>(R.id.videoContainer)
        val controlsPanel = findViewById<View>(R.id.controlsPanel)
        val fsReactions = findViewById<View>(R.id.fullscreenReactions)

        if (isLandscape) {
            setImmersiveMode(true)
            controlsPanel.visibility = View.GONE
            // The reaction bar is hidden in landscape too, so the portrait branch and this one
            // both leave it GONE.
            fsReactions.visibility = View.GONE // Hide the reaction bar for full-screen playback
            // Weight 1 with MATCH_PARENT lets the video container absorb all the height the hidden
            // panel freed.
            videoContainer.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1f
            )
        } else {
            setImmersiveMode(false)
            controlsPanel.visibility = View.VISIBLE
            fsReactions.visibility = View.GONE
            val videoHeightDp = 250f
            // Converts dp to pixels for this screen's density. For example, at a density of 2.75,
            // 250 dp gives 687.5, which toInt truncates to 687 px.
            val videoHeightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, videoHeightDp, resources.displayMetrics).toInt()
            videoContainer.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                videoHeightPx,
                0f
            )
            val panelContent = findViewById<View>(R.id.panelContent)
            // The expanded party panel takes the remaining height (0 height with weight 1). A
            // collapsed panel, or solo mode, wraps its content instead. This mirrors the state
            // left by the toggle button in setupWatchPartyUI.
            if (isWatchParty && panelContent.visibility != View.GONE) {
                controlsPanel.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    1f
                )
            } else {
                controlsPanel.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    0f
                )
            }
        }
    }

    /**
     * Configures the player WebView: settings, request filtering, navigation rules, fullscreen
     * handling and the heartbeat bridge. It then loads the default source.
     */
    private fun setupWebView() {
        webView = findViewById(R.id.playerWebView)
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            // Lets the injected script and runVideoCommand start playback without a tap inside the
            // page.
            mediaPlaybackRequiresUserGesture = false
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            allowFileAccess = true
            loadWithOverviewMode = true
            useWideViewPort = true
            javaScriptCanOpenWindowsAutomatically = false
            setSupportMultipleWindows(false)
            databaseEnabled = true
            // A fixed mobile browser user agent replaces the WebView default on every request.
            userAgentString = "Mozilla/5.0 (Linux; Android 10; SM-G973F) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.106 Mobile Safari/537.36"
        }

        webView.webViewClient = object : WebViewClient() {
            // Plain substrings, matched anywhere in the URL (the query string included), not only
            // against the host.
            private val adServers = listOf(
                "doubleclick.net", "googleadservices.com", "adsystem.com",
                "popads.net", "propellerads.com", "adsterra.com",
                "onclickads.net", "exoclick.com", "syndication.exoclick.com",
                "adcash.com", "hilltopads.com", "realsrv.com",
                "highcpmgate.com", "highcpmrevenuenetwork.com",
                "jads.co", "juicyads.com", "mads.com",
                "traffichaus.com", "adultadworld.com", "trafficjunky.com",
                "popcash.net", "popunder.net", "popmyads.com",
                "adskeeper.co.uk", "mgid.com", "outbrain.com",
                "taboola.com", "revcontent.com", "adblade.com",
                "adroll.com"
            )

            // Called on a WebView background thread for every subresource. A matching URL gets an
            // empty text/plain body instead of a network load; everything else goes through the
            // default handling.
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                val url = request?.url?.toString()
                if (url != null) {
                    for (server in adServers) {
                        if (url.contains(server)) {
                            return WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream("".toByteArray()))
                        }
                    }
                }
                return super.shouldInterceptRequest(view, request)
            }

            // Returning true cancels a navigation; returning false lets the WebView load it. A
            // null request is allowed through.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url?.toString() ?: return false
                val host = request.url?.host ?: ""
                val scheme = request.url?.scheme ?: ""
                // Blocks every non-web scheme, such as intent or market links, before any host
                // check.
                if (scheme != "http" && scheme != "https") return true

                for (server in adServers) {
                    if (url.contains(server) || host.contains(server)) return true
                }

                val allowedHosts = listOf(
                    "111movies.net", "player.vidmario.net", "vidmario.net",
                    "vidsrc.me", "vidsrc.sh", "vidsrc.to", "vidsrc.net", "vidsrc.stream", "vidsrc.pro", "vidsrc.in",
                    "vidsrc.pm", "vidsrc.xyz", "vidsrc.cc", "vidsrc.io",
                    "videasy.net", "vidnest.fun", "vidcore.io", "yapgrid.com",
                    "vidfast.vc", "embedmaster.link", "superembed", "2embed",
                    "cloudnest", "turbovid", "upstream"
                )

                // Substring match on the host, so subdomains of the listed player hosts and hosts
                // merely containing a listed word are all allowed.
                if (allowedHosts.any { host.contains(it) }) return false

                // Top-level navigation to any other host is cancelled, so the player page cannot
                // be replaced. Unlisted navigations inside frames still load.
                if (request.isForMainFrame) return true
                return false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Runs again after every page finish, including navigations in the main frame; the
                // script's own wpInjected flag stops it from being installed twice in one
                // document.
                injectExtensionLogic()
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            // A second fullscreen request while one is active is refused by releasing its callback
            // immediately, so only one custom view is ever attached.
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                if (customView != null) {
                    callback?.onCustomViewHidden()
                    return
                }
                customView = view
                customViewCallback = callback
                // Forcing landscape triggers onConfigurationChanged. The normal containers are
                // hidden afterwards because the custom view now covers the decor view.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                (window.decorView as ViewGroup).addView(customView)
                findViewById<View>(R.id.videoContainer).visibility = View.GONE
                findViewById<View>(R.id.controlsPanel).visibility = View.GONE
                setImmersiveMode(true)
            }

            // Undoes onShowCustomView in reverse, removing the view before telling the page.
            // Orientation always returns to portrait, whatever it was before fullscreen.
            override fun onHideCustomView() {
                (window.decorView as ViewGroup).removeView(customView)
                // Clearing this first makes handleBackAction and the reaction handler treat the
                // screen as normal again.
                customView = null
                customViewCallback?.onCustomViewHidden()
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                findViewById<View>(R.id.videoContainer).visibility = View.VISIBLE
                findViewById<View>(R.id.controlsPanel).visibility = View.VISIBLE
                setImmersiveMode(false)
            }
        }

        // ── JS bridge receiving playback heartbeats from the page ──
        webView.addJavascriptInterface(object : Any() {
            // The page script calls this through the "AndroidBridge" object roughly once a second,
            // plus once for every qualifying postMessage. It receives a JSON string with optional
            // currentTime and isPlaying.
            @android.webkit.JavascriptInterface
            fun onHeartbeat(json: String) {
                // Bridge calls arrive on a WebView background thread. Hopping to the main thread
                // keeps these field writes ordered with the socket handlers, which also run there.
                runOnUiThread {
                    try {
                        val data = JSONObject(json)
                        if (data.has("currentTime")) {
                            // A missing or non-numeric value keeps the previous position, so a
                            // partial heartbeat never resets the time to 0.
                            lastCurrentTime = data.optDouble("currentTime", lastCurrentTime)
                        }
                        if (data.has("isPlaying")) {
                            lastIsPlaying = data.optBoolean("isPlaying", lastIsPlaying)
                        }
                        // The timestamp is refreshed on every parsed heartbeat, restarting
                        // getPlaybackTime's extrapolation from this report.
                        lastPlaybackUpdatedAt = System.currentTimeMillis()
                        
                        // Relay heartbeat to the Watch Party server
                        if (socket != null && socket!!.connected()) {
                            // The same JSON object is forwarded with roomId added, so the server
                            // receives the page's own fields unchanged.
                            data.put("roomId", roomId)
                            socket?.emit("heartbeat", data)
                        }

                        // Auto-save playback progress and mark as recently watched
                        if (lastCurrentTime > 10.0) {
                            // Positions under 10 seconds are not saved, so briefly opening a title
                            // neither overwrites its progress nor adds it to the recent list.
                            val prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
                            prefs.edit().putFloat(progressKey, lastCurrentTime.toFloat()).apply()
                            // SharedPreferences must not have the set it returns modified in
                            // place, so a copy is made first. movieId is the same for every
                            // episode, which means a show appears only once in recent_ids.
                            val set = prefs.getStringSet("recent_ids", mutableSetOf())?.toMutableSet() ?: mutableSetOf()
                            set.add(movieId)
                            prefs.edit().putStringSet("recent_ids", set).apply()
                        }
                    } catch (e: Exception) {}
                }
            }
        }, "AndroidBridge")

        // The initial TV URL is built from the intent extras; currentSeason and currentEpisode
        // hold the same values at this point.
        val season = intent.getStringExtra("season") ?: "1"
        val episode = intent.getStringExtra("episode") ?: "1"
        // Resetting to the default lets changeSource detect a real switch later. The tint buttons
        // are not updated by this load.
        currentSource = "111movies"

        val url = if (isTv) {
            "https://111movies.net/tv/$movieId/$season/$episode"
        } else {
            "https://111movies.net/movie/$movieId"
        }
        webView.loadUrl(url)
    }

    /**
     * Loads the page for a source id and highlights its button. If the source is already active
     * and a page has loaded, nothing happens, so echoed room events do not reload the player.
     */
    private fun changeSource(source: String) {
        if (source == currentSource && webView.url != null) return
        currentSource = source
        // Season and episode come from currentSeason and currentEpisode, falling back to the
        // intent, then to "1" for TV. Movies ignore them.
        val activeS = currentSeason.ifEmpty { intent.getStringExtra("season") ?: if (isTv) "1" else "" }
        val activeE = currentEpisode.ifEmpty { intent.getStringExtra("episode") ?: if (isTv) "1" else "" }

        // Each id maps to one host. TV paths end in /season/episode; for example, season "2" and
        // episode "5" give .../tv/<movieId>/2/5. Unknown ids, such as an unrecognised value from
        // room_state, load the default source.
        val url = when (source) {
            "111movies" -> if (isTv) "https://111movies.net/tv/$movieId/$activeS/$activeE" else "https://111movies.net/movie/$movieId"
            "vidsrcSh" -> if (isTv) "https://vidsrc.sh/embed/tv/$movieId/$activeS/$activeE" else "https://vidsrc.sh/embed/movie/$movieId"
            "vidsrcApi" -> if (isTv) "https://vidsrc.to/embed/tv/$movieId/$activeS/$activeE" else "https://vidsrc.to/embed/movie/$movieId"
            "vidcore" -> if (isTv) "https://vidcore.io/tv/$movieId/$activeS/$activeE" else "https://vidcore.io/movie/$movieId"
            "yapgrid" -> if (isTv) "https://yapgrid.com/embed/tv/$movieId/$activeS/$activeE" else "https://yapgrid.com/embed/movie/$movieId"
            "vidfast" -> if (isTv) "https://vidfast.vc/tv/$movieId/$activeS/$activeE" else "https://vidfast.vc/movie/$movieId"
            "embedmaster" -> if (isTv) "https://embedmaster.link/tv/$movieId/$activeS/$activeE" else "https://embedmaster.link/movie/$movieId"
            "vidnest" -> if (isTv) "https://vidnest.fun/tv/$movieId/$activeS/$activeE" else "https://vidnest.fun/movie/$movieId"
            "vidnest_sub" -> {
                if (anilistId.isNotEmpty()) {
                    // With an anime id, the TV path keeps only the episode number and the movie
                    // path always asks for episode 1. The season is dropped because the lookup in
                    // fetchMediaDetailsAndAnilist already searched for that season by name.
                    if (isTv) "https://vidnest.fun/anime/$anilistId/$activeE/sub" else "https://vidnest.fun/anime/$anilistId/1/sub"
                } else {
                    if (isTv) "https://vidnest.fun/tv/$movieId/$activeS/$activeE" else "https://vidnest.fun/movie/$movieId"
                }
            }
            "vidnest_dub" -> {
                if (anilistId.isNotEmpty()) {
                    if (isTv) "https://vidnest.fun/anime/$anilistId/$activeE/dub" else "https://vidnest.fun/anime/$anilistId/1/dub"
                } else {
                    if (isTv) "https://vidnest.fun/tv/$movieId/$activeS/$activeE" else "https://vidnest.fun/movie/$movieId"
                }
            }
            "vidsrc" -> if (isTv) "https://vidsrc.me/embed/tv/$movieId/$activeS/$activeE" else "https://vidsrc.me/embed/movie/$movieId"
            else -> if (isTv) "https://111movies.net/tv/$movieId/$activeS/$activeE" else "https://111movies.net/movie/$movieId"
        }
        // The load starts before the buttons are re-tinted; onPageFinished will inject the helper
        // script into the new page.
        webView.loadUrl(url)

        // Update button tints to reflect active state
        val activeColor = android.content.res.ColorStateList.valueOf(android.graphics.Color.parseColor("#38BDF8"))
        val inactiveColor = android.content.res.ColorStateList.valueOf(android.graphics.Color.parseColor("#222222"))

        // Exactly one button receives the active tint, the one whose id equals source. The default
        // button also lights for the alias "111".
        findViewById<Button>(R.id.src111)?.backgroundTintList = if (source == "111movies" || source == "111") activeColor else inactiveColor
        findViewById<Button>(R.id.srcVidSrc)?.backgroundTintList = if (source == "vidsrc") activeColor else inactiveColor
        findViewById<Button>(R.id.srcVidSrcSh)?.backgroundTintList = if (source == "vidsrcSh") activeColor else inactiveColor
        findViewById<Button>(R.id.srcVidSrcApi)?.backgroundTintList = if (source == "vidsrcApi") activeColor else inactiveColor
        findViewById<Button>(R.id.srcVidCore)?.backgroundTintList = if (source == "vidcore") activeColor else inactiveColor
        findViewById<Button>(R.id.srcYapGrid)?.backgroundTintList = if (source == "yapgrid") activeColor else inactiveColor
        findViewById<Button>(R.id.srcVidFast)?.backgroundTintList = if (source == "vidfast") activeColor else inactiveColor
        findViewById<Button>(R.id.srcEmbedMaster)?.backgroundTintList = if (source == "embedmaster") activeColor else inactiveColor
        findViewById<Button>(R.id.srcVidnest)?.backgroundTintList = if (source == "vidnest") activeColor else inactiveColor
        findViewById<Button>(R.id.srcVidnestSub)?.backgroundTintList = if (source == "vidnest_sub") activeColor else inactiveColor
        findViewById<Button>(R.id.srcVidnestDub)?.backgroundTintList = if (source == "vidnest_dub") activeColor else inactiveColor
    }

    /**
     * Installs a helper script in the loaded page. It suppresses pop-ups, reports playback to
     * AndroidBridge, and resumes once at the saved position for progressKey.
     */
    private fun injectExtensionLogic() {
        val prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
        // Read at injection time and inserted into the script as a literal. For example, 754.5f
        // becomes "754.5 > 0", while 0f gives "0.0 > 0", which is false, so nothing is resumed.
        val savedProgress = prefs.getFloat(progressKey, 0f)
        // The script keeps three behaviours. It turns position messages posted by embedded frames
        // into heartbeats, with a missing isPlaying counted as playing. Every second it polls the
        // first top-level video element and reports it. It also asks every iframe to report its
        // state. The single resumed flag ensures the saved position is applied only once, either
        // to the local video or as a WP_SYNC message to the frames.
        val script = """
            javascript:(function() {
                if (window.wpInjected) return;
                window.wpInjected = true;
                window.open = function() { return null; };
                const style = document.createElement('style');
                style.innerHTML = 'iframe[src*="realsrv"], iframe[src*="highcpm"], div[class*="ad-"] { display: none !important; pointer-events: none !important; }';
                document.head.appendChild(style);

                window.addEventListener('message', function(event) {
                    if (!event.data) return;
                    if (event.data.type === 'WP_REPORT_TIME' || (typeof event.data.currentTime === 'number')) {
                        try {
                            AndroidBridge.onHeartbeat(JSON.stringify({
                                isPlaying: event.data.isPlaying !== false,
                                currentTime: event.data.currentTime
                            }));
                        } catch(e) {}
                    }
                });

                let resumed = false;
                setInterval(() => {
                    const video = document.querySelector('video');
                    if (video) {
                        if (!resumed && $savedProgress > 0) {
                            resumed = true;
                            video.currentTime = $savedProgress;
                        }
                        AndroidBridge.onHeartbeat(JSON.stringify({
                            isPlaying: !video.paused,
                            currentTime: video.currentTime
                        }));
                    }
                    const iframes = document.querySelectorAll('iframe');
                    for (const iframe of iframes) {
                        try {
                            if (iframe.contentWindow) {
                                iframe.contentWindow.postMessage({ type: 'WP_SYNC_REQUEST' }, '*');
                                if (!resumed && $savedProgress > 0) {
                                    resumed = true;
                                    iframe.contentWindow.postMessage({ type: 'WP_SYNC', currentTime: $savedProgress, isPlaying: true }, '*');
                                }
                            }
                        } catch (e) {}
                    }
                }, 1000);
            })();
        """.trimIndent()
        // evaluateJavascript runs the script in the current main-frame document; the null callback
        // discards any result.
        webView.evaluateJavascript(script, null)
    }

    /**
     * Drives whatever player the page exposes: jwplayer first, otherwise the first videojs player,
     * and then every top-level video element. The same command is also posted to every iframe as
     * WP_SYNC, followed by WP_PLAY or WP_PAUSE.
     */
    private fun runVideoCommand(isPlaying: Boolean, seekTime: Double? = null) {
        // Negative or missing seek times are passed to the page as null
        val seekStr = if (seekTime != null && seekTime >= 0.0) seekTime.toString() else "null"
        // Direct video elements are only moved when they are more than 2 seconds off. For example,
        // a seek to 300.0 leaves a video at 299.0 where it is, but jumps one at 296.0. jwplayer,
        // videojs and the frames always receive the seek.
        val script = """
            javascript:(function() {
                const isPlaying = $isPlaying;
                const seekTime = $seekStr;
                const videos = document.querySelectorAll('video');
                
                try {
                    if (typeof jwplayer === 'function') {
                        if (seekTime !== null && jwplayer().seek) {
                            jwplayer().seek(seekTime);
                        }
                        if (isPlaying && jwplayer().play) jwplayer().play();
                        else if (!isPlaying && jwplayer().pause) jwplayer().pause();
                    } else if (typeof videojs === 'function' && videojs.players) {
                        const player = Object.values(videojs.players)[0];
                        if (player) {
                            if (seekTime !== null) player.currentTime(seekTime);
                            if (isPlaying) player.play();
                            else player.pause();
                        }
                    }
                } catch(e) {}
                
                videos.forEach(video => {
                    if (seekTime !== null) {
                        const diff = Math.abs(video.currentTime - seekTime);
                        if (diff > 2) video.currentTime = seekTime;
                    }
                    if (isPlaying) video.play().catch(e => console.log('play failed', e));
                    else video.pause();
                });
                
                const iframes = document.querySelectorAll('iframe');
                for (const iframe of iframes) {
                    try {
                        if (iframe.contentWindow) {
                            const msg = { type: 'WP_SYNC', isPlaying: isPlaying };
                            if (seekTime !== null) msg.currentTime = seekTime;
                            iframe.contentWindow.postMessage(msg, '*');
                            iframe.contentWindow.postMessage({ type: isPlaying ? 'WP_PLAY' : 'WP_PAUSE' }, '*');
                        }
                    } catch (e) {}
                }
            })();
        """.trimIndent()
        webView.evaluateJavascript(script, null)
    }

    /**
     * Creates the room socket and registers every event handler before calling connect, so no
     * early event arrives unhandled. The Watch Party UI is then wired up even if socket creation
     * throws.
     */
    private fun setupSocket() {
        try {
            // The websocket transport only, without the polling fallback.
            val opts = IO.Options.builder().setTransports(arrayOf("websocket")).build()
            socket = IO.socket(ApiService.BASE_URL, opts)

            // Socket.IO fires this on every connect, reconnects included. join_room is therefore
            // re-sent each time, carrying whatever episode is current at that moment.
            socket?.on(Socket.EVENT_CONNECT) {
                runOnUiThread {
                    Toast.makeText(this@PlayerActivity, "Connected to Watch Party!", Toast.LENGTH_SHORT).show()
                    val prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
                    // The stored token is sent with the join data; onCreate has already ensured it
                    // is non-empty.
                    val token = prefs.getString("token", "") ?: ""
                    
                    val joinData = JSONObject().apply {
                        put("roomId", roomId)
                        put("movieId", movieId)
                        put("username", username)
                        put("token", token)
                        // The episode playing now, which a sync may have changed since launch.
                        if (isTv) {
                            put("season", currentSeason)
                            put("episode", currentEpisode)
                        }
                    }
                    socket?.emit("join_room", joinData)
                }
            }

            // Guest Sync Listeners
            socket?.on("room_state") { args ->
                val data = args[0] as JSONObject
                val userCount = data.optInt("userCount", 1)
                val isLocked = data.optBoolean("isLocked", false)
                val ownerId = data.optString("ownerId")
                val sourceFromState = data.optString("source", "")
                runOnUiThread {
                    findViewById<TextView>(R.id.roomStatus).text = "🟢 Connected as $username • $userCount viewer(s) ${if (isLocked) "🔒" else ""}"
                    // Host controls are only ever made visible here, never hidden again. The
                    // switch is set programmatically, which the isPressed check in
                    // setupWatchPartyUI keeps from being sent back.
                    if (socket?.id() == ownerId) {
                        findViewById<View>(R.id.hostControls).visibility = View.VISIBLE
                        findViewById<Switch>(R.id.lockControlsSwitch).isChecked = isLocked
                    }
                    // Sync Server Source when joining/rejoining the room
                    if (sourceFromState.isNotEmpty() && sourceFromState != currentSource) {
                        changeSource(sourceFromState)
                    }
                }
            }

            socket?.on("room_error") { args ->
                val data = args.getOrNull(0) as? JSONObject
                // The fallback text is used only when no object arrives; an object without
                // "message" gives an empty string.
                val message = data?.optString("message") ?: "Watch Party room error"
                runOnUiThread {
                    Toast.makeText(this@PlayerActivity, message, Toast.LENGTH_LONG).show()
                    findViewById<TextView>(R.id.roomStatus).text = "❌ $message"
                }
            }

            // Replaces the whole chat view with the server's backlog, so a reconnect does not
            // duplicate messages. Entries that are not objects are skipped.
            socket?.on("chat_history") { args ->
                val messages = args[0] as? JSONArray ?: return@on
                runOnUiThread {
                    val chatContainer = findViewById<LinearLayout>(R.id.chatContainer)
                    chatContainer.removeAllViews()
                    
                    for (i in 0 until messages.length()) {
                        val msgObj = messages.optJSONObject(i) ?: continue
                        // A missing name becomes "System", which appendChatMessage leaves
                        // uncoloured and not clickable.
                        val user = msgObj.optString("username", "System")
                        val msg = msgObj.optString("message")
                        appendChatMessage(user, msg)
                    }
                }
            }

            // Shows a single indicator for the most recent typer. Any stop event hides it,
            // whichever user sent the stop.
            socket?.on("typing") { args ->
                val data = args.getOrNull(0) as? JSONObject ?: return@on
                val isTyping = data.optBoolean("typing", false)
                val userName = data.optString("username", "")
                runOnUiThread {
                    val indicator = findViewById<TextView>(R.id.typingIndicator)
                    if (isTyping && userName.isNotEmpty()) {
                        indicator.text = "$userName is typing..."
                        indicator.visibility = View.VISIBLE
                    } else {
                        indicator.visibility = View.GONE
                    }
                }
            }

            socket?.on("chat_message") { args ->
                val data = args[0] as JSONObject
                val user = data.optString("username", "System")
                // Reads "message" and falls back to the "msg" key when it is missing, so both
                // payload shapes display.
                val msg = data.optString("message", data.optString("msg"))
                runOnUiThread {
                    playNotificationSound()
                    appendChatMessage(user, msg)
                }
            }

            // Updates the viewer count inside the existing status text rather than rebuilding the
            // whole line.
            socket?.on("user_joined") { args ->
                val data = args[0] as JSONObject
                val userCount = data.optInt("userCount", 1)
                val joinedUser = data.optString("username")
                val isSilent = data.optBoolean("silent", false)
                runOnUiThread {
                    val tv = findViewById<TextView>(R.id.roomStatus)
                    val current = tv.text.toString()
                    // For example, "… • 3 viewer(s)" with userCount 4 becomes "… • 4 viewer(s)".
                    // If the text holds no count, as after a room_error, it is left unchanged.
                    val replaced = current.replace(Regex("\\d+ viewer\\(s\\)"), "$userCount viewer(s)")
                    tv.text = replaced
                    // Silent joins, and joins with no name, update the count without a toast.
                    if (!isSilent) {
                        if (joinedUser.isNotEmpty()) {
                            Toast.makeText(this@PlayerActivity, "$joinedUser joined 🍿", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }

            socket?.on("user_left") { args ->
                val data = args[0] as JSONObject
                // Defaults to 0 here, whereas user_joined defaults to 1.
                val userCount = data.optInt("userCount", 0)
                runOnUiThread {
                    val tv = findViewById<TextView>(R.id.roomStatus)
                    val current = tv.text.toString()
                    val replaced = current.replace(Regex("\\d+ viewer\\(s\\)"), "$userCount viewer(s)")
                    tv.text = replaced
                }
            }

            // Floats the received emoji up over the video, then removes it. The beep and vibration
            // play for every reaction.
            socket?.on("reaction") { args ->
                val data = args[0] as JSONObject
                val reaction = data.optString("reaction")
                runOnUiThread {
                    playNotificationSound()
                    
                    // In custom fullscreen the normal container is hidden, so the emoji is drawn
                    // over the decor view instead.
                    val parentView = (if (customView != null) {
                        window.decorView
                    } else {
                        findViewById<View>(R.id.videoContainer)
                    }) as ViewGroup

                    val emojiView = android.widget.TextView(this@PlayerActivity)
                    emojiView.text = reaction
                    
                    val orientation = emojiView.resources.configuration.orientation
                    val isCurrentlyLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE || customView != null
                    // Text size in sp: 70 in landscape or fullscreen, 40 in portrait.
                    val emojiSize = if (isCurrentlyLandscape) 70f else 40f
                    emojiView.textSize = emojiSize

                    val params = android.widget.FrameLayout.LayoutParams(
                        android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                        android.widget.FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                    params.gravity = android.view.Gravity.BOTTOM or android.view.Gravity.END
                    params.bottomMargin = if (customView != null) 200 else 50
                    // Margins are in raw pixels. The random horizontal offset from 50 to 250 px
                    // spreads out reactions that arrive together.
                    params.rightMargin = (50..250).random()
                    emojiView.layoutParams = params

                    parentView.addView(emojiView)

                    // Moves the emoji up 800 px while fading it out over 2.5 seconds. The end
                    // action detaches the view so the emojis do not pile up in the container.
                    emojiView.animate()
                        .translationY(-800f)
                        .alpha(0f)
                        .setDuration(2500)
                        .withEndAction {
                            parentView.removeView(emojiView)
                        }
                        .start()
                }
            }

            // Remote play. Only a large drift causes a seek, so small network delays do not make
            // the video jump.
            socket?.on("play") { args ->
                runOnUiThread {
                    lastIsPlaying = true
                    // Setting the timestamp to now before getPlaybackTime makes the elapsed time
                    // about zero, so localTime is the last reported position.
                    lastPlaybackUpdatedAt = System.currentTimeMillis()
                    
                    val data = args.getOrNull(0) as? JSONObject
                    val remoteTime = data?.optDouble("currentTime", -1.0) ?: -1.0
                    val localTime = getPlaybackTime()
                    
                    // Seeks only when the remote time is positive and more than 5 seconds from the
                    // local one. For example, local 100 with remote 108 seeks to 108; remote 103
                    // just plays.
                    val safeSeek = if (remoteTime > 0.0 && Math.abs(localTime - remoteTime) > 5.0) {
                        remoteTime
                    } else {
                        null
                    }
                    runVideoCommand(true, safeSeek)
                }
            }
            // Remote pause, with the same 5-second drift rule as play.
            socket?.on("pause") { args ->
                runOnUiThread {
                    lastIsPlaying = false
                    lastPlaybackUpdatedAt = System.currentTimeMillis()
                    
                    val data = args.getOrNull(0) as? JSONObject
                    val remoteTime = data?.optDouble("currentTime", -1.0) ?: -1.0
                    val localTime = getPlaybackTime()
                    
                    val safeSeek = if (remoteTime > 0.0 && Math.abs(localTime - remoteTime) > 5.0) {
                        remoteTime
                    } else {
                        null
                    }
                    runVideoCommand(false, safeSeek)
                }
            }
            // An explicit seek always moves to the given time, defaulting to 0.0 and to playing.
            // The local state is overwritten first so later interpolation starts from there.
            socket?.on("seek") { args ->
                runOnUiThread {
                    val data = args.getOrNull(0) as? JSONObject ?: return@runOnUiThread
                    val isPlaying = data.optBoolean("isPlaying", true)
                    val currentTime = data.optDouble("currentTime", 0.0)
                    
                    lastIsPlaying = isPlaying
                    lastCurrentTime = currentTime
                    lastPlaybackUpdatedAt = System.currentTimeMillis()
                    
                    runVideoCommand(isPlaying, currentTime)
                }
            }
            // Same handling as seek. It usually answers this client's resync button, but it always
            // forces the time and play state it receives.
            socket?.on("resync") { args ->
                runOnUiThread {
                    val data = args.getOrNull(0) as? JSONObject ?: return@runOnUiThread
                    val isPlaying = data.optBoolean("isPlaying", true)
                    val currentTime = data.optDouble("currentTime", 0.0)
                    
                    lastIsPlaying = isPlaying
                    lastCurrentTime = currentTime
                    lastPlaybackUpdatedAt = System.currentTimeMillis()
                    
                    runVideoCommand(isPlaying, currentTime)
                }
            }
            // Shows a readable name for the new source, with unknown ids shown as they are, and
            // then loads it. changeSource ignores the event when the source is already active.
            socket?.on("source_changed") { args ->
                val data = args[0] as JSONObject
                val source = data.optString("source")
                runOnUiThread {
                    val sourceName = when (source) {
                        "111movies" -> "111Movies"
                        "vidsrcSh" -> "VidSrc.sh"
                        "vidsrcApi" -> "VidSrc.to"
                        "vidcore" -> "VidCore"
                        "yapgrid" -> "YapGrid"
                        "vidfast" -> "VidFast"
                        "embedmaster" -> "EmbedMaster"
                        "vidnest" -> "VidNest"
                        "vidnest_sub" -> "VidNest (Sub)"
                        "vidnest_dub" -> "VidNest (Dub)"
                        "vidsrc" -> "VidSrc"
                        else -> source
                    }
                    Toast.makeText(this@PlayerActivity, "📡 Server changed to $sourceName", Toast.LENGTH_SHORT).show()
                    changeSource(source)
                }
            }

            // Updates the shared episode fields, which affect progressKey, rejoin data and share
            // links, then reloads the current source directly. changeSource cannot be used because
            // it skips an unchanged source.
            socket?.on("episode_changed") { args ->
                val data = args[0] as JSONObject
                val newSeason = data.optString("season", "1")
                val newEpisode = data.optString("episode", "1")
                runOnUiThread {
                    currentSeason = newSeason
                    currentEpisode = newEpisode
                    
                    // Always uses the TV path patterns, whatever isTv says. The anime sources
                    // without an anime id fall back to their TV path.
                    val url = when (currentSource) {
                        "111movies" -> "https://111movies.net/tv/$movieId/$newSeason/$newEpisode"
                        "vidsrcSh" -> "https://vidsrc.sh/embed/tv/$movieId/$newSeason/$newEpisode"
                        "vidsrcApi" -> "https://vidsrc.to/embed/tv/$movieId/$newSeason/$newEpisode"
                        "vidcore" -> "https://vidcore.io/tv/$movieId/$newSeason/$newEpisode"
                        "yapgrid" -> "https://yapgrid.com/embed/tv/$movieId/$newSeason/$newEpisode"
                        "vidfast" -> "https://vidfast.vc/tv/$movieId/$newSeason/$newEpisode"
                        "embedmaster" -> "https://embedmaster.link/tv/$movieId/$newSeason/$newEpisode"
                        "vidnest" -> "https://vidnest.fun/tv/$movieId/$newSeason/$newEpisode"
                        "vidnest_sub" -> if (anilistId.isNotEmpty()) "https://vidnest.fun/anime/$anilistId/$newEpisode/sub" else "https://vidnest.fun/tv/$movieId/$newSeason/$newEpisode"
                        "vidnest_dub" -> if (anilistId.isNotEmpty()) "https://vidnest.fun/anime/$anilistId/$newEpisode/dub" else "https://vidnest.fun/tv/$movieId/$newSeason/$newEpisode"
                        "vidsrc" -> "https://vidsrc.me/embed/tv/$movieId/$newSeason/$newEpisode"
                        else -> "https://111movies.net/tv/$movieId/$newSeason/$newEpisode"
                    }
                    webView.loadUrl(url)
                    Toast.makeText(this@PlayerActivity, "Episode changed: S${newSeason}E${newEpisode} 📺", Toast.LENGTH_SHORT).show()
                }
            }
            // Only a toast; nothing in this player is muted.
            socket?.on("mute_changed") { args ->
                val data = args[0] as JSONObject
                val isMuted = data.optBoolean("muted", false)
                runOnUiThread {
                    Toast.makeText(this@PlayerActivity, if (isMuted) "Host muted the room 🔇" else "Host unmuted the room 🔊", Toast.LENGTH_SHORT).show()
                }
            }
            // Runs only after every listener is registered. Any exception before this point is
            // printed, and socket may remain null.
            socket?.connect()
        } catch (e: Exception) { e.printStackTrace() }
        setupWatchPartyUI()
    }

    /**
     * Adds one chat line with the sender's name coloured and in bold, then scrolls to the bottom.
     * Lines from "System" are plain and cannot be clicked.
     */
    private fun appendChatMessage(user: String, msg: String) {
        val chatContainer = findViewById<LinearLayout>(R.id.chatContainer) ?: return
        val tv = TextView(this)

        // Rich styling & interactive profile lookup link styling
        val colored = android.text.SpannableString("$user: $msg")
        if (user != "System") {
            val colorSpan = android.text.style.ForegroundColorSpan(android.graphics.Color.parseColor("#38bdf8"))
            // The spans cover the name only, from 0 to user.length, leaving ": " and the message
            // in the default white.
            colored.setSpan(colorSpan, 0, user.length, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            colored.setSpan(android.text.style.StyleSpan(android.graphics.Typeface.BOLD), 0, user.length, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tv.text = colored
        tv.setTextColor(android.graphics.Color.WHITE)
        tv.setPadding(0, 0, 0, 10)
        tv.textSize = 13f

        // Profile navigation listener
        if (user != "System") {
            // Tapping a user's line opens their profile, passing the name shown in chat.
            tv.setOnClickListener {
                val pIntent = Intent(this@PlayerActivity, ProfileActivity::class.java)
                pIntent.putExtra("targetUsername", user)
                startActivity(pIntent)
            }
        }
        
        chatContainer.addView(tv)
        // Posting the scroll delays it until the new line has been laid out; an immediate
        // fullScroll would stop short of it.
        findViewById<ScrollView>(R.id.chatScroll)?.post {
            findViewById<ScrollView>(R.id.chatScroll)?.fullScroll(android.view.View.FOCUS_DOWN)
        }
    }

    /**
     * Wires the room controls: share link, panel collapse, host lock, typing status, chat, quick
     * messages, playback buttons and reactions. It is called even when socket creation failed.
     */
    private fun setupWatchPartyUI() {
        findViewById<TextView>(R.id.roomIdDisplay).text = "Room ID: $roomId"

        findViewById<View>(R.id.copyRoomBtn).setOnClickListener {
            // Built when the button is tapped, so a TV link carries the episode currently playing
            // rather than the one at launch.
            val shareUrl = "https://watchparty.example/watch-party?movie=$movieId&room=$roomId" + (if (isTv) "&s=$currentSeason&e=$currentEpisode" else "")
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("Watch Party Link", shareUrl))
            Toast.makeText(this, "Link Copied!", Toast.LENGTH_SHORT).show()
        }

        val panelContent = findViewById<View>(R.id.panelContent)
        val togglePanelBtn = findViewById<ImageButton>(R.id.togglePanelBtn)
        val videoContainer = findViewById<View>(R.id.videoContainer)
        val controlsPanel = findViewById<View>(R.id.controlsPanel)

        // Collapsing lets the video take all remaining height and shrinks the panel to its header.
        // Expanding restores the 250 dp video and gives the rest to the panel.
        // updateLayoutForOrientation reads the same panelContent visibility after a rotation.
        findViewById<View>(R.id.togglePanelBtn).setOnClickListener {
            if (panelContent.visibility == View.VISIBLE) {
                panelContent.visibility = View.GONE
                togglePanelBtn.setImageResource(android.R.drawable.arrow_up_float)
                videoContainer.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    1f
                )
                controlsPanel.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    0f
                )
            } else {
                panelContent.visibility = View.VISIBLE
                togglePanelBtn.setImageResource(android.R.drawable.arrow_down_float)
                val videoHeightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250f, resources.displayMetrics).toInt()
                videoContainer.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    videoHeightPx,
                    0f
                )
                controlsPanel.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    1f
                )
            }
        }

        // isPressed is true only for a tap by the user. Programmatic changes of isChecked from
        // room_state are therefore not sent back as toggle_lock.
        findViewById<Switch>(R.id.lockControlsSwitch).setOnCheckedChangeListener { b, c ->
            if (b.isPressed) {
                val data = JSONObject().apply { put("roomId", roomId); put("locked", c) }
                socket?.emit("toggle_lock", data)
            }
        }

        // Created lazily on the main looper and shared by the listener closures below.
        var typingTimer: android.os.Handler? = null
        // Sends typing false. It runs 1.4 seconds after the last keystroke, or is cancelled by the
        // next one.
        val typingRunnable = Runnable {
            if (isWatchParty && socket != null) {
                val stopData = JSONObject().apply {
                    put("roomId", roomId)
                    put("typing", false)
                }
                socket?.emit("typing", stopData)
            }
        }

        findViewById<EditText>(R.id.chatInput).addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Every text change sends typing true and restarts the 1400 ms countdown, so typing
            // continuously sends a stop only after a pause.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (isWatchParty && socket != null) {
                    val typingData = JSONObject().apply {
                        put("roomId", roomId)
                        put("typing", true)
                    }
                    socket?.emit("typing", typingData)
                }
                
                // The same handler is reused, so removeCallbacks can cancel the previously posted
                // stop.
                if (typingTimer == null) typingTimer = android.os.Handler(android.os.Looper.getMainLooper())
                typingTimer?.removeCallbacks(typingRunnable)
                typingTimer?.postDelayed(typingRunnable, 1400)
            }
            override fun afterTextChanged(s: android.text.Editable?) {}
        })

        findViewById<View>(R.id.sendBtn).setOnClickListener {
            val input = findViewById<EditText>(R.id.chatInput)
            // Empty input sends nothing. Otherwise the message is emitted, any pending stop is
            // cancelled, a stop is sent immediately, and the field is cleared.
            if (input.text.isNotEmpty()) {
                val data = JSONObject().apply { put("roomId", roomId); put("message", input.text.toString()) }
                socket?.emit("chat_message", data)
                
                // Stop typing immediately
                typingTimer?.removeCallbacks(typingRunnable)
                if (isWatchParty && socket != null) {
                    val stopData = JSONObject().apply { put("roomId", roomId); put("typing", false) }
                    socket?.emit("typing", stopData)
                }
                
                input.text.clear()
            }
        }

        // Each quick button sends its fixed text as an ordinary chat_message, without touching the
        // typing state.
        mapOf(R.id.qcHello to "Hello! 👋", R.id.qcCool to "Cool! 🔥", R.id.qcBrb to "BRB 🕒", R.id.qcStop to "Stop 🛑", R.id.qcContinue to "Continue ▶️").forEach { (id, msg) ->
            findViewById<View>(id).setOnClickListener {
                val data = JSONObject().apply { put("roomId", roomId); put("message", msg) }
                socket?.emit("chat_message", data)
            }
        }

        // Plays locally first, then broadcasts the position so other viewers can apply the drift
        // rule in their play handler.
        findViewById<View>(R.id.playBtn).setOnClickListener {
            lastIsPlaying = true
            // Updating the state before getPlaybackTime means the sent currentTime is the last
            // heartbeat position, not extrapolated.
            lastPlaybackUpdatedAt = System.currentTimeMillis()
            runVideoCommand(true)
            Toast.makeText(this, "▶ Playing", Toast.LENGTH_SHORT).show()
            if (isWatchParty && socket != null) {
                val data = JSONObject().apply {
                    put("roomId", roomId)
                    put("currentTime", getPlaybackTime())
                }
                socket?.emit("play", data)
            }
        }
        // Mirror of the play button, ending with a pause emit.
        findViewById<View>(R.id.pauseBtn).setOnClickListener {
            lastIsPlaying = false
            lastPlaybackUpdatedAt = System.currentTimeMillis()
            runVideoCommand(false)
            Toast.makeText(this, "⏸ Paused", Toast.LENGTH_SHORT).show()
            if (isWatchParty && socket != null) {
                val data = JSONObject().apply {
                    put("roomId", roomId)
                    put("currentTime", getPlaybackTime())
                }
                socket?.emit("pause", data)
            }
        }
        // Only sends the request; any correction arrives through the "resync" handler.
        findViewById<View>(R.id.resyncBtn)?.setOnClickListener {
            Toast.makeText(this, "↻ Resyncing with host...", Toast.LENGTH_SHORT).show()
            if (isWatchParty && socket != null) {
                val data = JSONObject().apply { put("roomId", roomId) }
                socket?.emit("resync", data)
            }
        }
        // Portrait panel versions of the fullscreen reaction buttons, sending the same emoji set.
        findViewById<View>(R.id.reactHeart)?.setOnClickListener { emitReaction("❤️") }
        findViewById<View>(R.id.reactLaugh)?.setOnClickListener { emitReaction("😂") }
        findViewById<View>(R.id.reactFire)?.setOnClickListener { emitReaction("🔥") }
        findViewById<View>(R.id.reactClap)?.setOnClickListener { emitReaction("👏") }
        findViewById<View>(R.id.reactThumb)?.setOnClickListener { emitReaction("👍") }
    }

    /**
     * Pressing home, or otherwise leaving, asks for picture-in-picture at 16:9 on API 26 and
     * later. Failures, such as devices without picture-in-picture support, are ignored.
     */
    override fun onUserLeaveHint() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            try {
                val params = android.app.PictureInPictureParams.Builder()
                    .setAspectRatio(android.util.Rational(16, 9))
                    .build()
                enterPictureInPictureMode(params)
            } catch (e: Exception) {}
        }
    }

    override fun onPictureInPictureModeChanged(isInPiP: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPiP, newConfig)
        // In the small window only the video stays, filling all the space; the panel and back
        // button are hidden.
        if (isInPiP) {
            findViewById<View>(R.id.controlsPanel).visibility = View.GONE
            findViewById<View>(R.id.backBtn).visibility = View.GONE
            findViewById<View>(R.id.videoContainer).layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1f
            )
        } else {
            // When the window returns to full size, the normal layout for the current orientation
            // is rebuilt, and the back button is shown again.
            updateLayoutForOrientation(resources.configuration.orientation)
            findViewById<View>(R.id.backBtn).visibility = View.VISIBLE
        }
    }

    /**
     * Closes the room connection and frees the native tone resources along with the page.
     */
    override fun onDestroy() {
        super.onDestroy()
        socket?.disconnect()
        // The WebView is not set up when onCreate bailed out at the sign-in check
        if (::webView.isInitialized) webView.destroy()
        toneGenerator.release()
        alarmToneGenerator.release()
    }

    override fun onBackPressed() { handleBackAction() }

    /**
     * Fetches the title details off the main thread, decides whether the title is animation, and
     * looks up an anime id if so. It then shows either the sub and dub buttons or the plain
     * button.
     */
    private fun fetchMediaDetailsAndAnilist() {
        lifecycleScope.launch {
            try {
                val data = withContext(Dispatchers.IO) {
                    fetchMediaDetails()
                }
                // Uses "title", falling back to "name" when it is empty or missing.
                movieTitle = data.optString("title").ifEmpty { data.optString("name") }
                
                val genres = data.optJSONArray("genres")
                if (genres != null) {
                    for (i in 0 until genres.length()) {
                        val g = genres.getJSONObject(i).optString("name")
                        val genreId = genres.getJSONObject(i).optInt("id")
                        // A match on either the name or the id sets the flag, and the loop stops
                        // at the first match.
                        if (g == "Animation" || genreId == 16) {
                            isAnimation = true
                            break
                        }
                    }
                }

                if (isAnimation && movieTitle.isNotEmpty()) {
                    var searchName = movieTitle
                    // Later seasons search with the season appended. For example, season "3"
                    // searches "<title> Season 3". Season "1", or a value that is not a number,
                    // keeps the plain title.
                    if (isTv && currentSeason.isNotEmpty()) {
                        val sNum = currentSeason.toIntOrNull() ?: 1
                        if (sNum > 1) {
                            searchName = "$movieTitle Season $sNum"
                        }
                    }
                    // Suspends until the lookup finishes, so anilistId is set before the buttons
                    // appear, unless the lookup failed.
                    fetchAnilistId(searchName)
                }

                // Already on the main dispatcher of lifecycleScope. Any exception above skips this
                // block, leaving the buttons as the layout defines them.
                runOnUiThread {
                    if (isAnimation) {
                        findViewById<View>(R.id.srcVidnestSub)?.visibility = View.VISIBLE
                        findViewById<View>(R.id.srcVidnestDub)?.visibility = View.VISIBLE
                        findViewById<View>(R.id.srcVidnest)?.visibility = View.GONE
                    } else {
                        findViewById<View>(R.id.srcVidnest)?.visibility = View.VISIBLE
                        findViewById<View>(R.id.srcVidnestSub)?.visibility = View.GONE
                        findViewById<View>(R.id.srcVidnestDub)?.visibility = View.GONE
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sends a GraphQL POST with the search name as a variable and stores the first matching media
     * id. Network or parse errors are printed, and anilistId is left unchanged.
     */
    private suspend fun fetchAnilistId(name: String) {
        withContext(Dispatchers.IO) {
            try {
                val client = OkHttpClient()
                // \$ stops Kotlin from treating \$search as a template, so the query sends a real
                // GraphQL variable.
                val query = "query (\$search: String) { Media (search: \$search, type: ANIME) { id } }"
                val variables = JSONObject().apply { put("search", name) }
                val requestJson = JSONObject().apply {
                    put("query", query)
                    put("variables", variables)
                }

                val mediaType = "application/json".toMediaType()
                val body = requestJson.toString().toRequestBody(mediaType)
                val request = Request.Builder()
                    .url(ApiService.ANIME_LOOKUP_URL)
                    .post(body)
                    .build()

                val response = client.newCall(request).execute()
                // A missing body parses as an empty object, which leads to a null id below.
                val responseBody = response.body?.string() ?: "{}"
                val resJson = JSONObject(responseBody)
                val data = resJson.optJSONObject("data")
                val media = data?.optJSONObject("Media")
                val id = media?.optInt("id")
                // Both a missing Media object (null) and a missing id field (optInt gives 0) leave
                // anilistId unchanged.
                if (id != null && id > 0) {
                    anilistId = id.toString()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
