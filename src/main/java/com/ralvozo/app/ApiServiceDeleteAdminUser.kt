/*
 * Deletes an admin user by id with a bearer-authorized DELETE, run on the IO dispatcher, and
 * passes the reply text and status code to safeParseObject.
 */
package com.ralvozo.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

internal suspend fun ApiService.deleteAdminUser(id: String, token: String): JSONObject = withContext(Dispatchers.IO) {
    val req = Request.Builder()
        .url("${ApiService.BASE_URL}/api/admin/users/$id")
        .header("Authorization", "Bearer $token")
        .delete()
        .build()

    val res = client.newCall(req).execute()
    safeParseObject(res.body?.string(), res.code)
}
