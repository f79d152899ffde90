/*
 * PUTs changes to one user, addressed by id under the admin path, with a bearer token, sending
 * only the supplied fields, and returns the parsed reply.
 */
package com.ralvozo.app

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun updateAdminUserRequest(
    id: String, 
    token: String, 
    api: ApiService, 
    roleVal: String?, 
    nameVal: String?
): JSONObject {
    val body = JSONObject()
    // Null means the field is left out; an empty string is still sent, since only null is checked,
    // and only name is trimmed.
    if (roleVal != null) body.put("role", roleVal)
    if (nameVal != null) body.put("name", nameVal.trim())
    val requestBody = body.toString().toRequestBody("application/json".toMediaType())
    val req = Request.Builder().url("${ApiService.BASE_URL}/api/admin/users/$id").header("Authorization", "Bearer $token").put(requestBody).build()
    val res = api.client.newCall(req).execute()
    return api.safeParseObject(res.body?.string(), res.code)
}
