/*
 * A batch of operations plus an optional last-synced timestamp.
 */
package com.example.data

data class SyncOperationsPayload(
    val operations: List<SyncOperation>,
    val lastSyncedAt: String?
)
