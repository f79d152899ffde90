/*
 * Requests a page of trending results for a time window, with the blocking call run on the IO
 * dispatcher.
 */
package com.ralvozo.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import okhttp3.Request

suspend fun ApiService.getTrending(time: String, page: Int): JSONObject = withContext(Dispatchers.IO) {
    // time and page go into the query string unencoded.
    val req = Request.Builder().url("${ApiService.BASE_URL}/api/trending?time=$time&page=$page").build()
    val res = client.newCall(req).execute()
    safeParseObject(res.body?.string(), res.code)
}
