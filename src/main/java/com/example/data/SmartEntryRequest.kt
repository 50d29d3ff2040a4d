/*
 * Wraps a single non-null prompt string.
 */
package com.example.data

data class SmartEntryRequest(val prompt: String)
