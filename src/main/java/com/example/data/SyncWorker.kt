/*
 * Runs as a background WorkManager job on the IO dispatcher that pushes queued sync operations to
 * the cloud. It reads pending rows from the sync queue, marks each one in progress, and hands the
 * whole list to SyncManager in a single call. It then records the outcome on every row: success
 * marks them completed before clearing completed rows, and failure marks them failed with one more
 * retry and a timestamp.
 */
package com.example.data

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SyncWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            // 1. Fetch Room Database
            val db = AppDatabase.getDatabase(applicationContext)
            val syncQueueDao = db.syncQueueDao()

            // 2. Load all PENDING operations
            val pendingItems = syncQueueDao.getPendingItems()

            // 3. Mark them as IN_PROGRESS
            if (pendingItems.isNotEmpty()) {
                pendingItems.forEach { item ->
                    syncQueueDao.update(item.copy(status = "IN_PROGRESS"))
                }
            }

            // 4. Push them to the cloud via SyncManager
            val pushed = SyncManager.syncOperationsWithCloud(applicationContext, pendingItems)

            if (pushed) {
                // 5. Mark them COMPLETED
                pendingItems.forEach { item ->
                    syncQueueDao.update(item.copy(status = "COMPLETED"))
                }
                syncQueueDao.clearCompleted()
                Result.success()
            } else {
                // 6. On Failure, mark them FAILED with retry increment
                pendingItems.forEach { item ->
                    syncQueueDao.update(
                        item.copy(
                            status = "FAILED",
                            retryCount = item.retryCount + 1,
                            lastAttemptAt = System.currentTimeMillis()
                        )
                    )
                }
                // Retry only if there was something to sync
                if (pendingItems.isNotEmpty()) {
                    // Asking for a retry lets WorkManager run the job again later; an empty queue
                    // reports success instead, so nothing is rescheduled without need.
                    Result.retry()
                } else {
                    Result.success()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception, from the database or from the push, is logged and also asks for a
            // retry.
            Result.retry()
        }
    }
}
