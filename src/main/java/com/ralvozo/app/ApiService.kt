/*
 * Wraps the app's backend HTTP API. Each public suspend method builds one OkHttp request against
 * BASE_URL and runs it blocking on the IO dispatcher through the shared client. It then turns the
 * response body into org.json values through safeParseObject. Authenticated calls take a raw token
 * and send it as a Bearer Authorization header, and write calls serialize their fields into a JSON
 * body. getPublicProfile can also accept an HTML page and scrapes it with parsePublicProfileHtml.
 * Network exceptions thrown by execute are not caught here and reach the caller.
 */
package com.ralvozo.app

import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import kotlin.text.RegexOption

/**
 * Holds no per-user state; the token is passed in on each call that needs one.
 */
class ApiService {
    /**
     * One client is shared by all calls, so they reuse its connection pool. Connect and read each
     * allow 60 seconds, while the write and overall call timeouts keep OkHttp's defaults.
     */
    internal val client = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * Never throws; the trimmed body decides the shape. An object body is returned as parsed,
     * without the status code added. An array body is wrapped under items, and any other text
     * becomes code plus the text as message. For example, "[1,2]" gives {"items":[1,2]}, and "Bad
     * Gateway" with 502 gives {"code":502,"message":"Bad Gateway"}. A null body gives an empty
     * object, while an empty string gives code with an empty message.
     */
    internal fun safeParseObject(bodyString: String?, code: Int): JSONObject {
        val raw = bodyString?.trim() ?: "{}"
        return try {
            when {
                raw.startsWith("{") -> JSONObject(raw)
                raw.startsWith("[") -> JSONObject().put("items", JSONArray(raw))
                else -> JSONObject().put("code", code).put("message", raw)
            }
        } catch (e: Exception) {
            // Reached when the text starts like JSON but is malformed, such as a body cut off
            // after its opening brace, so the caller still gets a code and a message.
            JSONObject().put("code", code).put("message", "Response parsing error: ${e.localizedMessage}")
        }
    }

    /**
     * The blocking execute runs inside withContext(Dispatchers.IO), so this can be called from
     * main-thread coroutines. Every suspend method below repeats this pattern.
     */
    suspend fun getHomeData(): JSONObject = withContext(Dispatchers.IO) {
        val req = Request.Builder().url("$BASE_URL/api/home").build()
        // string() reads the whole body into memory. The status code matters only for
        // safeParseObject's fallback shapes.
        val res = client.newCall(req).execute()
        safeParseObject(res.body?.string(), res.code)
    }

    suspend fun getTrending(time: String, page: Int = 1): JSONObject = withContext(Dispatchers.IO) {
        // time and page go into the query as given; unlike searchMovies, nothing here is
        // URL-encoded.
        val req = Request.Builder().url("$BASE_URL/api/trending?time=$time&page=$page").build()
        val res = client.newCall(req).execute()
        safeParseObject(res.body?.string(), res.code)
    }

    suspend fun getPopular(page: Int = 1): JSONObject = withContext(Dispatchers.IO) {
        val req = Request.Builder().url("$BASE_URL/api/popular?page=$page").build()
        val res = client.newCall(req).execute()
        safeParseObject(res.body?.string(), res.code)
    }

    suspend fun getTopRated(page: Int = 1): JSONObject = withContext(Dispatchers.IO) {
        val req = Request.Builder().url("$BASE_URL/api/top-rated?page=$page").build()
        val res = client.newCall(req).execute()
        safeParseObject(res.body?.string(), res.code)
    }

    suspend fun searchMovies(query: String, page: Int = 1): JSONObject = withContext(Dispatchers.IO) {
        // Uses form encoding, so "star wars & more" becomes "star+wars+%26+more" and spaces or
        // ampersands cannot split the query.
        val encoded = URLEncoder.encode(query, "UTF-8")
        val req = Request.Builder().url("$BASE_URL/api/search?query=$encoded&page=$page").build()
        val res = client.newCall(req).execute()
        safeParseObject(res.body?.string(), res.code)
    }

    suspend fun login(email: String, pass: String): JSONObject = withContext(Dispatchers.IO) {
        val json = JSONObject()
        // Only the email is trimmed. The password is sent exactly as typed, so leading or trailing
        // spaces stay part of it.
        json.put("email", email.trim())
        json.put("password", pass)
        val body = json.toString().toRequestBody("application/json".toMediaType())
        val req = Request.Builder().url("$BASE_URL/api/auth/login").post(body).build()
        val res = client.newCall(req).execute()
        safeParseObject(res.body?.string(), res.code)
    }

