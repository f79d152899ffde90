/*
 * Fetches one page of top-rated results from the API and hands the raw body and status code to
 * safeParseObject for parsing.
 */
package com.ralvozo.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import okhttp3.Request

suspend fun ApiService.getTopRated(page: Int): JSONObject = withContext(Dispatchers.IO) {
    val req = Request.Builder().url("${ApiService.BASE_URL}/api/top-rated?page=$page").build()
    val res = client.newCall(req).execute()
    safeParseObject(res.body?.string(), res.code)
}
