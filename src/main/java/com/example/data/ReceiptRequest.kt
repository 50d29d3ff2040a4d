/*
 * mimeType falls back to "image/jpeg" when the caller omits it.
 */
package com.example.data

data class ReceiptRequest(val base64Image: String, val mimeType: String = "image/jpeg")
