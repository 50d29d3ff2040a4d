package com.example.data

/**
 * Payload for an action. Every field is optional and defaults to null.
 */
data class ActionPayload(
    val amount: Long? = null,
    val category: String? = null,
    val note: String? = null,
    val type: String? = null,
    val monthlyLimit: Long? = null,
    val contactName: String? = null,
    val direction: String? = null,
    val dueDate: String? = null,
    val settledAmount: Long? = null,
    val name: String? = null,
    val recurrence: String? = null,
    val billName: String? = null,
    val amountPaid: Long? = null,
    val date: String? = null
)
