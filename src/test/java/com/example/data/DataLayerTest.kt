/*
 * Checks the Room layer against the real database the app opens, seeded with a default household
 * whose id is HH. Each test resets app singletons and waits in seededDatabase until the seed has
 * written its three budgets, so every test starts from the same seeded rows. The tests cover the
 * seed contents, a repository write reaching both its Flow and the sync queue, DAO insert, update
 * and delete behaviour, which queue items count as pending, and clearAllTables. HH, rows and
 * seededDatabase are shared with CloudSyncTest.
 */
package com.example.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.currentPeriod
import com.example.resetAppSingletons
import com.example.waitUntil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The id of the household the seed creates; every query in these tests is scoped to it.
 */
const val HH = "household-primary"

/**
 * Counts rows with raw SQL instead of a DAO, so any table can be checked, including ones no DAO
 * lists; use closes the cursor.
 */
fun AppDatabase.rows(table: String): Long =
    openHelper.readableDatabase.query("SELECT COUNT(*) FROM $table").use { it.moveToFirst(); it.getLong(0) }

/** Opens the real database, waiting for the seed (budgets go in last). */
fun seededDatabase(app: Application): AppDatabase = AppDatabase.getDatabase(app).also { db ->
    waitUntil { db.rows("budgets") == 3L }
}

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Assigned in setUp after the reset, so each test holds the freshly opened instance.
     */
    private lateinit var db: AppDatabase

    @Before
    fun setUp() {
        resetAppSingletons()
        db = seededDatabase(app)
    }

    @Test
    fun seedsTheDefaultHousehold() = runBlocking {
        assertEquals("Hamro Parivar Fund", db.householdDao().getPrimaryHousehold()?.name)
        // Seeded counts in order: members, categories, transactions, savings goals and this
        // month's budgets, which are looked up under currentPeriod.
        assertEquals(
            listOf(3, 9, 6, 2, 3),
            listOf(
                db.memberDao().getMembersFlow(HH).first().size,
                db.categoryDao().getCategories(HH).size,
                db.transactionDao().getTransactions(HH).size,
                db.savingsGoalDao().getSavingsGoals(HH).size,
                db.budgetDao().getBudgets(HH, currentPeriod()).size,
            ),
        )
    }

    @Test
    fun repositoryWriteReachesItsFlowAndQueuesOneSyncItem() = runBlocking {
        val repo = KoshRepository.getRepository(app)
        // produceIn collects the Flow into a channel inside this runBlocking scope; it must be
        // cancelled below, or runBlocking would wait for it forever.
        val emissions = repo.getTransactions(HH).produceIn(this)
        // The first emission is the six seeded transactions.
        assertEquals(6, emissions.receive().size)
        val tx = Transaction(amount = 15_000, type = "EXPENSE", note = "Chiya", categoryId = "cat-food",
            createdById = "member-sita", householdId = HH, occurredAt = 1)
        repo.insertTransaction(tx)
        // Room may emit more than one list after the write, so emissions are drained until one
        // contains tx; the timeout fails the test if none does.
        withTimeout(5_000) { while (tx !in emissions.receive()) Unit }
        emissions.cancel()
        // single() asserts that exactly one queue item was written for one insert.
        val item = db.syncQueueDao().getPendingItems().single()
        assertEquals(listOf("Transaction", tx.id, "CREATE"), listOf(item.entityType, item.entityId, item.operationType))
        // The payload is tx serialised; decoding it must give back an equal object.
        assertEquals(tx, Json.decodeFromString(Transaction.serializer(), item.payloadJson))
        assertEquals(1, SyncManager.pendingCount.value)
    }

    @Test
    fun reinsertReplacesUpdateRewritesAndDeleteRemoves() = runBlocking {
        val goals = db.savingsGoalDao()
        // Inserting a goal whose id already exists replaces that row rather than adding a third
        // goal.
        goals.insert(goals.getSavingsGoals(HH).first { it.id == "goal-dashain" }.copy(savedAmount = 3_000_000))
        assertEquals(listOf(3_000_000L, 6_000_000L), goals.getSavingsGoals(HH).sortedBy { it.id }.map { it.savedAmount })

        val entry = LedgerEntry("e-1", HH, "Hari", 50_000, "LENT")
        db.ledgerEntryDao().insert(entry)
        db.ledgerEntryDao().update(entry.copy(status = "SETTLED"))
        // The seed adds no ledger entries, so the Flow's first list holds only the updated entry.
        assertEquals(listOf(entry.copy(status = "SETTLED")), db.ledgerEntryDao().getLedgerEntriesFlow(HH).first())

        val txs = db.transactionDao()
        txs.delete(txs.getTransactions(HH).first { it.id == "tx-2" })
        // Deleting by entity removes only tx-2; the other five seeded ids remain.
        assertEquals(listOf("tx-1", "tx-3", "tx-4", "tx-5", "tx-6"), txs.getTransactions(HH).map { it.id }.sorted())
    }

    @Test
    fun syncQueueKeepsUnfinishedItemsInOrderAndClearsOnlyCompleted() = runBlocking {
        val queue = db.syncQueueDao()
        // Three items that differ only in entityId, inserted in order 1, 2, 3.
        val (a, b, c) = listOf("1", "2", "3").map { SyncQueueItem(entityType = "Member", entityId = it, operationType = "CREATE", payloadJson = "{}") }
        listOf(a, b, c).forEach { queue.insert(it) }
        val failed = a.copy(status = "FAILED", retryCount = 1, lastAttemptAt = 7)
        queue.update(failed)
        queue.update(b.copy(status = "COMPLETED"))
        // FAILED and untouched items count as pending and keep their insert order; the COMPLETED
        // one is left out.
        assertEquals(listOf(failed, c), queue.getPendingItems())
        queue.clearCompleted()
        // clearCompleted removes only the completed item, so two of the three rows remain.
        assertEquals(2L, db.rows("sync_queue"))
    }

    @Test
    fun clearAllTablesEmptiesEveryTable() = runBlocking(Dispatchers.IO) {
        // One row goes into each table the seed leaves empty, so every table has data before the
        // clear.
        db.syncQueueDao().insert(SyncQueueItem(entityType = "Member", entityId = "1", operationType = "DELETE", payloadJson = "{}"))
        db.ledgerEntryDao().insert(LedgerEntry("e-1", HH, "Hari", 50_000, "LENT"))
        db.ledgerSettlementDao().insert(LedgerSettlement("s-1", "e-1", 10_000))
        db.subscriptionDao().insert(Subscription(name = "Netflix", amountPaisa = 1, categoryId = "cat-subscriptions", nextBillingDate = 1, householdId = HH))
        db.billReminderDao().insert(BillReminder(householdId = HH, title = "Water", amountPaisa = 1, dueDate = 1))
        db.aiInsightDao().insert(AIInsight(period = "2026-07", summary = "ok", nextPlanJson = "[]", householdId = HH))
        // Lists the app's own tables, skipping Android, Room and SQLite bookkeeping tables.
        val tables = db.openHelper.readableDatabase.query(
            "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'room_master_table', 'sqlite_sequence')",
        ).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        assertEquals(12, tables.size)
        assertTrue(tables.all { db.rows(it) > 0 })
        db.clearAllTables()
        // Every table counts zero afterwards; mapping tables to 0L keeps the two lists the same
        // length.
        assertEquals(tables.map { 0L }, tables.map { db.rows(it) })
    }
}
