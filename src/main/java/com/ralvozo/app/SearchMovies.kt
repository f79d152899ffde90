/*
 * Runs a paged text search and returns the parsed JSON reply.
 */
package com.ralvozo.app

import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import okhttp3.Request

suspend fun ApiService.searchMovies(query: String, page: Int): JSONObject = withContext(Dispatchers.IO) {
    // URLEncoder applies form encoding, so "star wars" is sent as star+wars and an & becomes %26.
    val q = URLEncoder.encode(query, "UTF-8")
    val req = Request.Builder().url("${ApiService.BASE_URL}/api/search?q=$q&page=$page").build()
    val res = client.newCall(req).execute()
    safeParseObject(res.body?.string(), res.code)
}
