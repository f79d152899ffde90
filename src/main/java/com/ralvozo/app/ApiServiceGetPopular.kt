/*
 * Requests one page of the popular list from the backend on the IO dispatcher, with page placed in
 * the query string as given, and passes the reply to safeParseObject.
 */
package com.ralvozo.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

internal suspend fun ApiService.getPopular(page: Int): JSONObject = withContext(Dispatchers.IO) {
    val request = Request.Builder()
        .url("${ApiService.BASE_URL}/api/popular?page=$page")
        .build()
    val response = client.newCall(request).execute()
    safeParseObject(response.body?.string(), response.code)
}
