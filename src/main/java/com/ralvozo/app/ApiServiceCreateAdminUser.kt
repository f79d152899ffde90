/*
 * Sends a bearer-authorized POST with the new user as JSON to the admin users endpoint on the IO
 * dispatcher, and passes the reply text and status code to safeParseObject.
 */
package com.ralvozo.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun ApiService.createAdminUser(
    token: String,
    name: String,
    email: String,
    pass: String,
    role: String
): JSONObject = withContext(Dispatchers.IO) {
    // Only name and email are trimmed; the password and role go out exactly as passed.
    val json = JSONObject().apply {
        put("name", name.trim())
        put("email", email.trim())
        put("password", pass)
        put("role", role)
    }
    val body = json.toString().toRequestBody("application/json".toMediaType())

    val req = Request.Builder()
        .url("${ApiService.BASE_URL}/api/admin/users")
        .header("Authorization", "Bearer $token")
        .post(body)
        .build()

    val res = client.newCall(req).execute()
    safeParseObject(res.body?.string(), res.code)
}
