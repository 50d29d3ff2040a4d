package com.example

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.example.data.AppDatabase
import com.example.data.KoshRepository
import com.example.data.RetrofitClient
import com.example.data.SyncManager
import com.example.data.SyncStatus
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * Singletons outlive each test's Application under Robolectric: drop them, so that every
 * test opens (and seeds) a fresh database in its own data directory and starts signed out.
 */
fun resetAppSingletons() {
    for (holder in listOf(AppDatabase::class.java, KoshRepository::class.java)) {
        holder.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }
    // It would hand the previous test's Application to every AndroidViewModel.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }.set(null, null)
    SyncManager.isLoggedIn.value = false
    SyncManager.currentUserEmail.value = null
    SyncManager._syncStatus.value = SyncStatus.IDLE
    SyncManager._pendingCount.value = 0
    RetrofitClient.token = null
}

/** Runs the main looper (view-model coroutines) while background work lands, until [done] holds. */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        assertTrue("timed out waiting", System.currentTimeMillis() < end)
        Thread.sleep(10)
    }
}
