package com.example.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Room's clearAllTables must not run on the main thread, hence Dispatchers.IO.
 */
internal suspend fun signOut(context: Context) = withContext(Dispatchers.IO) {
    // Clear all local entities and tables on logout.
    AppDatabase.getDatabase(context).clearAllTables()
}
