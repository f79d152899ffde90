/*
 * Holds one rated movie or TV entry parsed from JSON, and derives its poster URL and TV flag for
 * display. RatingsAdapter binds these items into list cards.
 */
package com.ralvozo.app

import org.json.JSONObject

data class RatingItem(
    val mediaId: String,
    val mediaType: String,
    val title: String,
    val posterPath: String,
    val rating: Int,
    val ratedAt: String?,
) {
    /**
     * A relative path such as "/x.jpg" becomes the TMDB w500 URL, while a value already starting
     * with http is kept as is.
     */
    val posterUrl: String
        get() = if (posterPath.startsWith("http")) posterPath else "https://image.tmdb.org/t/p/w500$posterPath"

    val isTv: Boolean get() = mediaType == "tv"

    companion object {
        fun fromJson(json: JSONObject): RatingItem {
            return RatingItem(
                mediaId = json.optString("mediaId"),
                mediaType = json.optString("mediaType", "movie"),
                title = json.optString("title", "Untitled"),
                posterPath = json.optString("posterPath", ""),
                rating = json.optInt("rating", 0),
                ratedAt = json.optString("createdAt").ifEmpty { null },
            )
        }
    }
}
