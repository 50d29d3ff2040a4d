package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * Amounts are whole paisa; targetDate is epoch milliseconds, or null for no deadline.
 */
@Serializable
@Entity(tableName = "savings_goals")
data class SavingsGoal(
    @PrimaryKey val id: String,
    val title: String,
    val targetAmount: Long,
    val savedAmount: Long,
    val targetDate: Long?,
    val householdId: String
)
