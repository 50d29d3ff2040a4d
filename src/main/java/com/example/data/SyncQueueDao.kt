package com.example.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface SyncQueueDao {
    @Insert
    suspend fun insert(item: SyncQueueItem)

    /**
     * Every item not yet COMPLETED (PENDING, IN_PROGRESS or FAILED), in the order it was queued.
     */
    @Query("SELECT * FROM sync_queue WHERE status != 'COMPLETED' ORDER BY rowid")
    suspend fun getPendingItems(): List<SyncQueueItem>

    @Update
    suspend fun update(item: SyncQueueItem)

    @Query("DELETE FROM sync_queue WHERE status = 'COMPLETED'")
    suspend fun clearCompleted()
}
