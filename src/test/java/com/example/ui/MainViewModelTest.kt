/*
 * Checks MainViewModel under Robolectric, with a MockWebServer returning canned backend replies,
 * so each user action is seen landing in the view model's flows and each AI call is checked for
 * the prompt it sends and how it handles failure. setUp saves the server URL as backend_url before
 * any view model exists. start() waits for the seeded household data, builds the view model and
 * keeps all its flows collected on the main dispatcher. The server's dispatcher records every
 * request in sent and answers by the last path segment, with a 500 for any segment in failing. A
 * test can therefore switch an endpoint between failing and succeeding partway through.
 */
package com.example.ui

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.example.data.ActionPayload
import com.example.data.AppDatabase
import com.example.data.BillReminderWorker
import com.example.data.ProposedAction
import com.example.data.RetroPlanBudgetSuggestion
import com.example.data.SyncManager
import com.example.currentPeriod
import com.example.resetAppSingletons
import com.example.waitUntil
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class MainViewModelTest {
    private lateinit var app: Application
    private lateinit var prefs: SharedPreferences
    private lateinit var scope: CoroutineScope
    private lateinit var vm: MainViewModel
    /**
     * One server per test instance; setUp starts it and tearDown shuts it down.
     */
    private val server = MockWebServer()
    /**
     * Filled on the server's thread and read on the test thread, so it is a copy-on-write list
     * that can be iterated while requests keep arriving.
     */
    private val sent = CopyOnWriteArrayList<RecordedRequest>()
    /**
     * Last path segments that must answer 500; tests add and remove keys between calls to switch
     * an endpoint from failing to succeeding.
     */
    private val failing = ConcurrentHashMap.newKeySet<String>()
    /**
     * Numbers chat replies so each proposed transaction gets a distinct note, bus 1 then bus 2,
     * letting a test find the one it approved.
     */
    private val chats = AtomicInteger()

    /**
     * Reply bodies keyed by the last path segment, each a lambda so the chat body is rebuilt per
     * request. Smart-entry and receipt amounts are already in paisa (15000 is NPR 150), while the
     * chat proposal's 250 is in rupees and becomes 25,000 paisa once approved.
     */
    private val replies = mapOf(
        "smart-entry" to { """{"amount":15000,"categoryName":"Food & Grocery","type":"EXPENSE","note":"Chiya","confidence":0.9}""" },
        "chat" to { """{"reply":"Add it?","proposedAction":{"type":"AddTransaction","payload":{"amount":250,"category":"transport","note":"bus ${chats.incrementAndGet()}"}}}""" },
        "retro" to { """{"retrospectiveSummary":"Good month","suggestions":[{"categoryName":"Transport","suggestedLimit":600000}]}""" },
        "receipt" to { """{"merchant":"Bhatbhateni","amount":123400,"date":"2026-07-01","categoryName":"Food & Grocery","items":["rice"],"confidenceScores":{"merchant":0.9,"amount":0.9,"date":0.9,"categoryName":0.9}}""" },
        "nudge" to { """{"nudge":"Ease off the bus rides"}""" },
        "sync" to { """{"lastSyncedAt":"2026-07-09T00:00:00Z"}""" },
    )

    @Before
    fun setUp() {
        resetAppSingletons()
        app = ApplicationProvider.getApplicationContext()
        // The same preferences file the view model reads its backend URL, PIN and OCR counters
        // from, which lets tests seed or inspect those values directly.
        prefs = app.getSharedPreferences("hamro_kosh_prefs", Context.MODE_PRIVATE)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                sent += request
                // Only the final segment is matched, so any prefix before smart-entry, chat, retro
                // and so on is answered from the same table; a segment with no entry gets 404.
                val key = request.path!!.substringAfterLast('/')
                val reply = replies[key] ?: return MockResponse().setResponseCode(404)
                // The reply lambda runs only on the success branch, so a failing chat request does
                // not advance the chats counter.
                return if (key in failing) MockResponse().setResponseCode(500) else MockResponse().setBody(reply())
            }
        }
        server.start()
        // commit rather than apply, so the URL is written before start() builds the view model
        // that reads it.
        prefs.edit().putString("backend_url", server.url("/").toString()).commit()
        // Every collector launched by start() lives in this scope, and cancelling it in tearDown
        // stops them all.
        scope = CoroutineScope(Dispatchers.Main)
    }

    @After
    fun tearDown() {
        scope.cancel()
        server.shutdown()
    }

    /** Builds the view model, collects its flows as the screens do, and waits for the seed. */
    private fun start() {
        // Flows that start while onCreate's seed is landing can miss it for good (reported), so let it land first.
        val db = AppDatabase.getDatabase(app)
        // Reads the DAO directly, before any view model exists, until the current period holds the
        // three seeded budgets of the primary household.
        waitUntil(30_000) { runBlocking { db.budgetDao().getBudgets("household-primary", currentPeriod()).size == 3 } }
        vm = MainViewModel(app)
        // An empty collector on every flow, as the screens would keep, so the .value reads in the
        // tests below follow the database.
        with(vm) { listOf(household, members, activeMember, categories, transactions, budgets, savingsGoals, aiInsights, subscriptions, ledgerEntries, billReminders) }
            .forEach { flow -> scope.launch { flow.collect {} } }
        // The seeded counts every test starts from: 9 categories, 6 transactions, 3 budgets, 2
        // savings goals and 3 members. A test that adds one transaction then waits for 7.
        waitUntil {
            vm.categories.value.size == 9 && vm.transactions.value.size == 6 && vm.budgets.value.size == 3 &&
                vm.savingsGoals.value.size == 2 && vm.members.value.size == 3
        }
    }

    /**
     * Body of the latest request whose path ends with the suffix, read from a clone so the
     * recorded buffer stays readable for later calls; last throws if no such request was sent.
     */
    private fun bodyOf(path: String) = sent.last { it.path!!.endsWith(path) }.body.clone().readUtf8()
    /**
     * Limits of every budget row for the category, across all periods in the flow, so a second
     * period's row shows up as a second element.
     */
    private fun limits(categoryId: String) = vm.budgets.value.filter { it.categoryId == categoryId }.map { it.limitAmount }
    /**
     * clear() first drops the current seconds and milliseconds, so the result is exact to the
     * minute in the default time zone; months use Calendar's zero-based constants.
     */
    private fun at(y: Int, m: Int, d: Int, h: Int = 9, min: Int = 0) =
        Calendar.getInstance().apply { clear(); set(y, m, d, h, min) }.timeInMillis

    @Test
    fun addsAndDeletesTransactionsAsTheActiveMember() {
        start()
        // The switch is asynchronous, so the wait on activeMember must finish before the
        // transaction is added, or it could be credited to the previous member.
        vm.switchActiveMember("member-sita")
        waitUntil { vm.activeMember.value.id == "member-sita" }
        vm.addTransaction(150_000, "INCOME", "cat-others", "Tuition", false)
        waitUntil { vm.transactions.value.any { it.note == "Tuition" } }
        val tx = vm.transactions.value.first { it.note == "Tuition" }
        assertEquals(listOf<Any>("member-sita", 150_000L), listOf(tx.createdById, tx.amount))
        vm.deleteTransaction(tx)
        waitUntil { vm.transactions.value.none { it.id == tx.id } }
    }

    @Test
    fun expenseNudgesFromEightyPercentOfTheBudgetJustSet() {
        start()
        // Utilities: 120,000 spent of 500,000; 279,999 more is 79.99%.
        vm.addTransaction(279_999, "EXPENSE", "cat-utilities", "Power", true)
        // This is the only health budget; the wait below checks that limits shows exactly one row.
        vm.setBudget("cat-health", 100_000)
        // Spend of an earlier month doesn't count against this month's budget.
        vm.addTransaction(50_000, "EXPENSE", "cat-health", "Checkup", true, occurredAt = at(2025, Calendar.JANUARY, 10))
        waitUntil { limits("cat-health") == listOf(100_000L) && vm.transactions.value.size == 8 }
        // 80,000 of the 100,000 limit is exactly 80%, the first share that nudges. The
        // earlier-month 50,000 is excluded, and the utilities spend at 79.99% stays below the
        // threshold, so only cat-health appears in the map.
        vm.addTransaction(80_000, "EXPENSE", "cat-health", "Medicines", true)
        waitUntil { vm.activeOverspendNudges.value.isNotEmpty() }
        assertEquals(mapOf("cat-health" to "Ease off the bus rides"), vm.activeOverspendNudges.value)
        // The prompt is in rupees, 100,000 paisa as NPR 1000 and 80,000 as NPR 800; the doubled
        // backslash matches the newline escaped inside the JSON request body.
        assertTrue(bodyOf("nudge").contains("Monthly Budget: NPR 1000\\nSpent So Far: NPR 800 (80% spent)"))
    }

    @Test
    fun addsCategoryAndSavingsGoalAndTakesDeposits() {
        start()
        vm.addCategory("Pets", "🐶")
        vm.addSavingsGoal("Bike", 1_000_000, null)
        waitUntil { vm.categories.value.any { it.name == "Pets" } && vm.savingsGoals.value.any { it.title == "Bike" } }
        val bike = vm.savingsGoals.value.first { it.title == "Bike" }
        // Deposits add to savedAmount: the new goal goes from 0 to 40,000, and goal-dashain
        // reaches 2,600,000 after 100,000, so it started at 2,500,000.
        vm.updateSavingsGoalDeposit(bike.id, 40_000)
        vm.updateSavingsGoalDeposit("goal-dashain", 100_000)
        waitUntil {
            vm.savingsGoals.value.associate { it.id to it.savedAmount }.let { it[bike.id] == 40_000L && it["goal-dashain"] == 2_600_000L }
        }
    }

    @Test
    fun ledgerEntryIsSettledInParts() {
        start()
        vm.addLedgerEntry("Hari", 500_000, "LENT", null)
        waitUntil { vm.ledgerEntries.value.size == 1 }
        val entry = vm.ledgerEntries.value.single()
        // A part payment of 200,000 against 500,000 becomes a settlement row; the status change to
        // SETTLED is a separate call.
        vm.addLedgerSettlement(entry.id, 200_000)
        vm.updateLedgerEntryStatus(entry.id, "SETTLED")
        waitUntil { vm.ledgerEntries.value.single().status == "SETTLED" }
        // Settlements come back as a flow, so the wait takes its first emission under runBlocking
        // on every check.
        waitUntil { runBlocking { vm.repository.getLedgerSettlements(entry.id).first() }.map { it.amountPaisa } == listOf(200_000L) }
    }

    @Test
    fun payingRecurringBillsAddsTheirNextCycle() {
        start()
        // A month-end due date makes the monthly successor land in a shorter month.
        val jan31 = at(2026, Calendar.JANUARY, 31)
        vm.addBillReminder("Rent", 2_200_000, jan31, true, "MONTHLY")
        vm.addBillReminder("Milk", 300_000, jan31, true, "WEEKLY")
        vm.addBillReminder("Fee", 500_000, jan31, false, null)
        waitUntil { vm.billReminders.value.size == 3 }
        // Paying each bill should add an unpaid next cycle only for the two recurring ones, giving
        // at least five rows.
        vm.billReminders.value.forEach { vm.updateBillReminderStatus(it.id, true) }
        waitUntil { vm.billReminders.value.count { it.isPaid } == 3 && vm.billReminders.value.size >= 5 }
        // Monthly clamps the end of January to the last day of February rather than spilling into
        // March, weekly adds seven days, and the one-off Fee leaves no successor.
        assertEquals(
            setOf("Rent" to at(2026, Calendar.FEBRUARY, 28), "Milk" to at(2026, Calendar.FEBRUARY, 7)),
            vm.billReminders.value.filter { !it.isPaid }.map { it.title to it.dueDate }.toSet(),
        )
    }

    @Test
    fun billReminderWorkerNotifiesOverdueTomorrowAndInThreeDays() {
        start()
        val workManager = WorkManager.getInstance(app)
        // One hour in milliseconds, the unit of the due dates below.
        val hour = 3_600_000L
        // The app's own 12-hourly run starts with the view model; let it finish before adding bills.
        waitUntil {
            // The unique periodic work has finished its first run once it is ENQUEUED again with
            // its next run more than an hour away, so that run cannot notify about the bills added
            // below.
            workManager.getWorkInfosForUniqueWork("bill_reminders").get().single()
                .let { it.state == WorkInfo.State.ENQUEUED && it.nextScheduleTimeMillis > System.currentTimeMillis() + hour }
        }
        val now = System.currentTimeMillis()
        // One bill per case: an hour overdue, 23 hours away (tomorrow), 71 hours (within three
        // days) and 73 hours (past that window, so Gym gets no notification). Paid is overdue but
        // is marked paid before the worker runs.
        mapOf("Water" to now - hour, "Wifi" to now + 23 * hour, "Rent" to now + 71 * hour, "Gym" to now + 73 * hour, "Paid" to now - hour)
            .forEach { (title, due) -> vm.addBillReminder(title, 150_000, due, false, null) }
        waitUntil { vm.billReminders.value.size == 5 }
        vm.updateBillReminderStatus(vm.billReminders.value.first { it.title == "Paid" }.id, true)
        waitUntil { vm.billReminders.value.any { it.isPaid } }
        // A one-off run of the same worker, so its notifications can be checked without waiting
        // for the periodic schedule.
        val work = OneTimeWorkRequestBuilder<BillReminderWorker>().build()
        workManager.enqueue(work)
        waitUntil { workManager.getWorkInfoById(work.id).get()?.state == WorkInfo.State.SUCCEEDED }
        // Exactly three titles, so any notification for Gym or the paid bill would make this fail.
        assertEquals(
            setOf("Bill Overdue: Water", "Bill Due Tomorrow: Wifi", "Upcoming Bill: Rent"),
            shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }.toSet(),
        )
    }

    @Test
    fun suggestsACategoryWhileTyping() {
        start()
        // Matching ignores case, so TRANS finds Transport; the single letter then gives null.
        vm.updateLiveCategorySuggestion("TRANS")
        assertEquals("Transport", vm.liveCategorySuggestion.value)
        vm.updateLiveCategorySuggestion("t")
        assertNull(vm.liveCategorySuggestion.value)
        vm.updateLiveCategorySuggestion("Rent")
        // A query with no match clears the earlier suggestion rather than keeping it.
        vm.updateLiveCategorySuggestion("zz")
        assertNull(vm.liveCategorySuggestion.value)
    }

    @Test
    fun parsesNaturalLanguageOrReportsFailure() {
        start()
        vm.parseNaturalLanguageInput("chiya 150")
        waitUntil { vm.nlpState.value is NLPState.Success }
        assertEquals(15_000L, (vm.nlpState.value as NLPState.Success).result.amount)
        // The prompt carries the raw text, the category names and a current date that starts with
        // the period followed by a dash.
        assertTrue(bodyOf("smart-entry").let { "chiya 150" in it && "Food & Grocery" in it && "Current Date is ${currentPeriod()}-" in it })
        // The same input with smart-entry answering 500 must move the state to Error rather than
        // keep the earlier Success.
        failing += "smart-entry"
        vm.parseNaturalLanguageInput("chiya 150")
        waitUntil { vm.nlpState.value is NLPState.Error }
    }

    @Test
    fun receiptScansAreLimitedToFiveAMonth() {
        // Month index in the form the prefs keep: year times 12 plus the zero-based month.
        val month = Calendar.getInstance().let { it.get(Calendar.YEAR) * 12 + it.get(Calendar.MONTH) }
        // Starts one scan short of the monthly limit of five.
        prefs.edit().putInt("ocr_last_reset_month", month).putInt("ocr_scans_this_month", 4).commit()
        start()
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        var refused = 0
        failing += "receipt"
        vm.scanReceipt(bitmap) { refused++ }
        waitUntil { vm.scanState.value is ScanState.Error }
        failing -= "receipt"
        vm.scanReceipt(bitmap) { refused++ }
        waitUntil { vm.scanState.value is ScanState.Success }
        assertEquals(123_400L, (vm.scanState.value as ScanState.Success).result.amount)
        vm.scanReceipt(bitmap) { refused++ }
        // Trace: the failed scan leaves the count at 4, the successful one raises it to 5, and the
        // third call is refused through the callback without a request. So one refusal, two
        // receipt requests and a count of 5.
        assertEquals(listOf(1, 2, 5), listOf(refused, sent.count { it.path!!.endsWith("receipt") }, prefs.getInt("ocr_scans_this_month", 0)))
        // A new month starts the count again.
        prefs.edit().putInt("ocr_last_reset_month", month - 1).commit()
        // A stored month older than the current one makes a new view model start again at zero.
        assertEquals(0, MainViewModel(app).ocrScanCount.value)
    }

    @Test
    fun chatProposalsAreApprovedOrRejected() {
        start()
        vm.sendChatMessage("Spent 250 on the bus")
        waitUntil { !vm.isChatSending.value }
        val proposal = vm.chatHistory.value.last()
        // A reply that carries a proposal adds an assistant message whose action starts as
        // pending.
        assertEquals("pending", proposal.actionStatus)
        assertTrue("Spent 250 on the bus" in bodyOf("chat"))
        vm.approveAction(proposal.proposedAction!!)
        // Approving adds the transaction: 250 rupees becomes 25,000 paisa under cat-transport as
        // an expense, taking the count from 6 to 7.
        waitUntil { vm.transactions.value.size == 7 }
        val tx = vm.transactions.value.first { it.note == "bus 1" }
        assertEquals(listOf<Any>(25_000L, "cat-transport", "EXPENSE"), listOf(tx.amount, tx.categoryId, tx.type))
        assertEquals("approved", vm.chatHistory.value.first { it.proposedAction == proposal.proposedAction }.actionStatus)

        vm.sendChatMessage("And 250 more")
        waitUntil { !vm.isChatSending.value }
        val second = vm.chatHistory.value.last().proposedAction!!
        // Rejection changes the status without waiting, so the assertion reads it at once.
        vm.rejectAction(second)
        assertEquals("rejected", vm.chatHistory.value.first { it.proposedAction == second }.actionStatus)

        failing += "chat"
        // With chat answering 500 an assistant message still arrives, but with no proposal, and
        // the transaction count stays at 7.
        vm.sendChatMessage("Hello")
        waitUntil { !vm.isChatSending.value }
        assertEquals("assistant" to null, vm.chatHistory.value.last().let { it.sender to it.proposedAction })
        assertEquals(7, vm.transactions.value.size)
    }

    @Test
    fun approvedActionsConvertRupeesToPaisaAndMatchCategories() {
        start()
        // Payload amounts are rupees multiplied by 100: 1500 becomes 150,000, 2000 becomes 200,000
        // and 30000 becomes 3,000,000.
        vm.approveAction(ProposedAction("AddBill", ActionPayload(amount = 1500, name = "Internet", dueDate = "2026-08-01", recurrence = "MONTHLY")))
        vm.approveAction(ProposedAction("AddLedgerEntry", ActionPayload(amount = 2000, contactName = "Hari", direction = "borrowed")))
        // The lower-case name still finds cat-food, so category matching ignores case.
        vm.approveAction(ProposedAction("SetBudget", ActionPayload(category = "food & grocery", monthlyLimit = 30000)))
        vm.approveAction(ProposedAction("AddTransaction", ActionPayload(amount = 99, category = "Pets")))
        waitUntil { vm.billReminders.value.size == 1 && vm.ledgerEntries.value.size == 1 && vm.transactions.value.size == 7 }
        val bill = vm.billReminders.value.single()
        // The due date string becomes local midnight of that day, and a MONTHLY recurrence makes
        // the bill recurring.
        assertEquals(listOf<Any>(150_000L, at(2026, Calendar.AUGUST, 1, 0), true), listOf(bill.amountPaisa, bill.dueDate, bill.isRecurring))
        val entry = vm.ledgerEntries.value.single()
        // The direction is stored upper-cased.
        assertEquals(listOf<Any>(200_000L, "BORROWED"), listOf(entry.amount, entry.direction))
        // A name that matches no category files the expense under the fallback id.
        assertEquals("cat-other", vm.transactions.value.first { it.amount == 9_900L }.categoryId)
        val db = AppDatabase.getDatabase(app)
        // Read from the DAO across all periods, since the assertion only needs the cat-food row.
        waitUntil { runBlocking { db.budgetDao().getAllBudgetsSync() }.any { it.categoryId == "cat-food" && it.limitAmount == 3_000_000L } }
    }

    @Test
    fun retrospectiveSuggestsBudgetsThatCanBeApplied() {
        start()
        // 777,700 paisa would appear in a prompt as NPR 7777, so its absence below shows that only
        // the current month is summarised.
        vm.addTransaction(777_700, "EXPENSE", "cat-health", "Last year's checkup", true, occurredAt = at(2025, Calendar.JANUARY, 10))
        waitUntil { vm.transactions.value.size == 7 }
        failing += "retro"
        vm.triggerMonthlyRetrospective()
        // A 500 from retro ends in Error, and the next call is free to succeed.
        waitUntil { vm.retroState.value is RetroState.Error }
        failing -= "retro"
        vm.triggerMonthlyRetrospective()
        // Success also stores one insight row, which the aiInsights flow picks up.
        waitUntil { vm.retroState.value is RetroState.Success && vm.aiInsights.value.size == 1 }
        val insight = (vm.retroState.value as RetroState.Success).insight
        assertEquals("Good month" to currentPeriod(), insight.summary to insight.period)
        // The summary covers this month alone, not last year's checkup.
        assertTrue(bodyOf("retro").let { "Food & Grocery" in it && "NPR 7777" !in it })
        // Names match ignoring case. Pets matches no category and adds nothing, so only transport
        // gains a row, taking the budget count from 3 to 4.
        vm.applySuggestedBudgets(listOf(RetroPlanBudgetSuggestion("transport", 600_000), RetroPlanBudgetSuggestion("Pets", 1)))
        // The seeded 400,000 transport row stays, and the suggestion adds a 600,000 row rather
        // than replacing it.
        waitUntil { limits("cat-transport") == listOf(400_000L, 600_000L) }
        assertEquals(4, vm.budgets.value.size)
    }

    @Test
    fun pinLocksUntilRightPinAndEmptyPinTurnsItOff() {
        start()
        vm.saveAppPin("1234")
        // Saving a PIN locks at once; a wrong PIN returns false and keeps the lock.
        assertTrue(vm.isAppLocked.value)
        assertFalse(vm.unlockApp("0000"))
        assertTrue(vm.isAppLocked.value)
        assertTrue(vm.unlockApp("1234"))
        assertFalse(vm.isAppLocked.value)
        vm.saveAppPin("")
        // An empty PIN turns locking off, so a new view model starts unlocked.
        assertFalse(MainViewModel(app).isAppLocked.value)
    }

    @Test
    fun savedBackendConfigAndApiKeyAreUsedAndKept() {
        start()
        // Shares the dispatcher, so requests to this server land in sent as well.
        val other = MockWebServer().apply { dispatcher = server.dispatcher; start() }
        vm.saveCustomApiKey("my-key")
        vm.saveBackendConfig(other.url("/").toString(), "tok-1")
        vm.parseNaturalLanguageInput("chiya 150")
        waitUntil { vm.nlpState.value is NLPState.Success }
        val request = sent.last { it.path!!.endsWith("smart-entry") }
        // After saving, calls go to the new server's port with the saved token as a Bearer header.
        assertEquals(listOf<Any?>(other.port, "Bearer tok-1"), listOf(request.requestUrl!!.port, request.getHeader("Authorization")))
        // Saving a backend token also marks SyncManager as logged in.
        assertTrue(SyncManager.isLoggedIn.value)
        // A fresh view model reads the URL, token and API key back from storage.
        val restarted = MainViewModel(app)
        assertEquals(listOf(other.url("/").toString(), "tok-1", "my-key"), listOf(restarted.backendUrl.value, restarted.authToken.value, restarted.customApiKey.value))
        other.shutdown()
    }

    @Test
    fun addsMembersAndSubscriptionsToTheHousehold() {
        start()
        // Actions find the household even when no screen collects the view model's flows.
        val uncollected = MainViewModel(app)
        // Nothing collects this instance's flows, so the wait reads household.value directly.
        waitUntil { uncollected.household.value != null }
        uncollected.addMember("Hari", "hari@household.example", "MEMBER")
        vm.addSubscription("Netflix", 120_000, "cat-subscriptions", "MONTHLY", at(2026, Calendar.AUGUST, 1))
        waitUntil { vm.members.value.size == 4 && vm.subscriptions.value.size == 1 }
        // Deleting the added member brings the list back to the three seeded members.
        vm.deleteMember(vm.members.value.first { it.name == "Hari" })
        waitUntil { vm.members.value.size == 3 }
    }

    @Test
    fun formatsDatesInAdAndBikramSambat() {
        start()
        val may20 = at(2026, Calendar.MAY, 20, 10, 30)
        // With Bikram Sambat on, the AD date is followed by the BS date in parentheses.
        assertEquals("20 May 2026, 10:30 AM (Jestha 6, 2083 BS)", vm.getFormattedDate(may20))
        vm.useBikramSambat.value = false
        // Setting the flag to false drops the BS suffix.
        assertEquals("20 May 2026, 10:30 AM", vm.getFormattedDate(may20))
        // formatBSDate on its own gives month, day and year with a BS suffix, without the AD part.
        assertEquals("Poush 26, 2082 BS", vm.formatBSDate(at(2026, Calendar.JANUARY, 10)))
        // The day before the year turns over is still Chaitra of the old year.
        assertEquals("Chaitra 29, 2082 BS", vm.formatBSDate(at(2026, Calendar.APRIL, 13)))
    }
}
