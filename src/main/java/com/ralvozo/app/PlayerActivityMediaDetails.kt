package com.ralvozo.app

import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * A null body or a failed status becomes "{}", giving an empty object; a successful body that is
 * not a JSON object throws.
 */
internal suspend fun PlayerActivity.fetchMediaDetails(): JSONObject {
    val client  = OkHttpClient()
    val type    = if (isTv) "tv" else "movie"
    val request = Request.Builder()
        .url("${ApiService.BASE_URL}/api/$type/$movieId")
        .build()
    val responseBody = client.newCall(request).execute().use { if (it.isSuccessful) it.body?.string() else null } ?: "{}"
    return JSONObject(responseBody)
}
