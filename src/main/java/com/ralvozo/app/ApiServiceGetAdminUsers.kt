/*
 * Fetches the admin user list with a bearer-authorized GET on the IO dispatcher and returns what
 * safeParseObject makes of the reply text and status code.
 */
package com.ralvozo.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

internal suspend fun ApiService.getAdminUsers(token: String): JSONObject = withContext(Dispatchers.IO) {
    val req = Request.Builder()
        .url("${ApiService.BASE_URL}/api/admin/users")
        .header("Authorization", "Bearer $token")
        .build()

    val res = client.newCall(req).execute()
    safeParseObject(res.body?.string(), res.code)
}
