/*
 * Logs out by clearing the client token and blanking the saved credentials. It also resets the
 * observable login state and empties every local table.
 */
package com.example.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun signOut(context: Context) = withContext(Dispatchers.IO) {
    RetrofitClient.setToken(null)
    SyncManager.prefs?.edit()?.putString("auth_token", "")?.putString("user_email", "")?.apply()
    SyncManager.isLoggedIn.value = false
    SyncManager.currentUserEmail.value = null
    // Clear all local entities and tables on logout.
    AppDatabase.getDatabase(context).clearAllTables()
}
