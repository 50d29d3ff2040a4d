package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * One local write waiting to be pushed. status runs PENDING, IN_PROGRESS, then COMPLETED or FAILED.
 */
@Entity(tableName = "sync_queue")
data class SyncQueueItem(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val entityType: String,
    val entityId: String,
    val operationType: String,
    val payloadJson: String,
    val status: String = "PENDING",
    val retryCount: Int = 0,
    val lastAttemptAt: Long? = null
)
