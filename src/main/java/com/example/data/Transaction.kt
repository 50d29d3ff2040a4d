/*
 * Describes one money entry of a household as a Room row that kotlinx.serialization can also
 * encode, so one object serves both storage and transfer.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Each instance built without an id gets a new random UUID string as its primary key.
 */
@Entity(tableName = "transactions")
@Serializable
data class Transaction(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val amount: Long,
    val type: String,
    val isShared: Boolean = true,
    val note: String,
    val categoryId: String,
    val createdById: String,   // who entered it
    val householdId: String,
    val occurredAt: Long,      // timestamp
    val source: String = "manual",
    val aiConfidence: Double? = null,
    val receiptUri: String? = null,
    val isRecurring: Boolean = false,
    val recurrencePeriod: String? = null
)
