/*
 * SyncManager is a process-wide singleton that holds sign-in state and sync state as flows the UI
 * can observe, and it drives data sync with a backend through RetrofitClient, Room and
 * WorkManager. initialize must run first: it opens the preferences store, sets up the client,
 * restores a saved token and schedules the background workers. The three sign-in paths save the
 * token and email, then either enqueue a one-off sync or pull all cloud data, and only then set
 * isLoggedIn. syncOperationsWithCloud sends queued local changes with the last sync stamp and
 * writes the returned records into Room.
 */
package com.example.data

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

object SyncManager {
    /**
     * Stays null until initialize runs, and every use goes through safe calls, so earlier calls
     * save no token, email or sync stamp and read back null.
     */
    internal var prefs: SharedPreferences? = null
    
    /**
     * These two are public MutableStateFlows, so any caller can change them, not only the sign-in
     * and sign-out methods.
     */
    val isLoggedIn = MutableStateFlow<Boolean>(false)
    val currentUserEmail = MutableStateFlow<String?>(null)
    /**
     * Internal mutable backing for syncStatus; outside the module only the read-only StateFlow
     * view is visible.
     */
    internal val _syncStatus = MutableStateFlow<SyncStatus>(SyncStatus.IDLE)
    val syncStatus: StateFlow<SyncStatus> = _syncStatus

    /**
     * Inside this object the count is only ever set to 0, after a successful cloud sync.
     */
    internal val _pendingCount = MutableStateFlow<Int>(0)
    val pendingCount: StateFlow<Int> = _pendingCount

