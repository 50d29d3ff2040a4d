package com.example.data

import kotlinx.coroutines.flow.Flow

/**
 * Writes suspend and need a coroutine; reads arrive as a Flow.
 */
interface BillReminderDao {
    fun getBillRemindersFlow(householdId: String): Flow<List<BillReminder>>

    suspend fun insert(reminder: BillReminder)

    suspend fun update(reminder: BillReminder)

    suspend fun delete(reminder: BillReminder)
}
