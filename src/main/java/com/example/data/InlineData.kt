/*
 * Pairs a MIME type with its data, both held as plain strings.
 */
package com.example.data

data class InlineData(val mimeType: String, val data: String)
