/*
 * Room access for bill reminders: one observable household query and suspending writes.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface BillReminderDao {
    /**
     * Room re-emits this household's list whenever the table changes.
     */
    @Query("SELECT * FROM bill_reminders WHERE householdId = :householdId")
    fun getBillRemindersFlow(householdId: String): Flow<List<BillReminder>>

    /**
     * Inserting an existing id overwrites that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(reminder: BillReminder)

    @Update
    suspend fun update(reminder: BillReminder)

    @Delete
    suspend fun delete(reminder: BillReminder)
}
