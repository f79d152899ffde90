/*
 * Provides an administrator screen that lists accounts, shows totals and runs account actions
 * through ApiService. Entry requires a token and an "admin" role in the "app_prefs" preferences;
 * otherwise the activity closes before any view is bound. loadUsers fills allUsers and the four
 * KPI counters, then applyFilterAndSort copies the filtered and sorted subset into displayedUsers
 * for AdminUserAdapter. The spinners and search box change the three filter fields and re-run
 * applyFilterAndSort on the loaded data without a network call. Role change, delete and create
 * call loadUsers again on success, while password reset only shows a message.
 */
package com.ralvozo.app

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import kotlinx.coroutines.launch

/**
 * The token is read once in onCreate and passed to every action and reload; nothing here stores it
 * in a field.
 */
class AdminActivity : AppCompatActivity() {
    /**
     * Each network call in this screen goes through this one instance, always from a coroutine in
     * lifecycleScope.
     */
    private val api = ApiService()

    // Lists
    private val allUsers = mutableListOf<AdminUser>()
    /**
     * Holds only the users currently shown; it is handed to the adapter at construction and
     * refilled in place by applyFilterAndSort.
     */
    private val displayedUsers = mutableListOf<AdminUser>()

    // Adapters
    private lateinit var adapter: AdminUserAdapter

    // KPI UI Elements
    private lateinit var kpiTotalUsers: TextView
    private lateinit var kpiAdminCount: TextView
    private lateinit var kpiTotalWatched: TextView
    private lateinit var kpiTotalRatings: TextView

    // Other UI Elements
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyText: TextView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var searchInput: EditText
    private lateinit var roleSpinner: Spinner
    private lateinit var sortSpinner: Spinner

