/*
 * Sets a new password for the user with the given id through the admin endpoint, using an
 * authorized PUT.
 */
package com.ralvozo.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun ApiService.resetPassword(id: String, token: String, newPass: String): JSONObject = withContext(Dispatchers.IO) {
    // The body carries only the newPassword field; the id goes into the path as given, without
    // encoding.
    val json = JSONObject().apply { put("newPassword", newPass) }
    val body = json.toString().toRequestBody("application/json".toMediaType())
    val req = Request.Builder().url("${ApiService.BASE_URL}/api/admin/users/$id/password")
        .header("Authorization", "Bearer $token").put(body).build()
    val res = client.newCall(req).execute()
    safeParseObject(res.body?.string(), res.code)
}
