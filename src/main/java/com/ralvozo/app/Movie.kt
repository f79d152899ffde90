/*
 * Builds a Movie from any of the JSON shapes the app handles, with fromJson giving defaults for
 * missing fields so that a partial entry still yields a card.
 */
package com.ralvozo.app

import org.json.JSONObject

/**
 * One title as the server's lists, the local watchlist summaries and the reshaped cast entries
 * carry it. Movies have "title", TV shows "name".
 */
data class Movie(
    val id: Int,
    val displayName: String,
    val posterPath: String?,
    val voteAverage: Double,
    val isTv: Boolean
) {
    companion object {
        fun fromJson(json: JSONObject): Movie {
            // optString gives an empty string for a missing title, and ifEmpty below then falls
            // back to the name: {"name":"X"} gives displayName X and isTv true.
            val title = json.optString("title")
            // TV when the server says so, when the local watchlist stored the flag, or when the
            // entry has a name and no title.
            val isTv = json.optString("media_type") == "tv" || json.optBoolean("isTv", false) ||
                (json.has("name") && !json.has("title"))
            // A missing id or vote_average becomes 0, and the card adapter hides the rating badge
            // for a 0 rating.
            return Movie(
                // optInt also reads ids that arrive as strings.
                id = json.optInt("id", 0),
                displayName = title.ifEmpty { json.optString("name") },
                // JSON null counts as no poster, not as the text "null".
                posterPath = (json.opt("poster_path") as? String)?.ifEmpty { null },
                voteAverage = json.optDouble("vote_average", 0.0),
                isTv = isTv
            )
        }
    }
}
