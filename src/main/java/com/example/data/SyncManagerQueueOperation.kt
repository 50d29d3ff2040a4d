/*
 * Stores a local change as a sync queue row on the IO dispatcher, sets the shared pending count
 * from the queue, then asks SyncManager to sync right away.
 */
package com.example.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun queueOperation(context: Context, type: String, id: String, op: String, payload: String) = withContext(Dispatchers.IO) {
    val db = AppDatabase.getDatabase(context)
    val pendingItem = SyncQueueItem(
        entityType = type,
        entityId = id,
        operationType = op,
        payloadJson = payload
    )
    db.syncQueueDao().insert(pendingItem)

    // Update pending count
    val pendingVal = db.syncQueueDao().getPendingItems().size
    // The count is read back from the queue instead of being incremented.
    SyncManager._pendingCount.value = pendingVal

    // Attempt immediate sync
    SyncManager.triggerImmediateSync(context)
}
