/*
 * Registers a new account the same way signIn logs in. A successful reply stores the token, clears
 * local tables and requests a full sync before the login state is published. Failures come back as
 * a Result.
 */
package com.example.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun signUp(nameStr: String, emailStr: String, passStr: String, context: Context): Result<Unit> = withContext(Dispatchers.IO) {
    try {
        val response = RetrofitClient.apiService.register(RegisterRequest(nameStr, emailStr, passStr))
        if (response.isSuccessful && response.body() != null) {
            val auth = response.body()!!
            RetrofitClient.token = auth.token

            SyncManager.prefs?.edit()
                ?.putString("auth_token", auth.token)
                ?.putString("user_email", auth.user.email)
                ?.apply()

            // Clear local cache before performing a first full pull for the new user!
            AppDatabase.getDatabase(context).clearAllTables()

            SyncManager.performFullSyncOnLogin(context)
            SyncManager.isLoggedIn.value = true
            SyncManager.currentUserEmail.value = auth.user.email
            Result.success(Unit)
        } else {
            // This covers an unsuccessful status and also a successful reply with no body.
            Result.failure(Exception("Registration failed: ${response.message()}"))
        }
    } catch (e: Exception) {
        // The token may already be saved when an exception is caught here.
        Result.failure(e)
    }
}
