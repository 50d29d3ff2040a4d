/*
 * A Room row in table ai_insights that can also be serialized. If not supplied, id defaults to a
 * random UUID string and createdAt to the current epoch milliseconds.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable
import java.util.UUID

@Serializable
@Entity(tableName = "ai_insights")
data class AIInsight(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val period: String,
    val summary: String,
    val nextPlanJson: String,
    val householdId: String,
    val createdAt: Long = System.currentTimeMillis()
)
