/*
 * Wraps the nudge text that comes back as a single string.
 */
package com.example.data

data class NudgeResponse(val nudge: String)
