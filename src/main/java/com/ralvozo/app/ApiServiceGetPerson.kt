/*
 * Loads a person by first trying the TMDB person endpoint with combined credits. It falls back to
 * the app backend when that call fails, throws or returns an empty body.
 */
package com.ralvozo.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun ApiService.getPerson(id: String): JSONObject = withContext(Dispatchers.IO) {
    // 1. Try TMDB Direct
    try {
        val tmdbReq = Request.Builder()
            .url("https://api.themoviedb.org/3/person/$id?api_key=YOUR_TMDB_API_KEY&append_to_response=combined_credits")
            .build()
        val tmdbRes = client.newCall(tmdbReq).execute()
        if (tmdbRes.isSuccessful) {
            val body = tmdbRes.body?.string()
            if (!body.isNullOrEmpty()) {
                val raw = JSONObject(body)
                // Map combined_credits.cast to root.cast for convenience
                val credits = raw.optJSONObject("combined_credits")
                val cast = credits?.optJSONArray("cast") ?: JSONArray()
                // Copies combined_credits.cast to a top-level cast key, or puts an empty array
                // there when either is missing, so callers can always read cast at the root of a
                // TMDB result.
                raw.put("cast", cast)
                return@withContext raw
            }
        }
        // An unread response is closed here, so the fallback below does not leak its connection.
        tmdbRes.close()
    } catch (e: Exception) { e.printStackTrace() }

    // 2. Fallback backend
    val req = Request.Builder()
        .url("${ApiService.BASE_URL}/api/person/$id")
        .header("Accept", "application/json")
        .build()
    // Errors from this fallback call are not caught here and propagate to the caller.
    val res = client.newCall(req).execute()
    safeParseObject(res.body?.string(), res.code)
}
