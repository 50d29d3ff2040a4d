/*
 * Holds the fields read from a scanned receipt, mapped to JSON by Moshi; only billNo may be
 * absent, and then it defaults to null.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReceiptScanResult(
    @Json(name = "merchant") val merchant: String,
    @Json(name = "amount") val amount: Long,
    @Json(name = "date") val date: String,
    @Json(name = "billNo") val billNo: String? = null,
    @Json(name = "categoryName") val categoryName: String,
    @Json(name = "items") val items: List<String>,
    @Json(name = "confidenceScores") val confidenceScores: ConfidenceScores
)
