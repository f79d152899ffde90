/*
 * Holds one user record for the admin screen, built from JSON by fromJson, with two getters that
 * derive the role check and the shown name.
 */
package com.ralvozo.app

import org.json.JSONObject

data class AdminUser(
    val id: String,
    val name: String,
    val email: String,
    val role: String,
    val avatar: String,
    val customAvatar: String,
    val watchCount: Int,
    val ratingsCount: Int,
    val continueCount: Int,
    val favsCount: Int,
    val watchLaterCount: Int,
    val totalHours: Double,
    val createdAt: String?
) {
    /**
     * Only the exact string "admin" counts as admin, so the "user" default for a missing role and
     * any other value give false.
     */
    val isAdmin: Boolean get() = role == "admin"
    /**
     * A missing name also ends up here as "User", because optString returns an empty string when
     * the key is absent.
     */
    val displayName: String get() = name.ifEmpty { "User" }

    companion object {
        fun fromJson(json: JSONObject): AdminUser {
            // Missing keys fall back to defaults (counts to 0, totalHours to 0.0), and an absent
            // or empty createdAt becomes null, so callers must handle null.
            return AdminUser(
                id = json.optString("_id"),
                name = json.optString("name"),
                email = json.optString("email"),
                role = json.optString("role", "user"),
                avatar = json.optString("avatar", "batman"),
                customAvatar = json.optString("customAvatar", ""),
                watchCount = json.optInt("watchCount", 0),
                ratingsCount = json.optInt("ratingsCount", 0),
                continueCount = json.optInt("continueCount", 0),
                favsCount = json.optInt("favsCount", 0),
                watchLaterCount = json.optInt("watchLaterCount", 0),
                totalHours = json.optDouble("totalHours", 0.0),
                createdAt = json.optString("createdAt", "").let { if (it.isNotEmpty()) it else null }
            )
        }
    }
}
