/*
 * Room row for the budgets table, also serializable. The id defaults to a fresh random UUID string
 * unless one is passed.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID
import kotlinx.serialization.Serializable

@Entity(tableName = "budgets")
@Serializable
data class Budget(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val limitAmount: Long,
    val period: String,
    val categoryId: String,
    val householdId: String
)
