/*
 * Immutable chat entry pairing sender and text with an optional proposed action, suggested
 * questions and action status.
 */
package com.example.ui

import com.example.data.ProposedAction

/**
 * If no timestamp is passed, it defaults to the epoch milliseconds at the moment of construction.
 */
data class ChatMessage(
    val sender: String,
    val text: String,
    val timestamp: Long = System.currentTimeMillis(),
    val proposedAction: ProposedAction? = null,
    val suggestedQuestions: List<String>? = null,
    val actionStatus: String? = null
)