    suspend fun register(name: String, email: String, pass: String): JSONObject = withContext(Dispatchers.IO) {
        val json = JSONObject()
        // Trims the same way as login: name and email are trimmed, and the password is left
        // untouched.
        json.put("name", name.trim())
        json.put("email", email.trim())
        json.put("password", pass)
        val body = json.toString().toRequestBody("application/json".toMediaType())
        val req = Request.Builder().url("$BASE_URL/api/auth/register").post(body).build()
        val res = client.newCall(req).execute()
        safeParseObject(res.body?.string(), res.code)
    }

    suspend fun getUserProfile(token: String): JSONObject = withContext(Dispatchers.IO) {
        // The token is sent unchanged after "Bearer ". Whatever the server answers, even an auth
        // error, comes back through safeParseObject rather than as an exception.
        val req = Request.Builder().url("$BASE_URL/api/user/profile")
            .header("Authorization", "Bearer $token").build()
        val res = client.newCall(req).execute()
        safeParseObject(res.body?.string(), res.code)
    }

    suspend fun getUserLists(token: String): JSONObject = withContext(Dispatchers.IO) {
        val req = Request.Builder().url("$BASE_URL/api/user/lists")
            .header("Authorization", "Bearer $token").build()
        val res = client.newCall(req).execute()
        safeParseObject(res.body?.string(), res.code)
    }

    /**
     * All four fields are non-null and always sent, so the caller supplies empty strings where
     * data is absent.
     */
    suspend fun toggleList(token: String, listType: String, mediaId: String, title: String, posterPath: String, mediaType: String): JSONObject = withContext(Dispatchers.IO) {
        val json = JSONObject()
        json.put("mediaId", mediaId)
        json.put("title", title)
        json.put("posterPath", posterPath)
        json.put("mediaType", mediaType)
        val body = json.toString().toRequestBody("application/json".toMediaType())
        // The list type is used directly as the last path segment.
        val req = Request.Builder().url("$BASE_URL/api/user/lists/$listType")
            .header("Authorization", "Bearer $token").post(body).build()
        val res = client.newCall(req).execute()
        safeParseObject(res.body?.string(), res.code)
    }

    suspend fun getRecommendations(token: String): JSONObject = withContext(Dispatchers.IO) {
        val req = Request.Builder().url("$BASE_URL/api/user/recommendations")
            .header("Authorization", "Bearer $token").build()
        val res = client.newCall(req).execute()
        safeParseObject(res.body?.string(), res.code)
    }

    suspend fun getPerson(id: String): JSONObject = withContext(Dispatchers.IO) {
        val req = Request.Builder().url("$BASE_URL/api/person/$id").build()
        val res = client.newCall(req).execute()
        safeParseObject(res.body?.string(), res.code)
    }

    suspend fun getPublicProfile(token: String? = null, usernameOrId: String): JSONObject = withContext(Dispatchers.IO) {
        // usernameOrId goes into the path unencoded. With a null token, the request carries no
        // Authorization header.
        val builder = Request.Builder().url("$BASE_URL/api/users/$usernameOrId")
        if (token != null) builder.header("Authorization", "Bearer $token")
        val res = client.newCall(builder.build()).execute()
        val text = res.body?.string()
        // A successful answer may be the rendered profile page instead of JSON; an error page is
        // not read as a profile.
        if (res.isSuccessful && text != null && !text.trim().startsWith("{") && !text.trim().startsWith("[")) {
            // The path value is passed as the fallback name that the scraper stores.
            parsePublicProfileHtml(text, usernameOrId)
        } else {
            safeParseObject(text, res.code)
        }
    }

