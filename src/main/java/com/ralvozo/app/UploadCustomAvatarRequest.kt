/*
 * POSTs an already-encoded image string to the avatar endpoint with a bearer token and returns the
 * parsed reply.
 */
package com.ralvozo.app

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun uploadCustomAvatarRequest(
    token: String, 
    api: ApiService, 
    base64: String
): JSONObject {
    val body = JSONObject()
    // The string is sent unchanged; no encoding or size check happens here.
    body.put("image", base64)
    val requestBody = body.toString().toRequestBody("application/json".toMediaType())
    val req = Request.Builder().url("${ApiService.BASE_URL}/api/user/avatar").header("Authorization", "Bearer $token").post(requestBody).build()
    val res = api.client.newCall(req).execute()
    return api.safeParseObject(res.body?.string(), res.code)
}
