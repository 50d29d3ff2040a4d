/*
 * Parsed from JSON into a retrospective summary text and a list of budget suggestions, under
 * matching key names.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MonthlyRetroResult(
    @Json(name = "retrospectiveSummary") val retrospectiveSummary: String,
    @Json(name = "suggestions") val suggestions: List<RetroPlanBudgetSuggestion>
)