    fun initialize(context: Context, baseUrl: String, token: String?) {
        prefs = context.getSharedPreferences("hamro_kosh_prefs", Context.MODE_PRIVATE)
        // A blank baseUrl skips the client setup and all worker scheduling, but the preferences
        // store is still opened.
        if (baseUrl.isNotBlank()) {
            try {
                RetrofitClient.initialize(context, baseUrl)
                // A saved non-blank token restores the session with no network call. The email is
                // read from preferences, so it can be null if it was never stored.
                if (!token.isNullOrBlank()) {
                    RetrofitClient.setToken(token)
                    isLoggedIn.value = true
                    currentUserEmail.value = prefs?.getString("user_email", null)
                }
                Log.d("SyncManager", "Retrofit initialized with baseUrl: $baseUrl")
                
                // Schedule periodic background sync worker
                val work = androidx.work.PeriodicWorkRequestBuilder<SyncWorker>(15, TimeUnit.MINUTES).build()
                // KEEP leaves an existing "periodic_sync" schedule in place, so calling initialize
                // again does not reset it. schedulePeriodicSync uses the same unique name, so its
                // network constraint only applies if its request is enqueued first.
                androidx.work.WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                    "periodic_sync",
                    androidx.work.ExistingPeriodicWorkPolicy.KEEP,
                    work
                )
                
                // Schedule bill reminder notifications every 12 hours
                val reminderWork = androidx.work.PeriodicWorkRequestBuilder<BillReminderWorker>(12, TimeUnit.HOURS).build()
                androidx.work.WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                    "bill_reminders",
                    androidx.work.ExistingPeriodicWorkPolicy.KEEP,
                    reminderWork
                )
            } catch (e: Exception) {
                // The error is only logged and not rethrown, so the flows keep their earlier
                // values, for example isLoggedIn stays false.
                Log.e("SyncManager", "Failed to init: " + e.message)
            }
        }
    }

    /**
     * On a successful response with a body, the token and email are saved, a one-off sync is
     * enqueued, and the login flows are set. A non-2xx or empty response, and any thrown
     * exception, come back as Result.failure.
     */
    suspend fun signUp(context: Context, nameStr: String, emailStr: String, passStr: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val response = RetrofitClient.apiService.register(RegisterRequest(nameStr, emailStr, passStr))
            if (response.isSuccessful && response.body() != null) {
                val auth = response.body()!!
                RetrofitClient.setToken(auth.token)
                prefs?.edit()
                    ?.putString("auth_token", auth.token)
                    ?.putString("user_email", auth.user.email)
                    ?.apply()
                // Trigger light sync
                triggerImmediateSync(context)
                // The flags are set only after the sync work is enqueued, so observers see the
                // login after the work exists.
                isLoggedIn.value = true
                currentUserEmail.value = auth.user.email
                Result.success(Unit)
            } else {
                Result.failure(Exception("Signup failed: ${response.message()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Unlike signUp, this waits for the full cloud pull before setting the flags. The pull's
     * Result is ignored, so sign-in reports success even if the pull fails.
     */
    suspend fun signIn(context: Context, emailStr: String, passStr: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val response = RetrofitClient.apiService.login(LoginRequest(emailStr, passStr))
            if (response.isSuccessful && response.body() != null) {
                val auth = response.body()!!
                RetrofitClient.setToken(auth.token)
                prefs?.edit()
                    ?.putString("auth_token", auth.token)
                    ?.putString("user_email", auth.user.email)
                    ?.apply()
                
                // Fetch and restore data from cloud
                performFullSyncOnLogin(context)
                isLoggedIn.value = true
                currentUserEmail.value = auth.user.email
                Result.success(Unit)
            } else {
                Result.failure(Exception("Login failed: ${response.message()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun googleSignIn(context: Context, idToken: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val response = RetrofitClient.apiService.googleLogin(GoogleAuthRequest(idToken))
            if (response.isSuccessful && response.body() != null) {
                val auth = response.body()!!
                RetrofitClient.setToken(auth.token)
                prefs?.edit()
                    ?.putString("auth_token", auth.token)
                    ?.putString("user_email", auth.user.email)
                    ?.apply()
                // Only the Google path wipes every local Room table before the pull, so no rows
                // from another account stay behind.
                AppDatabase.getDatabase(context).clearAllTables()
                
                // Fetch and restore data from cloud
                performFullSyncOnLogin(context)
                isLoggedIn.value = true
                currentUserEmail.value = auth.user.email
                Result.success(Unit)
            } else {
                Result.failure(Exception("Google Login failed: ${response.message()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Empty strings are written instead of removing the keys. initialize checks the token with
     * isNullOrBlank, so on the next start "" counts as logged out.
     */
    suspend fun signOut(context: Context) {
        RetrofitClient.setToken(null)
        prefs?.edit()?.putString("auth_token", "")?.putString("user_email", "")?.apply()
        isLoggedIn.value = false
        currentUserEmail.value = null
        
        // Clear local Room database cleanly on logout
        withContext(Dispatchers.IO) {
            // Room does not allow clearAllTables on the main thread, so this runs inside the IO
            // context.
            val db = AppDatabase.getDatabase(context)
            db.clearAllTables()
        }
    }

    /**
     * Forwards to the top-level queueOperation function of the same name in this package.
     */
    suspend fun queueOperation(context: Context, type: String, id: String, op: String, payload: String) =
        com.example.data.queueOperation(context, type, id, op, payload)

    fun triggerImmediateSync(context: Context) {
        val workRequest = OneTimeWorkRequestBuilder<SyncWorker>().build()
        // REPLACE cancels a pending or running "immediate_sync" and enqueues the new request, so
        // rapid triggers end up as one fresh run.
        androidx.work.WorkManager.getInstance(context).enqueueUniqueWork(
            "immediate_sync",
            androidx.work.ExistingWorkPolicy.REPLACE,
            workRequest
        )
    }

    fun schedulePeriodicSync(context: Context) {
        // Unlike the request built in initialize, this one waits for a connected network.
        val constraints = androidx.work.Constraints.Builder()
            .setRequiredNetworkType(androidx.work.NetworkType.CONNECTED)
            .build()
            
        val workRequest = PeriodicWorkRequestBuilder<SyncWorker>(15, TimeUnit.MINUTES)
            .setConstraints(constraints)
            .build()
            
        androidx.work.WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "periodic_sync",
            androidx.work.ExistingPeriodicWorkPolicy.KEEP,
            workRequest
        )
    }

    // Pulls all data from the cloud into the local database
    suspend fun performFullSyncOnLogin(context: Context): Result<Unit> {
        // SYNCING is set on the caller's thread before the switch to IO. The
        // FullSyncOnLoginSuspend instance is then invoked and its Result returned.
        _syncStatus.value = SyncStatus.SYNCING
        return withContext(Dispatchers.IO) { FullSyncOnLoginSuspend(context)() }
    }

    /**
     * This does not switch dispatchers, so it runs on the caller's context. It returns true only
     * when the server answered and all its data was written.
     */
    suspend fun syncOperationsWithCloud(context: Context, pendingItems: List<SyncQueueItem>): Boolean {
        return try {
            val db = AppDatabase.getDatabase(context)
            
            // Each queue item maps to one operation, and the order is kept.
            val operationsList = pendingItems.map { item ->
                SyncOperation(
                    type = item.entityType,
                    id = item.entityId,
                    op = item.operationType,
                    payload = item.payloadJson
                )
            }
            
            // On a first sync this is null, so the server gets no lastSyncedAt.
            val lastSyncedAt = prefs?.getString("last_synced_at", null)
            val request = SyncOperationsPayload(
                operations = operationsList,
                lastSyncedAt = lastSyncedAt
            )
            
            // Send the queued operations to the server
            val response = RetrofitClient.apiService.syncOperations(request)
            if (response.isSuccessful && response.body() != null) {
                val cloudData = response.body()!!
                
                // Write cloud data to local Room
                cloudData.households?.forEach { db.householdDao().insert(it) }
                cloudData.members?.let { if (it.isNotEmpty()) db.memberDao().insertAll(it) }
                cloudData.categories?.let { if (it.isNotEmpty()) db.categoryDao().insertAll(it) }
                cloudData.transactions?.forEach { db.transactionDao().insert(it) }
                cloudData.budgets?.let { if (it.isNotEmpty()) db.budgetDao().insertAll(it) }
                cloudData.savingsGoals?.forEach { db.savingsGoalDao().insert(it) }
                cloudData.ledgerEntries?.forEach { db.ledgerEntryDao().insert(it) }
                cloudData.ledgerSettlements?.forEach { db.ledgerSettlementDao().insert(it) }
                cloudData.billReminders?.forEach { db.billReminderDao().insert(it) }
                
                // Save new server's last_synced_at only once its data is written, so a failed
                // write asks for the same changes again.
                prefs?.edit()?.putString("last_synced_at", cloudData.lastSyncedAt)?.apply()
                
                // SUCCESS and a pending count of 0 are set only after every write and the new sync
                // stamp are done.
                _syncStatus.value = SyncStatus.SUCCESS
                _pendingCount.value = 0
                true
            } else {
                // On a non-2xx or empty reply nothing is written and last_synced_at keeps its old
                // value.
                _syncStatus.value = SyncStatus.ERROR
                false
            }
        } catch (e: Exception) {
            // This also catches a failed Room insert partway through. Rows already written stay,
            // and the sync stamp is not moved forward.
            Log.e("SyncManager", "Sync operations error: ${e.message}", e)
            _syncStatus.value = SyncStatus.ERROR
            false
        }
    }
}
