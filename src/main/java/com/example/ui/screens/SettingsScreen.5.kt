package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.SyncManager
import com.example.data.SyncStatus
import com.example.ui.theme.emeraldGreen
import com.example.ui.theme.goldPrimary
import com.example.ui.theme.slateBg
import com.example.ui.theme.slateBorder
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ===============================================================================
// CLOUD SYNC AND AI SETTINGS TAB
// ===============================================================================
@Composable
fun cloudAISettingsTabContent(
    coroutineScope: CoroutineScope,
    onNavigateToLogin: () -> Unit,
    isNepaliDelegate: State<Boolean>
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.CloudSync, contentDescription = "Cloud Sync", tint = goldPrimary)
            Spacer(Modifier.width(8.dp))
            // Reading isNepaliDelegate.value during composition subscribes to it, so switching
            // language recomposes every localized label in this tab.
            Text(
                text = if (isNepaliDelegate.value) "क्लाउड सिंक र AI" else "Cloud Sync & AI",
                color = goldPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Text(
            text = if (isNepaliDelegate.value) {
                "तपाईंको डाटा सुरक्षित रूपमा ब्याकअप गरिन्छ र AI सुविधाहरू अनलक गरिन्छ।"
            } else {
                "Your data is securely backed up to the cloud and AI features are powered by our remote servers."
            },
            color = textSecondary,
            fontSize = 14.sp
        )

        // Each state recomposes this tab when its SyncManager flow emits, so logging in or out
        // switches the branch below on its own.
        val isLoggedIn = SyncManager.isLoggedIn.collectAsState()
        val userEmail = SyncManager.currentUserEmail.collectAsState()
        val syncStatus = SyncManager.syncStatus.collectAsState()
        val context = LocalContext.current

        HorizontalDivider(color = slateBorder)

        // Logged-out users see only the login button. Sync status, Sync Now and Logout appear once
        // isLoggedIn turns true.
        if (isLoggedIn.value) {
            Text(text = "Logged in as: ${userEmail.value}", color = emeraldGreen, fontWeight = FontWeight.Bold)
            Row(modifier = Modifier.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("Sync Status: ", color = textSecondary)
                val status = syncStatus.value
                Text(
                    text = status.name,
                    color = when (status) {
                        // Any status other than these three falls back to textPrimary.
                        SyncStatus.SUCCESS -> emeraldGreen
                        SyncStatus.ERROR -> MaterialTheme.colorScheme.error
                        SyncStatus.SYNCING -> goldPrimary
                        else -> textPrimary
                    },
                    fontWeight = FontWeight.Bold
                )
            }

            // Keyed on context, so the same handler is reused across recompositions until the
            // context changes.
            val onSyncNowClick = remember(context) { { SyncManager.syncNow(context) } }
            Button(
                onClick = onSyncNowClick,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = goldPrimary, contentColor = slateBg)
            ) {
                Text(if (isNepaliDelegate.value) "क्लाउड सिंक गर्नुहोस्" else "Sync Now")
            }

            // Rebuilt only when the scope or context changes. The click starts logout in the
            // caller's scope and returns without waiting for it to finish.
            val onLogoutClick = remember(coroutineScope, context) {
                {
                    coroutineScope.launch {
                        SyncManager.logout(context)
                    }
                    // Makes the lambda's type () -> Unit. Without it the last expression is the
                    // Job returned by launch, and the remembered value could not be passed as
                    // onClick.
                    Unit
                }
            }
            Button(
                onClick = onLogoutClick,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
            ) {
                Text(if (isNepaliDelegate.value) "लगआउट" else "Logout")
            }
        } else {
            Button(
                onClick = onNavigateToLogin,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = goldPrimary, contentColor = slateBg)
            ) {
                Text(if (isNepaliDelegate.value) "लगइन वा साइन अप" else "Login / Sign Up")
            }
        }
    }
}
