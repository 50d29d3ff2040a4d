package com.example.data

/**
 * Each message is a map with "role" and "content".
 */
data class ChatRequest(val messages: List<Map<String, String>>)
