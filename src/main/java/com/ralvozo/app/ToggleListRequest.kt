/*
 * POSTs one media item to a user-list endpoint with a bearer token via ApiService's client and
 * returns the parsed reply.
 */
package com.ralvozo.app

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun toggleListRequest(
    listType: String, 
    token: String, 
    api: ApiService, 
    id: String, 
    title: String, 
    posterPath: String?, 
    mediaType: String
): JSONObject {
    val body = JSONObject()
    body.put("mediaId", id)
    body.put("title", title)
    // A null posterPath removes the key in org.json, so it is omitted rather than sent as null.
    body.put("posterPath", posterPath)
    body.put("mediaType", mediaType)
    // Any listType other than the two named ones, typos included, falls to history; "watchLater"
    // maps to the watch-later path.
    val endpoint = when (listType) {
        "favorites" -> "favorites"
        "watchLater" -> "watch-later"
        else -> "history"
    }
    val requestBody = body.toString().toRequestBody("application/json".toMediaType())
    val req = Request.Builder().url("${ApiService.BASE_URL}/api/user/$endpoint").header("Authorization", "Bearer $token").post(requestBody).build()
    val res = api.client.newCall(req).execute()
    return api.safeParseObject(res.body?.string(), res.code)
}
