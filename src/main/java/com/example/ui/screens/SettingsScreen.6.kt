package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.example.data.SyncManager
import com.example.data.SyncStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// This file holds one part of the settings screen's cloud and AI section: the
// helpers that read the login, email and sync state, the sync, sign-out and
// sign-in button labels, and the click actions. The other parts of this file
// declare the members listed below, which this part uses:
//   private fun isNepali(nepaliState: State<Boolean>): Boolean

private fun isLoggedInValue(isLoggedIn: State<Boolean>): Boolean {
    // Read during composition, this subscribes the caller to login changes; read in a click
    // handler, it gives only the current value.
    return isLoggedIn.value
}

private fun currentEmailValue(currentEmail: State<String>): String {
    return currentEmail.value
}

private fun syncStatusValue(syncStatus: State<SyncStatus>): SyncStatus {
    return syncStatus.value
}

private fun cloudSyncAction(context: Context): Unit {
    SyncManager.triggerImmediateSync(context)
}

/**
 * The RowScope receiver allows these labels only inside row content, such as a Button's content
 * lambda.
 */
@Composable
fun RowScope.syncDataLabel(nepaliState: State<Boolean>) {
    Text(text = if (isNepali(nepaliState)) "डाटा सिंक गर्नुहोस्" else "Sync Data to Cloud")
}

private fun launchCloudSync(coroutineScope: CoroutineScope, context: Context) {
    // launch returns at once; if the scope is cancelled before the coroutine runs, no sync is
    // requested.
    coroutineScope.launch { cloudSyncAction(context) }
}

@Composable
fun RowScope.signInLabel(nepaliState: State<Boolean>) {
    Text(text = if (isNepali(nepaliState)) "लगइन गर्नुहोस्" else "Sign In / Sign Up")
}

@Composable
fun RowScope.signOutLabel(nepaliState: State<Boolean>) {
    Text(text = if (isNepali(nepaliState)) "लग आउट गर्नुहोस्" else "Sign Out")
}