    // Scrapes the rating, favourite and watch-history cards from a rendered public profile page
    internal fun parsePublicProfileHtml(html: String, defaultName: String): JSONObject {
        val result = JSONObject()
        // An empty page yields an object with no keys at all; any other text gets at least a name.
        if (html.isEmpty()) return result
        
        try {
            result.put("name", defaultName)
            
            // Each section runs from its grid id to the next tab's marker. Both delimiters default
            // to empty, so if either marker is missing, that section is empty and its array comes
            // out empty rather than spilling into the next tab.
            val ratingsPart = html.substringAfter("id=\"grid-ratings\"", "").substringBefore("<!-- Tab 2: Favorites -->", "")
            val favoritesPart = html.substringAfter("id=\"grid-favorites\"", "").substringBefore("<!-- Tab 3: Watched History -->", "")
            // The watched section ends at the closing main tag instead of a tab marker.
            val watchedPart = html.substringAfter("id=\"grid-watched\"", "").substringBefore("</main>", "")

            // The lazy [\s\S]*? spans lines from a card's onclick link to its first img src and
            // then to its title div. The groups are media type, id, poster URL and title text.
            // With IGNORE_CASE, a '/MOVIE/' link also matches and keeps its case in mediaType.
            val cardRegex = "onclick=\"window\\.location\\.href='/(movie|tv)/([^']+)'\"[\\s\\S]*?<img[^>]+src=\"([^\"]+)\"[\\s\\S]*?<div class=\"pub-card-title\">([^<]+)</div>".toRegex(RegexOption.IGNORE_CASE)
            
            val ratingsArray = org.json.JSONArray()
            for (match in cardRegex.findAll(ratingsPart)) {
                val mType = match.groupValues[1]
                val mId = match.groupValues[2]
                val mPoster = match.groupValues[3]
                // Titles are trimmed, but HTML entities such as &amp; stay as written.
                val mTitle = match.groupValues[4].trim()
                
                // Only the text from the card's onclick to its title div is searched, so a star
                // rating placed after the title is not seen.
                val blockStr = match.value
                val rateRegex = "★\\s*([0-9.]+)/10".toRegex()
                val rateMatch = rateRegex.find(blockStr)
                // Fractions are dropped: "★ 7.5/10" gives 7.5 and then 7. No match or an
                // unparsable number gives 10.
                val rVal = rateMatch?.groupValues?.get(1)?.toDoubleOrNull()?.toInt() ?: 10
                
                val rObj = JSONObject()
                rObj.put("mediaId", mId)
                rObj.put("mediaType", mType)
                rObj.put("title", mTitle)
                rObj.put("posterPath", mPoster)
                rObj.put("rating", rVal)
                ratingsArray.put(rObj)
            }
            result.put("ratings", ratingsArray)

            val favArray = org.json.JSONArray()
            for (match in cardRegex.findAll(favoritesPart)) {
                val mType = match.groupValues[1]
                val mId = match.groupValues[2]
                val mPoster = match.groupValues[3]
                val mTitle = match.groupValues[4].trim()
                
                val fObj = JSONObject()
                fObj.put("mediaId", mId)
                fObj.put("mediaType", mType)
                fObj.put("title", mTitle)
                fObj.put("posterPath", mPoster)
                favArray.put(fObj)
            }
            result.put("favorites", favArray)

            val watchedArray = org.json.JSONArray()
            for (match in cardRegex.findAll(watchedPart)) {
                val mType = match.groupValues[1]
                val mId = match.groupValues[2]
                val mPoster = match.groupValues[3]
                val mTitle = match.groupValues[4].trim()
                
                val wObj = JSONObject()
                wObj.put("mediaId", mId)
                wObj.put("mediaType", mType)
                wObj.put("title", mTitle)
                wObj.put("posterPath", mPoster)
                watchedArray.put(wObj)
            }
            result.put("watchHistory", watchedArray)
        } catch (e: Exception) {
            // A failure keeps whatever keys were already put, so the caller may get a name and
            // ratings without favorites or watchHistory.
            e.printStackTrace()
        }
        return result
    }

    suspend fun updateAvatar(token: String, avatarId: String): JSONObject = withContext(Dispatchers.IO) {
        val json = JSONObject()
        json.put("avatarId", avatarId)
        val body = json.toString().toRequestBody("application/json".toMediaType())
        val req = Request.Builder().url("$BASE_URL/api/user/avatar")
            .header("Authorization", "Bearer $token").put(body).build()
        val res = client.newCall(req).execute()
        safeParseObject(res.body?.string(), res.code)
    }

    /**
     * Null arguments are left out of the body; with all three null, the request body is {}.
     */
    suspend fun updateProfile(token: String, name: String? = null, currentPassword: String? = null, newPassword: String? = null): JSONObject = withContext(Dispatchers.IO) {
        val json = JSONObject()
        if (name != null) json.put("name", name.trim())
        if (currentPassword != null) json.put("currentPassword", currentPassword)
        if (newPassword != null) json.put("newPassword", newPassword)
        val body = json.toString().toRequestBody("application/json".toMediaType())
        val req = Request.Builder().url("$BASE_URL/api/user/profile")
            .header("Authorization", "Bearer $token").put(body).build()
        val res = client.newCall(req).execute()
        safeParseObject(res.body?.string(), res.code)
    }

    suspend fun uploadCustomAvatar(token: String, base64Image: String): JSONObject = withContext(Dispatchers.IO) {
        val json = JSONObject()
        json.put("image", base64Image)
        val body = json.toString().toRequestBody("application/json".toMediaType())
        val req = Request.Builder().url("$BASE_URL/api/user/avatar/upload")
            .header("Authorization", "Bearer $token").post(body).build()
        val res = client.newCall(req).execute()
        safeParseObject(res.body?.string(), res.code)
    }

