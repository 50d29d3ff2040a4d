/*
 * Pulls the full cloud dataset from the sync endpoint and writes each returned collection into the
 * local database through its DAOs. The outcome goes both to the caller as a Result and to
 * SyncManager's shared sync status.
 */
package com.example.data

import android.content.Context
import android.util.Log

internal class FullSyncOnLoginSuspend(private val context: Context) {

    suspend operator fun invoke(): Result<Unit> {
        val db = AppDatabase.getDatabase(context)
        
        return try {
            // No local operations are sent, so the response only supplies server data to store.
            val payload = SyncOperationsPayload(emptyList(), null)
            val response = RetrofitClient.apiService.syncOperations(payload)
            
            if (response.isSuccessful && response.body() != null) {
                val cloudData = response.body()!!
                
                // Null collections are skipped. Lists with insertAll are written only when
                // non-empty, and the others one row at a time. No transaction wraps these writes,
                // so a midway exception leaves earlier collections stored.
                cloudData.households?.forEach { db.householdDao().insert(it) }
                cloudData.members?.let { if (it.isNotEmpty()) db.memberDao().insertAll(it) }
                cloudData.categories?.let { if (it.isNotEmpty()) db.categoryDao().insertAll(it) }
                cloudData.transactions?.forEach { db.transactionDao().insert(it) }
                cloudData.budgets?.let { if (it.isNotEmpty()) db.budgetDao().insertAll(it) }
                cloudData.savingsGoals?.forEach { db.savingsGoalDao().insert(it) }
                cloudData.ledgerEntries?.forEach { db.ledgerEntryDao().insert(it) }
                cloudData.ledgerSettlements?.forEach { db.ledgerSettlementDao().insert(it) }
                cloudData.billReminders?.forEach { db.billReminderDao().insert(it) }
                
                SyncManager._syncStatus.value = SyncStatus.SUCCESS
                Result.success(Unit)
            } else {
                SyncManager._syncStatus.value = SyncStatus.ERROR
                Result.failure(Exception("Sync failed: ${response.message()}"))
            }
        } catch (e: Exception) {
            // Network and DAO exceptions both end here and come back as a failure Result instead
            // of being thrown.
            Log.e("SyncManager", "Sync error: ${e.message}", e)
            SyncManager._syncStatus.value = SyncStatus.ERROR
            Result.failure(e)
        }
    }
}
