/*
 * Fetches the profile tied to a token from the auth endpoint; the token is sent as a Bearer header
 * and the blocking call runs on the IO dispatcher.
 */
package com.ralvozo.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import okhttp3.Request

suspend fun ApiService.getUserProfile(token: String): JSONObject = withContext(Dispatchers.IO) {
    val req = Request.Builder().url("${ApiService.BASE_URL}/api/auth/profile").header("Authorization", "Bearer $token").build()
    val res = client.newCall(req).execute()
    safeParseObject(res.body?.string(), res.code)
}
