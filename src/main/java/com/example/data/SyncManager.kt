package com.example.data

import android.content.Context
import android.util.Log

object SyncManager {
    /**
     * Returns true only when the server answers successfully with a body; a non-success reply or
     * any thrown exception gives false and sets ERROR.
     */
    suspend fun syncOperationsWithCloud(context: Context, pendingItems: List<SyncQueueItem>): Boolean {
        return try {
            val db = AppDatabase.getDatabase(context)
            
            val operationsList = pendingItems.map { item ->
                SyncOperation(
                    entityType = item.entityType,
                    entityId = item.entityId,
                    operation = item.operation,
                    payload = item.payload
                )
            }
            
            // Null when nothing is stored yet or prefs is null; the request then carries no
            // last-sync value.
            val lastSyncedAt = prefs?.getString("last_synced_at", null)
            val request = SyncOperationsPayload(
                operations = operationsList,
                lastSyncedAt = lastSyncedAt
            )
            
            // Send the queued operations to the server
            val response = RetrofitClient.apiService.syncOperations(request)
            if (response.isSuccessful && response.body() != null) {
                // The null check above means body() is non-null here.
                val cloudData = response.body()!!
                
                // Save new server's last_synced_at
                prefs?.edit()?.putString("last_synced_at", cloudData.lastSyncedAt)?.apply()
                
                // Write cloud data to local Room
                cloudData.households?.forEach { db.householdDao().insert(it) }
                // Null or empty lists are skipped, so insertAll is never called with an empty
                // list.
                cloudData.members?.let { if (it.isNotEmpty()) db.memberDao().insertAll(it) }
                cloudData.categories?.let { if (it.isNotEmpty()) db.categoryDao().insertAll(it) }
                cloudData.transactions?.forEach { db.transactionDao().insert(it) }
                cloudData.budgets?.let { if (it.isNotEmpty()) db.budgetDao().insertAll(it) }
                cloudData.savingsGoals?.forEach { db.savingsGoalDao().insert(it) }
                cloudData.ledgerEntries?.forEach { db.ledgerEntryDao().insert(it) }
                cloudData.ledgerSettlements?.forEach { db.ledgerSettlementDao().insert(it) }
                cloudData.billReminders?.forEach { db.billReminderDao().insert(it) }
                
                _syncStatus.value = SyncStatus.SUCCESS
                // The pending count is reset only on this success path.
                _pendingCount.value = 0
                true
            } else {
                _syncStatus.value = SyncStatus.ERROR
                false
            }
        } catch (e: Exception) {
            // Catches failures from both the network call and the Room writes.
            Log.e("SyncManager", "Sync operations error: ${e.message}", e)
            _syncStatus.value = SyncStatus.ERROR
            false
        }
    }
}