    /**
     * Returns the list itself rather than the wrapper. A bare array body arrives wrapped under
     * items, and an object body is read at ratings. Any error shape gives an empty array, so a
     * failed call looks the same as having no ratings.
     */
    suspend fun getRatings(token: String): JSONArray = withContext(Dispatchers.IO) {
        val req = Request.Builder().url("$BASE_URL/api/user/ratings")
            .header("Authorization", "Bearer $token").build()
        val res = client.newCall(req).execute()
        val obj = safeParseObject(res.body?.string(), res.code)
        obj.optJSONArray("items") ?: obj.optJSONArray("ratings") ?: JSONArray()
    }

    suspend fun rateMedia(token: String, mediaId: String, mediaType: String, title: String, posterPath: String, rating: Int): JSONObject = withContext(Dispatchers.IO) {
        val json = JSONObject()
        json.put("mediaId", mediaId)
        json.put("mediaType", mediaType)
        json.put("title", title)
        json.put("posterPath", posterPath)
        // The rating is sent as an integer with no range check here.
        json.put("rating", rating)
        val body = json.toString().toRequestBody("application/json".toMediaType())
        val req = Request.Builder().url("$BASE_URL/api/user/ratings")
            .header("Authorization", "Bearer $token").post(body).build()
        val res = client.newCall(req).execute()
        safeParseObject(res.body?.string(), res.code)
    }

    suspend fun removeRating(token: String, mediaId: String): JSONObject = withContext(Dispatchers.IO) {
        // Only the media id in the path identifies the rating; unlike rateMedia, no media type is
        // sent.
        val req = Request.Builder().url("$BASE_URL/api/user/ratings/$mediaId")
            .header("Authorization", "Bearer $token").delete().build()
        val res = client.newCall(req).execute()
        safeParseObject(res.body?.string(), res.code)
    }

    suspend fun getAdminUsers(token: String): JSONObject = withContext(Dispatchers.IO) {
        val req = Request.Builder().url("$BASE_URL/api/admin/users")
            .header("Authorization", "Bearer $token").build()
        val res = client.newCall(req).execute()
        safeParseObject(res.body?.string(), res.code)
    }

    /**
     * Trims the same way as register; the role string is sent as given.
     */
    suspend fun createAdminUser(token: String, name: String, email: String, pass: String, role: String): JSONObject = withContext(Dispatchers.IO) {
        val json = JSONObject()
        json.put("name", name.trim())
        json.put("email", email.trim())
        json.put("password", pass)
        json.put("role", role)
        val body = json.toString().toRequestBody("application/json".toMediaType())
        val req = Request.Builder().url("$BASE_URL/api/admin/users")
            .header("Authorization", "Bearer $token").post(body).build()
        val res = client.newCall(req).execute()
        safeParseObject(res.body?.string(), res.code)
    }

    /**
     * Omits null fields like updateProfile does, so one call can change the role alone, the name
     * alone, or both.
     */
    suspend fun updateAdminUser(token: String, id: String, role: String? = null, name: String? = null): JSONObject = withContext(Dispatchers.IO) {
        val json = JSONObject()
        if (role != null) json.put("role", role)
        if (name != null) json.put("name", name.trim())
        val body = json.toString().toRequestBody("application/json".toMediaType())
        val req = Request.Builder().url("$BASE_URL/api/admin/users/$id")
            .header("Authorization", "Bearer $token").put(body).build()
        val res = client.newCall(req).execute()
        safeParseObject(res.body?.string(), res.code)
    }

    suspend fun resetPassword(token: String, id: String, newPass: String): JSONObject = withContext(Dispatchers.IO) {
        val json = JSONObject()
        // The new password goes under the password key, not newPassword as in updateProfile.
        json.put("password", newPass)
        val body = json.toString().toRequestBody("application/json".toMediaType())
        val req = Request.Builder().url("$BASE_URL/api/admin/users/$id/password")
            .header("Authorization", "Bearer $token").put(body).build()
        val res = client.newCall(req).execute()
        safeParseObject(res.body?.string(), res.code)
    }

    suspend fun deleteAdminUser(token: String, id: String): JSONObject = withContext(Dispatchers.IO) {
        val req = Request.Builder().url("$BASE_URL/api/admin/users/$id")
            .header("Authorization", "Bearer $token").delete().build()
        val res = client.newCall(req).execute()
        safeParseObject(res.body?.string(), res.code)
    }

    /**
     * Both values are read once, when ApiService is first initialized. Setting the system
     * properties after that has no effect in the running process.
     */
    companion object {
        // Settings: JVM system properties, so runs and tests can point at the stubs/ server.
        val BASE_URL: String = System.getProperty("ralvozo.baseUrl") ?: "https://movies-backend.example"
        val ANIME_LOOKUP_URL: String = System.getProperty("ralvozo.animeUrl") ?: "https://graphql.anilist.co"
    }
}
