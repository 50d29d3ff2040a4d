/*
 * Holds one parsed entry with amount, category name, type, note and confidence, each required when
 * read from JSON.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NLPParseResult(
    @Json(name = "amount") val amount: Long,
    @Json(name = "categoryName") val categoryName: String,
    @Json(name = "type") val type: String,
    @Json(name = "note") val note: String,
    @Json(name = "confidence") val confidence: Double
)
