package com.example.data

/**
 * Represents the status of a synchronization run.
 */
enum class SyncStatus {
    /**
     * Reordering these constants changes their ordinal values and compareTo results.
     */
    IDLE,
    SYNCING,
    ERROR,
    SUCCESS
}
