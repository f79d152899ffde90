/*
 * Posts a user's rating for a media item as JSON, authorized with a Bearer token, and returns the
 * parsed reply.
 */
package com.ralvozo.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun ApiService.rateMedia(token: String, mediaId: String, type: String, title: String, poster: String, rating: Int): JSONObject = withContext(Dispatchers.IO) {
    // Parameter names differ from the wire keys: type is sent as mediaType and poster as
    // posterPath, and rating goes out as a JSON number.
    val json = JSONObject().apply {
        put("mediaId", mediaId)
        put("mediaType", type)
        put("title", title)
        put("posterPath", poster)
        put("rating", rating)
    }
    val body = json.toString().toRequestBody("application/json".toMediaType())
    val req = Request.Builder().url("${ApiService.BASE_URL}/api/user/rating")
        .header("Authorization", "Bearer $token")
        .post(body).build()
    val res = client.newCall(req).execute()
    safeParseObject(res.body?.string(), res.code)
}