    // Current Filter & Sort State
    private var currentFilterRole: String = "All" // "All", "admin", "user"
    /**
     * Only the exact strings matched in applyFilterAndSort have an effect; any other value falls
     * into the "Newest" branch and keeps load order.
     */
    private var currentSort: String = "Newest"    // "Newest", "Watched", "Rated", "Name"
    /**
     * Stored trimmed but not lowercased; applyFilterAndSort lowercases it each time it runs.
     */
    private var currentSearchQuery: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin)

        // Verify admin permissions
        val sharedPrefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        val token = sharedPrefs.getString("token", null)
        // A missing role key defaults to "user", so a stored token without a saved role is still
        // refused.
        val role = sharedPrefs.getString("user_role", "user")

        // Returning right after finish() stops onCreate before any lateinit view is assigned, so
        // no later code in this method runs for a refused user.
        if (token == null || role != "admin") {
            Toast.makeText(this, "Access restricted to Administrators", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // Bind UI elements
        findViewById<View>(R.id.adminBackBtn).setOnClickListener { finish() }
        kpiTotalUsers = findViewById(R.id.kpiTotalUsers)
        kpiAdminCount = findViewById(R.id.kpiAdminCount)
        kpiTotalWatched = findViewById(R.id.kpiTotalWatched)
        kpiTotalRatings = findViewById(R.id.kpiTotalRatings)

        progressBar = findViewById(R.id.adminProgressBar)
        emptyText = findViewById(R.id.adminEmptyText)
        swipeRefresh = findViewById(R.id.adminSwipeRefresh)
        searchInput = findViewById(R.id.adminSearchInput)
        roleSpinner = findViewById(R.id.adminRoleSpinner)
        sortSpinner = findViewById(R.id.adminSortSpinner)

        val recycler = findViewById<RecyclerView>(R.id.adminUsersRecycler)

        // Init RecyclerView
        recycler.layoutManager = LinearLayoutManager(this)
        // The lambdas capture token, which the null check above has narrowed to a non-null String.
        adapter = AdminUserAdapter(
                displayedUsers,
                onViewProfile = { user ->
                    // Open this user's profile, passing their details along
                    val intent = Intent(this, ProfileActivity::class.java).apply {
                        putExtra("targetUserId", user.id)
                        putExtra("targetUsername", user.name)
                        putExtra("targetUserEmail", user.email)
                        putExtra("targetUserRole", user.role)
                        putExtra("targetUserAvatar", user.avatar)
                        putExtra("targetUserCustomAvatar", user.customAvatar)
                        putExtra("targetUserWatchCount", user.watchCount)
                        putExtra("targetUserRatingsCount", user.ratingsCount)
                        putExtra("targetUserFavsCount", user.favsCount)
                    }
                    startActivity(intent)
                },
                onResetPassword = { user ->
                    showResetPasswordDialog(token, user)
                },
                onToggleRole = { user ->
                    showToggleRoleDialog(token, user)
                },
                onDeleteUser = { user ->
                    showDeleteUserDialog(token, user)
                }
        )
        recycler.adapter = adapter

        // Create New User
        findViewById<View>(R.id.btnCreateUserDialog).setOnClickListener {
            showCreateUserDialog(token)
        }

        // Setup Listeners
        setupFiltersAndSorting()

        // Setup SwipeRefresh
        swipeRefresh.setOnRefreshListener {
            // During a pull-to-refresh loadUsers sees isRefreshing as true and leaves the centre
            // progress bar hidden.
            loadUsers(token)
        }

        // Initial Load
        loadUsers(token)
    }

    private fun setupFiltersAndSorting() {
        // Role Spinner
        val roles = arrayOf("All Roles", "Admins Only", "Members Only")
        // The order of the roles array is what the position mapping below relies on: 0 maps to
        // "All", 1 to "admin", 2 to "user".
        val roleAdapter = ArrayAdapter(this, R.layout.item_spinner, roles)
        roleAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown)
        roleSpinner.adapter = roleAdapter
        roleSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The mapped values must equal the role strings in AdminUser.role, because the
                // filter compares them with ==.
                currentFilterRole = when (position) {
                    1 -> "admin"
                    2 -> "user"
                    else -> "All"
                }
                applyFilterAndSort()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Sort Spinner
        val sorts = arrayOf("Newest First", "Most Watched", "Most Rated", "Name (A-Z)")
        // Positions map by index to the sort keys below: 0 Newest, 1 Watched, 2 Rated, 3 Name.
        val sortAdapter = ArrayAdapter(this, R.layout.item_spinner, sorts)
        sortAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown)
        sortSpinner.adapter = sortAdapter
        sortSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                currentSort = when (position) {
                    1 -> "Watched"
                    2 -> "Rated"
                    3 -> "Name"
                    else -> "Newest"
                }
                applyFilterAndSort()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Search Input Listener
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null sequence becomes an empty query, which turns the search filter off; for
                // example, typing "  Ana " stores "Ana".
                currentSearchQuery = s?.toString()?.trim() ?: ""
                applyFilterAndSort()
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Shows a loading indicator, replaces allUsers with the server list, recomputes the KPIs and
     * refreshes the visible list; the finally block clears both indicators whether the request
     * succeeds or fails.
     */
    private fun loadUsers(token: String) {
        // Skipping the progress bar while the swipe spinner is active avoids showing two loading
        // indicators at once.
        if (!swipeRefresh.isRefreshing) {
            progressBar.visibility = View.VISIBLE
        }

        lifecycleScope.launch {
            try {
                val res = api.getAdminUsers(token)
                // optJSONArray yields null when "users" is missing or not an array, which leads to
                // an empty list and all KPIs set to zero.
                val usersArr = res.optJSONArray("users")

                // The old list is cleared only after the request returns, so a failed request
                // keeps the previous users on screen; a parse error further down can leave the
                // list partly filled, with the KPIs not updated.
                allUsers.clear()
                var admins = 0
                var totalWatch = 0
                var totalRate = 0

                if (usersArr != null) {
                    for (i in 0 until usersArr.length()) {
                        val obj = usersArr.getJSONObject(i)
                        val u = AdminUser.fromJson(obj)
                        allUsers.add(u)

                        // For example, two users with watch counts 3 and 4, one of them an admin,
                        // give total 2, admins 1 and watched 7.
                        if (u.isAdmin) admins++
                        totalWatch += u.watchCount
                        totalRate += u.ratingsCount
                    }
                }

                // Update KPIs
                kpiTotalUsers.text = allUsers.size.toString()
                kpiAdminCount.text = admins.toString()
                kpiTotalWatched.text = totalWatch.toString()
                kpiTotalRatings.text = totalRate.toString()

                // Re-applies the current role, search and sort choices to the freshly loaded list.
                applyFilterAndSort()

            } catch (e: Exception) {
                Toast.makeText(this@AdminActivity, "Error loading users: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
            } finally {
                progressBar.visibility = View.GONE
                swipeRefresh.isRefreshing = false
            }
        }
    }

    /**
     * Runs on every spinner change and every keystroke, rebuilding the shown list from allUsers;
     * it works only on loaded data and never calls the server.
     */
    private fun applyFilterAndSort() {
        // toList copies allUsers so the filters and sorts below never reorder or shrink the master
        // list.
        var filtered = allUsers.toList()

        // 1. Filter by Role
        if (currentFilterRole != "All") {
            // For example, with "admin" selected and the query "an", only admins whose name or
            // email contains "an", ignoring case, survive both filters.
            filtered = filtered.filter { it.role == currentFilterRole }
        }

        // 2. Filter by Search Query (Name or Email)
        if (currentSearchQuery.isNotEmpty()) {
            // Both the query and the compared fields are lowercased, so matching is a
            // case-insensitive substring test.
            val query = currentSearchQuery.lowercase()
            filtered = filtered.filter {
                it.name.lowercase().contains(query) || it.email.lowercase().contains(query)
            }
        }

        // 3. Sort
        when (currentSort) {
            "Watched" -> filtered = filtered.sortedByDescending { it.watchCount }
            "Rated" -> filtered = filtered.sortedByDescending { it.ratingsCount }
            "Name" -> filtered = filtered.sortedBy { it.displayName.lowercase() }
            else -> {
                // "Newest": keep the order the users were loaded in
            }
        }

        // Refilled in place, because this list instance is also the one given to the adapter's
        // constructor.
        displayedUsers.clear()
        displayedUsers.addAll(filtered)
        adapter.updateData(displayedUsers)
        // The empty message also shows when users were loaded but none match the current filters.
        emptyText.visibility = if (displayedUsers.isEmpty()) View.VISIBLE else View.GONE
    }

    // --- Action Handlers ---

    private fun showResetPasswordDialog(token: String, user: AdminUser) {
        // The padding values are in pixels, not dp.
        val input = EditText(this).apply {
            hint = "Enter new password (min 6 chars)"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            setPadding(50, 40, 50, 40)
        }

        AlertDialog.Builder(this)
            .setTitle("Reset Password")
            .setMessage("Set a new password for ${user.displayName} (${user.email}):")
            .setView(input)
            .setPositiveButton("Reset") { _, _ ->
                val newPass = input.text.toString().trim()
                // The length check is on the trimmed text; a short entry only shows a message, and
                // the dialog still closes because AlertDialog buttons dismiss it.
                if (newPass.length < 6) {
                    Toast.makeText(this, "Password must be at least 6 characters", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                lifecycleScope.launch {
                    try {
                        val res = api.resetPassword(token, user.id, newPass)
                        // The server's "message" field is shown when present; otherwise the fixed
                        // fallback text is used.
                        val msg = res.optString("message", "Password reset successfully")
                        Toast.makeText(this@AdminActivity, msg, Toast.LENGTH_LONG).show()
                    } catch (e: Exception) {
                        Toast.makeText(this@AdminActivity, "Failed to reset password", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun showToggleRoleDialog(token: String, user: AdminUser) {
        // The target role is the opposite of the user's current isAdmin state, so one confirm
        // always flips the role.
        val newRole = if (user.isAdmin) "user" else "admin"
        val actionTitle = if (user.isAdmin) "Demote to Member" else "Promote to Admin"

        AlertDialog.Builder(this)
            .setTitle(actionTitle)
            .setMessage("Are you sure you want to change the role of ${user.displayName} to $newRole?")
            .setPositiveButton("Confirm") { _, _ ->
                lifecycleScope.launch {
                    try {
                        val res = api.updateAdminUser(token, user.id, newRole)
                        val msg = res.optString("message", "User role updated successfully")
                        Toast.makeText(this@AdminActivity, msg, Toast.LENGTH_SHORT).show()
                        // loadUsers starts its own coroutine, so the counters and list refresh
                        // after this toast rather than before it.
                        loadUsers(token) // Reload to refresh state
                    } catch (e: Exception) {
                        Toast.makeText(this@AdminActivity, "Failed to update role", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * After a confirmed delete the list is reloaded, so the removed account leaves the list and
     * the totals change.
     */
    private fun showDeleteUserDialog(token: String, user: AdminUser) {
        AlertDialog.Builder(this)
            .setTitle("Delete Account")
            .setMessage("Are you sure you want to permanently delete ${user.displayName} (${user.email})? This action cannot be undone.")
            .setPositiveButton("Delete Permanently") { _, _ ->
                lifecycleScope.launch {
                    try {
                        val res = api.deleteAdminUser(token, user.id)
                        val msg = res.optString("message", "User deleted successfully")
                        Toast.makeText(this@AdminActivity, msg, Toast.LENGTH_SHORT).show()
                        loadUsers(token)
                    } catch (e: Exception) {
                        Toast.makeText(this@AdminActivity, "Failed to delete user", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun showCreateUserDialog(token: String) {
        // Inflated without a parent, because the AlertDialog attaches the view itself through
        // setView.
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_create_user, null)
        val nameInput = dialogView.findViewById<EditText>(R.id.dialogUserName)
        val emailInput = dialogView.findViewById<EditText>(R.id.dialogUserEmail)
        val passInput = dialogView.findViewById<EditText>(R.id.dialogUserPassword)
        val roleSpinner = dialogView.findViewById<Spinner>(R.id.dialogRoleSpinner)

        val roles = arrayOf("User (Member)", "Admin")
        // Position 1 of this array is the only one that maps to "admin"; any other position
        // creates a "user".
        val spinnerAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, roles)
        roleSpinner.adapter = spinnerAdapter

        AlertDialog.Builder(this)
            .setTitle("Create New User")
            .setView(dialogView)
            .setPositiveButton("Create") { _, _ ->
                val name = nameInput.text.toString().trim()
                val email = emailInput.text.toString().trim()
                // The password is taken as typed, without trimming, and checked only for being
                // non-empty.
                val pass = passInput.text.toString()
                val selectedRole = if (roleSpinner.selectedItemPosition == 1) "admin" else "user"

                // Any blank field shows a message and nothing is sent, since the dialog still
                // closes on the button press.
                if (name.isEmpty() || email.isEmpty() || pass.isEmpty()) {
                    Toast.makeText(this, "All fields are required", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }

                lifecycleScope.launch {
                    try {
                        val res = api.createAdminUser(token, name, email, pass, selectedRole)
                        val msg = res.optString("message", "User created successfully")
                        Toast.makeText(this@AdminActivity, msg, Toast.LENGTH_LONG).show()
                        loadUsers(token)
                    } catch (e: Exception) {
                        // Unlike the other actions, this error message includes the exception
                        // text.
                        Toast.makeText(this@AdminActivity, "Failed to create user: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
