/*
 * Carries budget data as a single string for a nudge request.
 */
package com.example.data

data class NudgeRequest(val budgetData: String)
