/*
 * Wraps an optional Content read from the JSON key "content"; when the key is absent it stays
 * null.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Candidate(
    @Json(name = "content") val content: Content? = null
)
