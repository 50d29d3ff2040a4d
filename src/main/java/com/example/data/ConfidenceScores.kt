/*
 * Holds Double confidence values for merchant, amount, date and category name, serialized to JSON
 * with Moshi.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConfidenceScores(
    @Json(name = "merchant")
    val merchant: Double,
    @Json(name = "amount")
    val amount: Double,
    @Json(name = "date")
    val date: Double,
    @Json(name = "categoryName")
    val categoryName: Double
)
