/*
 * Tests sign-in and queued-write sync against a MockWebServer on the loopback address, started
 * fresh for each test after resetAppSingletons clears app-wide state. Sign-in tests point
 * SyncManager at the server, queue canned replies or an error status, then check the signed-in
 * flows, the stored auth_token preference and the requests the server recorded. Push tests go
 * through pushQueuedWrite, then read WorkManager's final state and the database. The server
 * answers requests in the order replies were enqueued, so each test enqueues its replies in the
 * order its requests will arrive.
 */
package com.example.data

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.example.resetAppSingletons
import com.example.waitUntil
import java.net.InetAddress
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Workers start on the main looper, which only waitUntil runs here; sign-in tests never idle it,
 * so the periodic sync that initialize enqueues cannot interleave its requests.
 */
@RunWith(RobolectricTestRunner::class)
class CloudSyncTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val prefs = app.getSharedPreferences("hamro_kosh_prefs", Context.MODE_PRIVATE)
    /**
     * JUnit creates a new instance for each test, so each test gets its own server and its own
     * reply queue.
     */
    private val server = MockWebServer()
    /**
     * A getter, so it reads the port chosen when setUp starts the server rather than being fixed
     * at construction.
     */
    private val url get() = server.url("/").toString()
    /**
     * The single write the push tests queue; its id is what the pushed request body is checked
     * for.
     */
    private val tx = Transaction(amount = 15_000, type = "EXPENSE", note = "Chiya", categoryId = "cat-food",
        createdById = "member-sita", householdId = HH, occurredAt = 1)

    /**
     * Every canned reply is labelled as JSON; the body is sent exactly as given.
     */
    private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

    @Before
    fun setUp() {
        resetAppSingletons()
        // Port 0 asks the system for any free port.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    /**
     * Shutting down after each test releases the port before the next test starts its own server.
     */
    @After
    fun tearDown() = server.shutdown()

    @Test
    fun signInStoresTheTokenAndSendsItWithTheNextRequest() = runBlocking {
        SyncManager.initialize(app, url, null)
        // The login reply, followed by a reply for the next request, which must already carry the
        // new token.
        server.enqueue(json("""{"token":"tok-1","user":{"id":"u-1","email":"hari@kosh.test","name":"Hari"}}"""))
        server.enqueue(json("""{"lastSyncedAt":"2026-07-09T00:00:00Z"}"""))
        assertTrue(SyncManager.signIn(app, "hari@kosh.test", "pw").isSuccess)
        assertTrue(SyncManager.isLoggedIn.value)
        assertEquals("hari@kosh.test", SyncManager.currentUserEmail.value)
        assertEquals("tok-1", prefs.getString("auth_token", null))
        // takeRequest returns requests in arrival order: the login first, then the authorised
        // follow-up.
        assertEquals("/api/public/mobile/login", server.takeRequest().path)
        assertEquals("Bearer tok-1", server.takeRequest().getHeader("Authorization"))
    }

    @Test
    fun rejectedSignInFailsAndStaysSignedOut() = runBlocking {
        SyncManager.initialize(app, url, null)
        // A 401 with no body; the assertions below check that nothing from a sign-in was stored.
        server.enqueue(MockResponse().setResponseCode(401))
        assertTrue(SyncManager.signIn(app, "hari@kosh.test", "wrong").isFailure)
        assertFalse(SyncManager.isLoggedIn.value)
        assertNull(SyncManager.currentUserEmail.value)
        assertNull(prefs.getString("auth_token", null))
    }

    /** Queues [tx] through the repository, which enqueues the immediate SyncWorker; waits out its first run. */
    private fun pushQueuedWrite(reply: MockResponse): WorkInfo.State {
        RetrofitClient.initialize(app, url) // not SyncManager.initialize: its periodic sync would run as well
        server.enqueue(reply)
        seededDatabase(app) // lets the seed finish inside this test
        runBlocking { KoshRepository.getRepository(app).insertTransaction(tx) }
        lateinit var work: WorkInfo
        // The worker runs in the background while waitUntil drives the main looper, hence the long
        // timeout.
        waitUntil(30_000) {
            work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("immediate_sync").get().single()
            // One finished attempt: either SUCCEEDED, or back to ENQUEUED after a retry.
            work.runAttemptCount == 1 && work.state != WorkInfo.State.RUNNING
        }
        // The first request the server received must be the push that carries the queued
        // transaction.
        assertTrue(server.takeRequest().body.readUtf8().contains(tx.id))
        return work.state
    }

    @Test
    fun successfulPushClearsTheQueueAndStoresTheServerRows() {
        // The server answers with a row the device does not have, under a different id.
        val reply = json("""{"transactions":[{"id":"tx-cloud","amount":99900,"type":"INCOME","note":"Bonus","categoryId":"cat-others",
            "createdById":"member-ramesh","householdId":"$HH","occurredAt":5}],"lastSyncedAt":"2026-07-09T00:00:00Z"}""")
        assertEquals(WorkInfo.State.SUCCEEDED, pushQueuedWrite(reply))
        val db = AppDatabase.getDatabase(app)
        // A successful push leaves no queue rows at all, not even completed ones.
        assertEquals(0L, db.rows("sync_queue"))
        assertEquals("Bonus", runBlocking { db.transactionDao().getTransactions(HH) }.single { it.id == "tx-cloud" }.note)
    }

    @Test
    fun failedPushMarksItemsFailedAndRetries() {
        // Result.retry() puts the work back to ENQUEUED.
        assertEquals(WorkInfo.State.ENQUEUED, pushQueuedWrite(MockResponse().setResponseCode(500)))
        // FAILED items still count as pending, so the same item will be pushed again on retry.
        val item = runBlocking { AppDatabase.getDatabase(app).syncQueueDao().getPendingItems() }.single()
        assertEquals("FAILED" to 1, item.status to item.retryCount)
    }
}
