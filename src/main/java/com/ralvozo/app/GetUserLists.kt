/*
 * Loads the signed-in user's lists, sending the token as a Bearer Authorization header and parsing
 * the reply together with its status code.
 */
package com.ralvozo.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import okhttp3.Request

suspend fun ApiService.getUserLists(token: String): JSONObject = withContext(Dispatchers.IO) {
    val req = Request.Builder().url("${ApiService.BASE_URL}/api/user/lists").header("Authorization", "Bearer $token").build()
    val res = client.newCall(req).execute()
    safeParseObject(res.body?.string(), res.code)
}
