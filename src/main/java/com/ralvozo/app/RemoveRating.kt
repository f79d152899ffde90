/*
 * Deletes the user's rating for one media item with an HTTP DELETE on a path ending in its id.
 */
package com.ralvozo.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import okhttp3.Request

/**
 * Takes mediaId before token, the reverse of the order rateMedia uses.
 */
suspend fun ApiService.removeRating(mediaId: String, token: String): JSONObject = withContext(Dispatchers.IO) {
    val req = Request.Builder().url("${ApiService.BASE_URL}/api/user/rating/$mediaId")
        .header("Authorization", "Bearer $token")
        .delete().build()
    val res = client.newCall(req).execute()
    safeParseObject(res.body?.string(), res.code)
}
