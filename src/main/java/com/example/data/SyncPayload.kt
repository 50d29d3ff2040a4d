/*
 * Holds lastSyncedAt as a string that may be null.
 */
package com.example.data

data class SyncPayload(val lastSyncedAt: String?)
