/*
 * Pairs a category name with a suggested spending limit, mapped to JSON by Moshi.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RetroPlanBudgetSuggestion(
    @Json(name = "categoryName") val categoryName: String,
    @Json(name = "suggestedLimit") val suggestedLimit: Long
)
