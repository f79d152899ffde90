/*
 * Shows a user profile screen: the signed-in user's own profile, or another user's profile when
 * the opening Intent names a target id or username. onCreate decides which case applies from the
 * Intent extras and the "app_prefs" store, wires the buttons for that case and starts one of two
 * loaders. loadOwnUserData paints cached prefs at once, then refreshes the profile, lists and
 * ratings from the API and writes fresh values back to prefs. loadPublicUserData paints Intent
 * extras first, then overwrites them with the public profile response. Avatar and profile edits
 * send their change to the API and then update both prefs and the on-screen avatar, so a later
 * reload starts from the same values.
 */
package com.ralvozo.app

import android.app.AlertDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import java.io.ByteArrayOutputStream
import java.net.URLEncoder
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class ProfileActivity : AppCompatActivity() {

    /**
     * One ApiService per activity instance, shared by every loader and dialog below; each network
     * call runs in a lifecycleScope coroutine.
     */
    private val api = ApiService()
    /**
     * Owned by this activity but handed to RatingsAdapter by reference, so loaders clear and
     * refill this same list in place and then call notifyDataSetChanged; replacing the list object
     * would leave the adapter showing the old one.
     */
    private val ratingsList = mutableListOf<RatingItem>()
    private lateinit var ratingsAdapter: RatingsAdapter

    /**
     * Set from prefs in onCreate and stays empty only when onCreate left early for a missing
     * token; onResume checks for that.
     */
    private var activeToken: String = ""
    /**
     * Defaults to true and is recomputed in onCreate before any view is wired; it gates the
     * logout, avatar and edit actions and the rating delete callback.
     */
    private var isOwnProfile: Boolean = true
    private var targetUsername: String? = null
    private var targetUserId: String? = null
    /**
     * Holds the latest ratings load so loadRatings can cancel it; null until the first load.
     */
    private var ratingsJob: Job? = null

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, which
     * registerForActivityResult requires. GetContent hands back null when the picker is dismissed
     * without a choice, and that case is ignored.
     */
    private val imagePickerLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            uploadAvatarFromUri(uri)
        }
    }

    /**
     * Redirects to AuthActivity when no token is stored, otherwise works out whose profile this
     * is, sets titles and visibility for that case, wires share and list views, and starts
     * loading. The token check must come first because every API call below needs activeToken.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        val prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
        val token = prefs.getString("token", null)

        // finish() plus return stops the rest of setup, so no listeners or loads run without a
        // token.
        if (token == null) {
            startActivity(Intent(this, AuthActivity::class.java))
            finish()
            return
        }
        activeToken = token

        // Target user from Intent extras
        targetUsername = intent.getStringExtra("targetUsername")
        targetUserId = intent.getStringExtra("targetUserId")
        
        // Example for the check below: extras give an empty targetUserId and targetUsername
        // "alice", stored user_name is "Alice"; the first clause is false, the id is empty so
        // names are compared ignoring case, and the profile counts as own.
        val myUserId = prefs.getString("user_id", "")
        val myUsername = prefs.getString("user_name", "")
        
        // Own profile when no target extras are given, or the target id equals the stored user_id,
        // or, when only a name is given, the target name matches user_name ignoring case.
        isOwnProfile = (targetUserId.isNullOrEmpty() && targetUsername.isNullOrEmpty()) || 
                       (if (!targetUserId.isNullOrEmpty()) targetUserId == myUserId else targetUsername.equals(myUsername, ignoreCase = true))

        // Back button
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }

        val profileTitle = findViewById<TextView>(R.id.profileTitleText)
        val logoutBtn = findViewById<View>(R.id.logoutBtn)
        val avatarActionsLayout = findViewById<View>(R.id.avatarActionsLayout)
        val shareProfileBtn = findViewById<View>(R.id.btnShareProfile)

        // Each branch sets the same views to opposite states, so a change to one branch usually
        // needs the matching change in the other.
        if (isOwnProfile) {
            profileTitle.text = "My Profile"
            logoutBtn.visibility = View.VISIBLE
            avatarActionsLayout.visibility = View.VISIBLE
            
            findViewById<TextView>(R.id.ratingsSectionTitle).text = "⭐ Your Ratings"
            findViewById<TextView>(R.id.historySectionTitle).text = "🕒 Watch History"
            findViewById<TextView>(R.id.favsSectionTitle).text = "❤️ Favorites"
            findViewById<View>(R.id.watchLaterSection).visibility = View.VISIBLE

            logoutBtn.setOnClickListener {
                // Clears every key in app_prefs, token and cached profile alike, so the next
                // onCreate finds no token.
                prefs.edit().clear().apply()
                val intent = Intent(this, AuthActivity::class.java)
                // NEW_TASK with CLEAR_TASK removes the existing task, so Back from the login
                // screen cannot return to this profile.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            }

            // Avatar options
            findViewById<View>(R.id.btnChangeAvatarPreset).setOnClickListener {
                showPresetAvatarDialog()
            }
            findViewById<View>(R.id.btnUploadAvatarPhoto).setOnClickListener {
                imagePickerLauncher.launch("image/*")
            }
            findViewById<View>(R.id.btnEditProfile).setOnClickListener {
                showEditProfileDialog()
            }
            // Tapping the avatar offers the same two actions as the preset and upload buttons
            // above.
            findViewById<View>(R.id.profileAvatar).setOnClickListener {
                showAvatarOptionsDialog()
            }
        } else {
            // Falls back to "User" only for titles; loadPublicUserData later replaces these titles
            // with the fetched name.
            val displayUser = targetUsername ?: "User"
            profileTitle.text = "$displayUser's Profile"
            logoutBtn.visibility = View.GONE
            avatarActionsLayout.visibility = View.GONE
            // Hidden here for other users; on the own profile its visibility is set by the role
            // check in loadOwnUserData.
            findViewById<View>(R.id.btnOpenAdminPanel).visibility = View.GONE
            
            findViewById<TextView>(R.id.ratingsSectionTitle).text = "⭐ $displayUser's Ratings"
            findViewById<TextView>(R.id.historySectionTitle).text = "🕒 $displayUser's Watch History"
            findViewById<TextView>(R.id.favsSectionTitle).text = "❤️ $displayUser's Favorites"
            findViewById<View>(R.id.watchLaterSection).visibility = View.GONE
        }

        // Share Options
        shareProfileBtn.setOnClickListener {
            // The own name comes from prefs, so it reflects the latest edit or profile refresh
            // rather than the Intent extras.
            val nameToShare = if (isOwnProfile) prefs.getString("user_name", "User") else (targetUsername ?: "User")
            // URLEncoder encodes for forms ("Jo+Ann"); a path needs "Jo%20Ann".
            val profileUrl = "https://profiles.example/user/" + URLEncoder.encode(nameToShare ?: "", "UTF-8").replace("+", "%20")
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_SUBJECT, "Ralvozo Profile")
                putExtra(Intent.EXTRA_TEXT, "Check out $nameToShare's profile on Ralvozo:\n$profileUrl")
                type = "text/plain"
            }
            val shareIntent = Intent.createChooser(sendIntent, "Share Profile via")
            startActivity(shareIntent)
        }

        // Setup RecyclerViews
        findViewById<RecyclerView>(R.id.ratingsRecycler).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // The delete callback checks isOwnProfile itself as well as passing it to the adapter, so
        // a delete request on another user's profile never reaches removeUserRating.
        ratingsAdapter = RatingsAdapter(
            ratingsList,
            isOwnProfile,
            { item ->
                val intent = Intent(this, DetailsActivity::class.java)
                intent.putExtra("movieId", item.mediaId)
                intent.putExtra("title", item.title)
                intent.putExtra("isTv", item.isTv)
                startActivity(intent)
            },
            { item ->
                if (isOwnProfile) removeUserRating(activeToken, item)
            }
        )
        findViewById<RecyclerView>(R.id.ratingsRecycler).adapter = ratingsAdapter

        // History, favorites and watch-later get their adapters later, once their data has loaded;
        // until then these recyclers have a layout manager and no adapter.
        findViewById<RecyclerView>(R.id.historyRecycler).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.favRecycler).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.laterRecycler).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        // Load Data
        if (isOwnProfile) {
            // Own-profile data is fetched with the stored token; other users are looked up by id
            // or name.
            loadOwnUserData(activeToken)
        } else {
            // Prefers the id over the username as the lookup key.
            loadPublicUserData(targetUserId.takeUnless { it.isNullOrEmpty() } ?: targetUsername ?: "")
        }
    }

    /**
     * Reloads the own profile each time the screen returns to the foreground, so changes made on
     * other screens show up. On first open this follows onCreate, so loadOwnUserData runs twice;
     * the empty-token check skips it when onCreate bailed out.
     */
    override fun onResume() {
        super.onResume()
        if (isOwnProfile && activeToken.isNotEmpty()) {
            loadOwnUserData(activeToken)
        }
    }

    /**
     * Runs in two phases: a synchronous paint from prefs so the screen is filled at once, then a
     * coroutine that replaces it with the server profile, rebuilds the three lists and finally
     * triggers loadRatings.
     */
    private fun loadOwnUserData(token: String) {
        val prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
        
        // Show locally stored profile first
        val localName = prefs.getString("user_name", "User") ?: "User"
        // These reads can return null only if a null was stored; AvatarHelper.loadAvatar receives
        // them as they are.
        val localRole = prefs.getString("user_role", "user")
        val localCustomAvatar = prefs.getString("user_custom_avatar", "")
        val localAvatar = prefs.getString("user_avatar", "")

        findViewById<TextView>(R.id.profileName).text = localName
        val avatarImg = findViewById<ImageView>(R.id.profileAvatar)
        AvatarHelper.loadAvatar(this, avatarImg, localCustomAvatar, localAvatar, localName)

        val roleBadge = findViewById<TextView>(R.id.profileRoleBadge)
        val adminPanelBtn = findViewById<MaterialButton>(R.id.btnOpenAdminPanel)
        // Wired whatever the cached role, since the fetch below may show the button.
        adminPanelBtn.setOnClickListener {
            startActivity(Intent(this, AdminActivity::class.java))
        }
        // The same admin/member styling is repeated after the fetch, so a changed role in the
        // response flips the badge and the admin button without a restart.
        if (localRole == "admin") {
            roleBadge.text = "👑 Admin"
            roleBadge.setTextColor(Color.parseColor("#B45309"))
            roleBadge.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FEF3C7"))
            adminPanelBtn.visibility = View.VISIBLE
        } else {
            roleBadge.text = "Member"
            roleBadge.setTextColor(Color.parseColor("#475569"))
            roleBadge.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#F1F5F9"))
            adminPanelBtn.visibility = View.GONE
        }

        // Both nested try blocks swallow exceptions, so any failure leaves the cached values on
        // screen. loadRatings is reached only when the profile request, the lists request and list
        // parsing all succeed.
        lifecycleScope.launch {
            try {
                // Fetch fresh live profile
                val res = api.getUserProfile(token)
                // A response without "role" is not treated as a profile, and the cached prefs and
                // views stay untouched.
                if (res.has("role")) {
                    val role = res.optString("role", "user")
                    val name = res.optString("name", "User")
                    val email = res.optString("email", "")
                    val avatarPreset = res.optString("avatar", "")
                    val rawCustomAvatar = res.optString("customAvatar", "")

                    // A custom avatar only applies when the avatar field is not a preset id
                    val isPreset = AvatarHelper.getPreset(avatarPreset) != null
                    // Example: avatar "/uploads/a.jpg" that is not a preset id and an empty
                    // customAvatar gives "/uploads/a.jpg" as the custom avatar; if avatar is a
                    // preset id, any customAvatar from the server is dropped so the preset shows.
                    val finalCleanCustomAvatar = if (isPreset) "" else {
                        if (rawCustomAvatar.isNotEmpty()) rawCustomAvatar
                        else if (avatarPreset.startsWith("/uploads/") || avatarPreset.startsWith("http")) avatarPreset
                        else ""
                    }

                    // Sync Local Prefs
                    prefs.edit()
                        .putString("user_role", role)
                        .putString("user_name", name)
                        .putString("user_email", email)
                        .putString("user_custom_avatar", finalCleanCustomAvatar)
                        .putString("user_avatar", avatarPreset)
                        .apply()

                    // Uses the cleaned custom value, the same one just written to prefs, so the
                    // cached and live paints agree on the next resume.
                    AvatarHelper.loadAvatar(this@ProfileActivity, avatarImg, finalCleanCustomAvatar, avatarPreset, name)
                    findViewById<TextView>(R.id.profileName).text = name
                    
                    val profileEmail = findViewById<TextView>(R.id.profileEmail)
                    // The email row is only ever made visible here, never hidden, so an empty
                    // email keeps whatever visibility the layout gives it.
                    if (email.isNotEmpty()) {
                        profileEmail.text = email
                        profileEmail.visibility = View.VISIBLE
                    }

                    if (role == "admin") {
                        roleBadge.text = "👑 Admin"
                        roleBadge.setTextColor(Color.parseColor("#B45309"))
                        roleBadge.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FEF3C7"))
                        adminPanelBtn.visibility = View.VISIBLE
                    } else {
                        roleBadge.text = "Member"
                        roleBadge.setTextColor(Color.parseColor("#475569"))
                        roleBadge.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#F1F5F9"))
                        adminPanelBtn.visibility = View.GONE
                    }
                }

                // Fetch user list values
                val lists = api.getUserLists(token)
                // New adapters are built on every load instead of updating existing ones, because
                // each load produces fresh lists.
                try {
                    // A missing key yields an empty list through parseList, which then shows the
                    // matching empty view.
                    val history = parseList(lists.optJSONArray("watchHistory"))
                    val favorites = parseList(lists.optJSONArray("favorites"))
                    val watchLater = parseList(lists.optJSONArray("watchLater"))

                    findViewById<RecyclerView>(R.id.historyRecycler).adapter =
                        MovieCardAdapter(history, false) { openDetails(it) }
                    findViewById<RecyclerView>(R.id.favRecycler).adapter =
                        MovieCardAdapter(favorites, false) { openDetails(it) }
                    findViewById<RecyclerView>(R.id.laterRecycler).adapter =
                        MovieCardAdapter(watchLater, false) { openDetails(it) }

                    // Each empty-state view is the inverse of its list having items.
                    findViewById<View>(R.id.historyEmpty).visibility = if (history.isEmpty()) View.VISIBLE else View.GONE
                    findViewById<View>(R.id.favEmpty).visibility = if (favorites.isEmpty()) View.VISIBLE else View.GONE
                    findViewById<View>(R.id.laterEmpty).visibility = if (watchLater.isEmpty()) View.VISIBLE else View.GONE

                    // The ratings count is not set here; loadRatings sets it once its own request
                    // finishes.
                    findViewById<TextView>(R.id.statWatchCount).text = history.size.toString()
                    findViewById<TextView>(R.id.statFavsCount).text = favorites.size.toString()

                    // Fetch ratings
                    loadRatings(token)

                } catch (e: Exception) { }
            } catch (e: Exception) { }
        }
    }

    /**
     * Paints the profile from Intent extras first, then fetches the public profile by identifier
     * and overwrites the screen when the response has profile data. Ratings for this path come
     * inside that same response rather than through loadRatings.
     */
    private fun loadPublicUserData(identifier: String) {
        val name = intent.getStringExtra("targetUsername") ?: "User"
        val email = intent.getStringExtra("targetUserEmail") ?: ""
        val role = intent.getStringExtra("targetUserRole") ?: "user"
        val avatarPreset = intent.getStringExtra("targetUserAvatar") ?: ""
        val customAvatar = intent.getStringExtra("targetUserCustomAvatar") ?: ""
        // -1 marks a count the caller did not pass; only counts of zero or more replace the stat
        // text.
        val watchCount = intent.getIntExtra("targetUserWatchCount", -1)
        val ratingsCount = intent.getIntExtra("targetUserRatingsCount", -1)
        val favsCount = intent.getIntExtra("targetUserFavsCount", -1)

        // The title set in onCreate used targetUsername with the same "User" fallback; it is set
        // again here alongside the other fields.
        findViewById<TextView>(R.id.profileTitleText).text = "$name's Profile"
        findViewById<TextView>(R.id.profileName).text = name
        
        val profileEmail = findViewById<TextView>(R.id.profileEmail)
        // Unlike the own-profile path, this hides the email row when there is none, so stale text
        // from the layout cannot show.
        if (email.isNotEmpty()) {
            profileEmail.text = email
            profileEmail.visibility = View.VISIBLE
        } else {
            profileEmail.visibility = View.GONE
        }

        val roleBadge = findViewById<TextView>(R.id.profileRoleBadge)
        if (role == "admin") {
            roleBadge.text = "👑 Admin"
            roleBadge.setTextColor(Color.parseColor("#B45309"))
            roleBadge.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FEF3C7"))
        } else {
            roleBadge.text = "Member"
            roleBadge.setTextColor(Color.parseColor("#475569"))
            roleBadge.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#F1F5F9"))
        }

        val avatarImg = findViewById<ImageView>(R.id.profileAvatar)
        AvatarHelper.loadAvatar(this, avatarImg, customAvatar, avatarPreset, name)

        // Example: targetUserWatchCount 0 shows "0", while an absent extra (-1) leaves the
        // layout's own text.
        if (watchCount >= 0) {
            findViewById<TextView>(R.id.statWatchCount).text = watchCount.toString()
        }
        if (favsCount >= 0) {
            findViewById<TextView>(R.id.statFavsCount).text = favsCount.toString()
        }
        if (ratingsCount >= 0) {
            findViewById<TextView>(R.id.statRatingsCount).text = ratingsCount.toString()
        }

        // Watch later is not shown on other users' profiles
        findViewById<View>(R.id.watchLaterSection).visibility = View.GONE

        // Any exception, including a failed request, leaves the Intent-based values on screen.
        lifecycleScope.launch {
            try {
                // identifier is the id when onCreate had one, otherwise the username, or "" when
                // neither extra was set.
                val data = api.getPublicProfile(activeToken, identifier)
                // Only update when the response carries profile data
                if (data.has("name") || data.has("ratings") || data.has("watchHistory") || data.has("favorites")) {
                    // optString returns the key's value even when it is empty, so ifEmpty restores
                    // the Intent name and the titles never read "'s Profile". The other fields
                    // keep an empty server value as it is.
                    val fetchedName = data.optString("name", name).ifEmpty { name }
                    // An empty fetched email leaves the row as set above from the Intent value.
                    val fetchedEmail = data.optString("email", email)
                    val fetchedRole = data.optString("role", role)
                    val fetchedAvatarPreset = data.optString("avatar", avatarPreset)
                    val fetchedCustomAvatar = data.optString("customAvatar", customAvatar)

                    // Section titles are rebuilt with the fetched name because onCreate built them
                    // from the Intent's name, which may differ.
                    findViewById<TextView>(R.id.profileTitleText).text = "$fetchedName's Profile"
                    findViewById<TextView>(R.id.profileName).text = fetchedName
                    findViewById<TextView>(R.id.ratingsSectionTitle).text = "⭐ $fetchedName's Ratings"
                    findViewById<TextView>(R.id.historySectionTitle).text = "🕒 $fetchedName's Watch History"
                    findViewById<TextView>(R.id.favsSectionTitle).text = "❤️ $fetchedName's Favorites"
                    findViewById<View>(R.id.watchLaterSection).visibility = View.GONE

                    if (fetchedEmail.isNotEmpty()) {
                        profileEmail.text = fetchedEmail
                        profileEmail.visibility = View.VISIBLE
                    }

                    if (fetchedRole == "admin") {
                        roleBadge.text = "👑 Admin"
                        roleBadge.setTextColor(Color.parseColor("#B45309"))
                        roleBadge.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FEF3C7"))
                    } else {
                        roleBadge.text = "Member"
                        roleBadge.setTextColor(Color.parseColor("#475569"))
                        roleBadge.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#F1F5F9"))
                    }

                    AvatarHelper.loadAvatar(this@ProfileActivity, avatarImg, fetchedCustomAvatar, fetchedAvatarPreset, fetchedName)

                    // Only favorites and history are shown; watch later stays hidden for other
                    // users whatever the response holds.
                    val fFavs = parseList(data.optJSONArray("favorites"))
                    val fHistory = parseList(data.optJSONArray("watchHistory"))

                    findViewById<RecyclerView>(R.id.favRecycler).adapter =
                        MovieCardAdapter(fFavs, false) { openDetails(it) }
                    findViewById<RecyclerView>(R.id.historyRecycler).adapter =
                        MovieCardAdapter(fHistory, false) { openDetails(it) }

                    findViewById<View>(R.id.favEmpty).visibility = if (fFavs.isEmpty()) View.VISIBLE else View.GONE
                    findViewById<View>(R.id.historyEmpty).visibility = if (fHistory.isEmpty()) View.VISIBLE else View.GONE
                    findViewById<TextView>(R.id.statWatchCount).text = fHistory.size.toString()
                    findViewById<TextView>(R.id.statFavsCount).text = fFavs.size.toString()

                    // Ratings
                    val arr = data.optJSONArray("ratings")
                    // Cleared even when "ratings" is missing, so a profile response without
                    // ratings shows the empty state and a count of 0.
                    ratingsList.clear()
                    if (arr != null) {
                        for (i in 0 until arr.length()) {
                            ratingsList.add(RatingItem.fromJson(arr.getJSONObject(i)))
                        }
                    }
                    // Must follow the refill so the adapter redraws from the list it shares with
                    // this activity.
                    ratingsAdapter.notifyDataSetChanged()
                    findViewById<View>(R.id.ratingsEmpty).visibility = if (ratingsList.isNotEmpty()) View.GONE else View.VISIBLE
                    findViewById<TextView>(R.id.statRatingsCount).text = ratingsList.size.toString()
                }
            } catch (e: Exception) { }
        }
    }

    /**
     * Replaces ratingsList with the server's ratings for the token and updates the empty view and
     * the ratings count. Called after the own lists load and after a rating is removed.
     */
    private fun loadRatings(token: String) {
        // A newer load cancels the one still running (the first open loads twice), so its late
        // answer can't bring back a rating removed meanwhile.
        ratingsJob?.cancel()
        // The new Job is stored before it can finish, so the next call always cancels the most
        // recent load.
        ratingsJob = lifecycleScope.launch {
            try {
                // If this throws, the list is not cleared and the previous ratings stay on screen.
                val arr = api.getRatings(token)
                ratingsList.clear()
                for (i in 0 until arr.length()) {
                    ratingsList.add(RatingItem.fromJson(arr.getJSONObject(i)))
                }
                ratingsAdapter.notifyDataSetChanged()

                findViewById<View>(R.id.ratingsEmpty).visibility =
                    if (ratingsList.isEmpty()) View.VISIBLE else View.GONE

                findViewById<TextView>(R.id.statRatingsCount).text = ratingsList.size.toString()
            } catch (e: Exception) { }
        }
    }

    /**
     * Deletes the rating by mediaId, then reloads from the server instead of removing the item
     * locally, so the list and count always match the server.
     */
    private fun removeUserRating(token: String, item: RatingItem) {
        lifecycleScope.launch {
            try {
                api.removeRating(token, item.mediaId)
                // The toast shows as soon as the request returns; the refreshed list follows when
                // loadRatings finishes.
                Toast.makeText(this@ProfileActivity, "Rating removed", Toast.LENGTH_SHORT).show()
                loadRatings(token)
            } catch (e: Exception) {
                Toast.makeText(this@ProfileActivity, "Failed to remove rating", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Opens DetailsActivity with the same three extras the ratings click handler sends, so both
     * paths reach the details screen in the same form.
     */
    private fun openDetails(movie: Movie) {
        val intent = Intent(this, DetailsActivity::class.java)
        // Movie.id is turned into a String to match the String mediaId that the ratings path
        // passes.
        intent.putExtra("movieId", movie.id.toString())
        intent.putExtra("title", movie.displayName)
        intent.putExtra("isTv", movie.isTv)
        startActivity(intent)
    }

    /**
     * Turns a server list in either of two key shapes into Movie objects by rewriting each entry
     * into the shape Movie.fromJson reads. A null array gives an empty list, and an element that
     * is not an object makes getJSONObject throw, which the callers' catch blocks absorb.
     */
    private fun parseList(arr: JSONArray?): List<Movie> {
        if (arr == null) return emptyList()
        val movies = mutableListOf<Movie>()
        for (i in 0 until arr.length()) {
            val item = arr.getJSONObject(i)
            // Entries may use either mediaId/title/posterPath/mediaType or id/name/poster_path/type keys
            val id = if (item.has("mediaId")) item.optString("mediaId") else if (item.has("id")) item.optString("id") else ""
            // A missing or non-numeric id such as "abc" becomes 0 instead of failing the whole
            // list.
            val intId = id.toIntOrNull() ?: 0
            val title = if (item.has("title")) item.optString("title") else if (item.has("name")) item.optString("name") else "Untitled"
            // opt with as? String turns a JSON null or a non-string value into "" rather than into
            // its text form, which optString would give.
            val posterPath = if (item.has("posterPath")) item.opt("posterPath") as? String ?: "" else if (item.has("poster_path")) item.opt("poster_path") as? String ?: "" else ""
            // When both key styles are present, the camel-case one wins, as with id and title
            // above.
            val mediaType = if (item.has("mediaType")) item.optString("mediaType") else if (item.has("type")) item.optString("type") else "movie"

            // Construct a temporary JSON object for standard Movie model parser
            val tempJson = JSONObject().apply {
                // Example: {"id":"603","name":"X","type":"tv"} becomes
                // {"id":603,"name":"X","poster_path":""}, since the tv branch moves the title into
                // "name".
                put("id", intId)
                put("title", title)
                put("poster_path", posterPath)
                // Only the value "tv" switches to the name key; any other type, or none, keeps
                // "title".
                if (mediaType == "tv") {
                    put("name", title)
                    remove("title")
                }
            }
            // The rebuilt object has no media type field, so fromJson has only the presence of
            // "name" versus "title" to go on.
            movies.add(Movie.fromJson(tempJson))
        }
        return movies
    }

    // === AVATAR & PROFILE UPDATE OPTIONS ===

    private fun showAvatarOptionsDialog() {
        // The index of each entry is the value of which below, so reordering this array means
        // reordering the when branches too.
        val options = arrayOf<CharSequence>("🎭 Choose Preset Avatar", "📷 Upload Photo from Gallery")
        AlertDialog.Builder(this)
            .setTitle("Profile Picture")
            .setItems(options) { _, which ->
                when (which) {
                    0 -> showPresetAvatarDialog()
                    1 -> imagePickerLauncher.launch("image/*")
                }
            }
            .show()
    }

    /**
     * Lists every preset from AvatarHelper.PRESETS and, on a pick, sends its id to the API and
     * then updates prefs and the avatar view.
     */
    private fun showPresetAvatarDialog() {
        // Copied into a list once so that which indexes into the same order used to build
        // displayNames.
        val presets = AvatarHelper.PRESETS.values.toList()
        val displayNames = presets.map { "${it.emoji} ${it.name} (${it.tagline})" }.toTypedArray()
        
        AlertDialog.Builder(this)
            .setTitle("Choose an Avatar")
            .setItems(displayNames) { _, which ->
                val selectedPreset = presets[which].id
                // The request runs after the dialog has closed, so errors are reported by toast
                // only.
                lifecycleScope.launch {
                    try {
                        val res = api.updateAvatar(activeToken, selectedPreset)
                        // A response counts as success when it has success=true or a "user" key;
                        // only when both are missing is the pick abandoned without touching prefs.
                        if (!res.optBoolean("success", false) && !res.has("user")) {
                            Toast.makeText(this@ProfileActivity, "Failed to update avatar", Toast.LENGTH_SHORT).show()
                            return@launch
                        }
                        // Update local storage
                        val prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
                        // The custom avatar is cleared because loadAvatar receives both values,
                        // and a leftover custom one could override the new preset.
                        prefs.edit()
                            .putString("user_avatar", selectedPreset)
                            .putString("user_custom_avatar", "")
                            .apply()
                        
                        val imageView = findViewById<ImageView>(R.id.profileAvatar)
                        // Passes "" as the custom avatar to match what was just stored.
                        AvatarHelper.loadAvatar(this@ProfileActivity, imageView, "", selectedPreset, prefs.getString("user_name", "User") ?: "User")
                        Toast.makeText(this@ProfileActivity, "Avatar updated to ${presets[which].name}! ✨", Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        Toast.makeText(this@ProfileActivity, "Network error updating avatar", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .show()
    }

    /**
     * Decodes the picked image, shrinks it, encodes it as a JPEG data URI and uploads it; on
     * success the returned URL is stored as both avatar values.
     */
    private fun uploadAvatarFromUri(uri: Uri) {
        lifecycleScope.launch {
            try {
                // Resolve image stream
                val inputStream = contentResolver.openInputStream(uri)
                // decodeStream returns null for content it cannot decode, which the check below
                // turns into a toast.
                var bitmap = BitmapFactory.decodeStream(inputStream)
                inputStream?.close()

                if (bitmap == null) {
                    Toast.makeText(this@ProfileActivity, "Could not load selected image", Toast.LENGTH_SHORT).show()
                    return@launch
                }

                // Scale down so neither side exceeds 500 px
                val maxDim = 500
                val width = bitmap.width
                val height = bitmap.height
                // Example: 2000x1000 gives min(0.25, 0.5, 1.0) = 0.25, so 500x250; a 300x200 image
                // gets scale 1.0 and keeps its size, since the 1.0f cap stops enlargement.
                val scale = minOf(maxDim.toFloat() / width, maxDim.toFloat() / height, 1.0f)
                val newWidth = (width * scale).toInt()
                val newHeight = (height * scale).toInt()
                // The toInt() calls round down, so a result side never exceeds 500.
                bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)

                // Compress bitmap to JPEG base64 data URI
                val stream = ByteArrayOutputStream()
                // Quality 85 of 100; ByteArrayOutputStream grows as needed, so the whole JPEG
                // stays in memory.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream)
                val byteArray = stream.toByteArray()
                // NO_WRAP keeps the Base64 text on one line, so the data URI has no embedded
                // newlines.
                val base64String = Base64.encodeToString(byteArray, Base64.NO_WRAP)
                val dataUri = "data:image/jpeg;base64,$base64String"

                Toast.makeText(this@ProfileActivity, "Uploading picture...", Toast.LENGTH_SHORT).show()

                val res = api.uploadCustomAvatar(activeToken, dataUri)
                // As with presets, success needs either success=true or an "avatar" key; otherwise
                // the server's message, or "Upload failed", is shown.
                if (!res.optBoolean("success", false) && !res.has("avatar")) {
                    val err = res.optString("message", "Upload failed")
                    Toast.makeText(this@ProfileActivity, err, Toast.LENGTH_SHORT).show()
                    return@launch
                }

                // Prefers "customAvatar", then "avatar", then "".
                val returnedUrl = res.optString("customAvatar", res.optString("avatar", ""))
                // Save to app storage
                val prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
                // Both keys get the URL; loadOwnUserData then treats it as custom because a URL is
                // not a preset id.
                prefs.edit()
                    .putString("user_custom_avatar", returnedUrl)
                    .putString("user_avatar", returnedUrl)
                    .apply()

                val imageView = findViewById<ImageView>(R.id.profileAvatar)
                AvatarHelper.loadAvatar(this@ProfileActivity, imageView, returnedUrl, returnedUrl, prefs.getString("user_name", "User") ?: "User")
                Toast.makeText(this@ProfileActivity, "Profile picture uploaded! 📸", Toast.LENGTH_SHORT).show()

            } catch (e: Exception) {
                Toast.makeText(this@ProfileActivity, "Error uploading photo: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Shows a dialog to change the display name and, optionally, the password; checks input
     * locally, sends it to updateProfile and updates prefs and the screen on success.
     */
    private fun showEditProfileDialog() {
        val prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
        val currentName = prefs.getString("user_name", "") ?: ""

        // Inflated with a null parent because the dialog, not this activity's layout, hosts the
        // view.
        val view = layoutInflater.inflate(R.layout.dialog_edit_profile, null)
        val nameInput = view.findViewById<EditText>(R.id.dialogEditName)
        val currPassInput = view.findViewById<EditText>(R.id.dialogEditCurrentPass)
        val newPassInput = view.findViewById<EditText>(R.id.dialogEditNewPass)
        val confirmPassInput = view.findViewById<EditText>(R.id.dialogEditConfirmPass)

        nameInput.setText(currentName)

        // The positive button gets a null listener here and a real one in the show listener; a
        // listener set through the builder would close the dialog on every click, even when
        // validation fails.
        val dialog = AlertDialog.Builder(this)
            .setTitle("Edit Profile")
            .setView(view)
            .setPositiveButton("Save Changes", null)
            .setNegativeButton("Cancel", null)
            .create()

        dialog.setOnShowListener {
            val saveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            // The button only exists once the dialog is shown, which is why it is fetched inside
            // the show listener.
            saveBtn.setOnClickListener {
                val newName = nameInput.text.toString().trim()
                val currPass = currPassInput.text.toString()
                val newPass = newPassInput.text.toString()
                val confirmPass = confirmPassInput.text.toString()

                // The name is trimmed first, so a name of only spaces counts as empty.
                if (newName.isEmpty()) {
                    Toast.makeText(this@ProfileActivity, "Display name cannot be empty", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                // Typing only into the confirm field does not count as a password change, so such
                // a save sends the name alone.
                val changingPass = newPass.isNotEmpty() || currPass.isNotEmpty()
                if (changingPass) {
                    if (currPass.isEmpty()) {
                        Toast.makeText(this@ProfileActivity, "Current password is required to change password", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    // Example: "abc12" has 5 characters and is rejected; "abc123" passes.
                    if (newPass.length < 6) {
                        Toast.makeText(this@ProfileActivity, "New password must be at least 6 characters", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    // Compared only after the length check, so a short password is reported as too
                    // short even if both fields match.
                    if (newPass != confirmPass) {
                        Toast.makeText(this@ProfileActivity, "New passwords do not match", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                }

                lifecycleScope.launch {
                    try {
                        // Null password arguments mean the request changes the name only.
                        val res = api.updateProfile(
                            activeToken,
                            newName,
                            if (changingPass) currPass else null,
                            if (changingPass) newPass else null
                        )

                        // Same success rule as the avatar calls; on failure the dialog stays open
                        // so the user can correct the input.
                        if (!res.optBoolean("success", false) && !res.has("user")) {
                            val errMsg = res.optString("message", "Failed to update profile")
                            Toast.makeText(this@ProfileActivity, errMsg, Toast.LENGTH_SHORT).show()
                            return@launch
                        }

                        // Update Local Prefs
                        prefs.edit().putString("user_name", newName).apply()

                        // Reload
                        findViewById<TextView>(R.id.profileName).text = newName
                        // This dialog is only reachable from the own profile, so the title goes
                        // back to "My Profile".
                        findViewById<TextView>(R.id.profileTitleText).text = "My Profile"
                        
                        // The avatar is redrawn from prefs with the new name passed in, since
                        // loadAvatar receives the name as well.
                        val customAvatar = prefs.getString("user_custom_avatar", "")
                        val avatarPreset = prefs.getString("user_avatar", "")
                        AvatarHelper.loadAvatar(this@ProfileActivity, findViewById(R.id.profileAvatar), customAvatar, avatarPreset, newName)

                        Toast.makeText(this@ProfileActivity, "Profile updated successfully! ✨", Toast.LENGTH_SHORT).show()
                        // Dismissed only here, after success; every validation or request failure
                        // leaves the dialog open with its input kept.
                        dialog.dismiss()
                    } catch (e: Exception) {
                        Toast.makeText(this@ProfileActivity, "Error updating profile: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        dialog.show()
    }
}
