package com.example

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import com.example.data.AppDatabase
import com.example.data.KoshRepository
import com.example.data.RetrofitClient
import com.example.data.SyncManager
import com.example.data.SyncStatus
import org.junit.Assert.assertTrue
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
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
    // Robolectric creates no manifest provider at start: create androidx.startup's, as a device
    // would, so that the manifest's WorkManagerInitializer starts WorkManager on this Application.
    // The last test's WorkManager is stopped first, or work it left would start in this test.
    runCatching { WorkManagerImpl.getInstance()?.cancelAllWork()?.result?.get(10, TimeUnit.SECONDS) }
    for (field in listOf("sDelegatedInstance", "sDefaultInstance")) {
        WorkManagerImpl::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
    }
    AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    Robolectric.setupContentProvider(InitializationProvider::class.java)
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

/** The month the app keeps budgets and retrospectives under, as "yyyy-MM". */
fun currentPeriod(): String = SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(Date())
