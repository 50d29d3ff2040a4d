/*
 * Wraps a single month summary string for a request.
 */
package com.example.data

data class RetroRequest(val monthSummary: String)
