/*
 * Logs in through the API on the IO dispatcher and returns a Result instead of throwing. On
 * success, the token goes to RetrofitClient and to preferences. Then the local database is wiped,
 * a full sync is requested, and the login flags are set.
 */
package com.example.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun signIn(emailStr: String, passStr: String, context: Context): Result<Unit> = withContext(Dispatchers.IO) {
    try {
        val response = RetrofitClient.apiService.login(LoginRequest(emailStr, passStr))
        if (response.isSuccessful && response.body() != null) {
            val auth = response.body()!!
            RetrofitClient.token = auth.token

            SyncManager.prefs?.edit()
                ?.putString("auth_token", auth.token)
                ?.putString("user_email", auth.user.email)
                ?.apply()

            // Clear local cache before performing a first full pull for this user!
            AppDatabase.getDatabase(context).clearAllTables()

            SyncManager.performFullSyncOnLogin(context)
            SyncManager.isLoggedIn.value = true
            SyncManager.currentUserEmail.value = auth.user.email
            Result.success(Unit)
        } else {
            Result.failure(Exception("Login failed: ${response.message()}"))
        }
    } catch (e: Exception) {
        // Any exception ends here, including one from the database clear or the sync, by which
        // point the token is already stored.
        Result.failure(e)
    }
}
