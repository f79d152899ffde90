/*
 * Fetches the user's ratings as a JSONArray with a bearer-authorized GET.
 */
package com.ralvozo.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray

internal suspend fun ApiService.getRatings(token: String): JSONArray = withContext(Dispatchers.IO) {
    val req = Request.Builder()
        .url("${ApiService.BASE_URL}/api/user/ratings")
        .header("Authorization", "Bearer $token")
        .build()
    val res = client.newCall(req).execute()
    val raw = res.body?.string()?.trim() ?: "[]"
    // A missing body, or one that does not parse as a JSON array (such as an error object), yields
    // an empty array.
    try {
        JSONArray(raw)
    } catch (e: Exception) {
        JSONArray()
    }
}
