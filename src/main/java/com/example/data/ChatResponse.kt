/*
 * Carries a chat reply, with an optional proposed action and suggested questions.
 */
package com.example.data

data class ChatResponse(
    val reply: String,
    val proposedAction: ProposedAction? = null,
    val suggestedQuestions: List<String>? = null
)
