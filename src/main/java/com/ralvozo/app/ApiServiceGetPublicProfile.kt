/*
 * Fetches a user's public profile from the JSON profile endpoint first. If that fails, it parses
 * the server-rendered profile page with parsePublicProfileHtml, and it returns an empty JSONObject
 * if neither yields data. The bearer token is added to both requests only when it is non-empty.
 */
package com.ralvozo.app

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

internal suspend fun ApiService.getPublicProfile(usernameOrId: String, token: String?): JSONObject = withContext(Dispatchers.IO) {
    // The name or id is URL-encoded once and reused in both paths, so "a b" becomes "a+b".
    val q = URLEncoder.encode(usernameOrId, "UTF-8")
    // 1) Try the JSON profile endpoint
    try {
        val reqBuilder = Request.Builder()
            .url("${ApiService.BASE_URL}/api/user/profile/$q")
            .header("Accept", "application/json")
        if (!token.isNullOrEmpty()) reqBuilder.header("Authorization", "Bearer $token")
        val res = client.newCall(reqBuilder.build()).execute()
        val raw = res.body?.string()
        if (res.isSuccessful && !raw.isNullOrBlank() && raw.trim().startsWith("{")) {
            val j = JSONObject(raw)
            // The JSON is accepted only if it has at least one of these profile keys; anything
            // else falls through to the HTML fallback.
            if (j.has("name") || j.has("ratings") || j.has("watchHistory") || j.has("favorites")) return@withContext j
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    // 2) Fallback: parse the server-rendered profile page
    try {
        val reqBuilder = Request.Builder()
            .url("${ApiService.BASE_URL}/user/$q")
        if (!token.isNullOrEmpty()) reqBuilder.header("Authorization", "Bearer $token")
        val res = client.newCall(reqBuilder.build()).execute()
        val html = res.body?.string() ?: ""
        val parsed = parsePublicProfileHtml(html, usernameOrId)
        if (parsed.length() > 0) return@withContext parsed
    } catch (e: Exception) {
        e.printStackTrace()
    }

    JSONObject()
}
