/*
 * PUTs profile changes with a bearer token, including name, current password and new password each
 * only when non-blank, and returns the parsed reply.
 */
package com.ralvozo.app

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun updateProfileRequest(
    token: String, 
    api: ApiService, 
    nameVal: String?,
    currPass: String?,
    newPass: String?
): JSONObject {
    val body = JSONObject()
    // Unlike the admin update, blank values are skipped too: a name of "  " is omitted and " x "
    // is sent as "x"; passwords go untrimmed.
    if (!nameVal.isNullOrBlank()) body.put("name", nameVal.trim())
    if (!currPass.isNullOrBlank()) body.put("currentPassword", currPass)
    if (!newPass.isNullOrBlank()) body.put("newPassword", newPass)
    val requestBody = body.toString().toRequestBody("application/json".toMediaType())
    val req = Request.Builder().url("${ApiService.BASE_URL}/api/user/profile").header("Authorization", "Bearer $token").put(requestBody).build()
    val res = api.client.newCall(req).execute()
    return api.safeParseObject(res.body?.string(), res.code)
}
