/*
 * Room entity, also kotlinx-serializable, describing one household bill reminder with the amount
 * held as a Long of paisa.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Id and createdAt defaults are evaluated on each construction, so each new reminder gets a fresh
 * random key and its own creation time.
 */
@Serializable
@Entity(tableName = "bill_reminders")
data class BillReminder(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val householdId: String,
    val title: String,
    val amountPaisa: Long,
    val dueDate: Long, // Due date timestamp
    val isRecurring: Boolean = false,
    val recurrenceInterval: String? = null,
    val isPaid: Boolean = false,
    val categoryId: String? = null,
    val createdAt: Long = System.currentTimeMillis()
)
