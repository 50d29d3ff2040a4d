/*
 * Describes one row of the subscriptions table, which can also be serialized; a new instance gets
 * a random UUID string id unless a caller passes one.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
@Entity(tableName = "subscriptions")
data class Subscription(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val name: String,
    val amountPaisa: Long,
    val categoryId: String,
    val cycle: String = "MONTHLY",
    val nextBillingDate: Long,
    val isActive: Boolean = true,
    val householdId: String
)
