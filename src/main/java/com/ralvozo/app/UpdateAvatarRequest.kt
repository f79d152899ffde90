/*
 * PUTs a chosen avatar to the user profile endpoint with a bearer token and returns the parsed
 * reply.
 */
package com.ralvozo.app

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun updateAvatarRequest(
    token: String, 
    api: ApiService, 
    avatar: String
): JSONObject {
    val body = JSONObject()
    body.put("avatar", avatar)
    // customAvatar goes out as an empty string on every call, so the body always carries both
    // keys.
    body.put("customAvatar", "")
    val requestBody = body.toString().toRequestBody("application/json".toMediaType())
    val req = Request.Builder().url("${ApiService.BASE_URL}/api/user/profile").header("Authorization", "Bearer $token").put(requestBody).build()
    val res = api.client.newCall(req).execute()
    return api.safeParseObject(res.body?.string(), res.code)
}
