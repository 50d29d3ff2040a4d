/*
 * Drives MainActivity through its Compose semantics under Robolectric, with a MockWebServer
 * answering the backend paths. Each test launches the activity, swipes right across the root to
 * reach the navigation entry, taps the named screen and runs its body inside the scenario. The
 * dispatcher logs the path and body of every request and answers from replies, a concurrent map
 * that tests fill for a path before the action that calls it. Results are read back from the
 * screen, from AppDatabase DAOs and from WorkManager.
 */
package com.example.ui

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import com.example.data.AIInsight
import com.example.data.AppDatabase
import com.example.currentPeriod
import com.example.resetAppSingletons
import com.example.waitUntil
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = MockWebServer()
    /** Path and body of every request the server saw. */
    private val requests = CopyOnWriteArrayList<String>()
    /** Reply per path; sync always succeeds. */
    private val replies = ConcurrentHashMap<String, () -> MockResponse>(mapOf(
        "/api/protected/sync" to { json("""{"lastSyncedAt":"2026-07-01T00:00:00Z"}""") }
    ))

    /**
     * Sets the JSON content type on every canned body.
     */
    private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)
    /**
     * Login and register answer in the same shape, and the echoed email is what the screen shows
     * after Logged in as.
     */
    private fun auth(email: String) = json("""{"token":"t-1","user":{"id":"u-1","email":"$email","name":"Hari"}}""")

    @Before
    fun setUp() {
        resetAppSingletons()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The body is read from a clone so the recorded request keeps its buffer.
                requests += request.path + " " + request.body.clone().readUtf8()
                // A path with no entry gets 404.
                return replies[request.path]?.invoke() ?: MockResponse().setResponseCode(404)
            }
        }
        server.start()
        // Committed before any activity launches, so the app reads the mock server's URL from the
        // start.
        app.getSharedPreferences("hamro_kosh_prefs", Context.MODE_PRIVATE).edit()
            .putString("backend_url", server.url("/").toString()).commit()
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * use closes the scenario when the body returns or throws, so each test ends with the activity
     * destroyed.
     */
    private fun launch(screen: String, body: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use {
        compose.onRoot().performTouchInput { swipeRight() }
        compose.onNodeWithText(screen).performClick()
        body()
    }

    /**
     * Compose's waitUntil with a timeout in milliseconds; fetchSemanticsNodes returns an empty
     * list instead of throwing when nothing matches.
     */
    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * The inverse wait, for text that should disappear.
     */
    private fun gone(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }

    /**
     * Every radio button in composition order. On Settings, 0 and 1 are the language choices and 2
     * is the AD date option.
     */
    private fun radios() = compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton))

    @Test
    fun languageSwitchesTheLabels() = launch("Settings") {
        // The second language option shows Nepali labels with the English in parentheses; choosing
        // the first switches back.
        radios()[1].performClick()
        compose.onNodeWithText("सेटिङहरू (Settings)").assertExists()
        compose.onNodeWithText("भाषा छनोट (Language)").assertExists()
        compose.onNodeWithText("सामान्य (General)").assertExists()
        radios()[0].performClick()
        compose.onNodeWithText("Language Selection").assertExists()
        compose.onNodeWithText("General").assertExists()
    }

    @Test
    fun savedPinLocksTheApp() = launch("Settings") {
        compose.onNodeWithText("New PIN Code").performTextInput("1234")
        compose.onNodeWithText("Save").performClick()
        // Saving shows the lock screen at once, and the PIN is stored as typed under app_pin.
        compose.onNodeWithText("Unlock").assertExists()
        assertEquals("1234", app.getSharedPreferences("hamro_kosh_prefs", Context.MODE_PRIVATE).getString("app_pin", null))
    }

    @Test
    fun exportWritesCsvInTheChosenDateFormatAndOpensChooser() = launch("Settings") {
        // Waits for the six seeded transactions, so the export holds a header plus six rows, the
        // seven non-empty lines checked below.
        waitUntil { runBlocking(Dispatchers.IO) { AppDatabase.getDatabase(app).transactionDao().getTransactions("household-primary").size == 6 } }
        radios()[2].performClick() // AD; BS is the default
        compose.onNodeWithText("Export to CSV").performScrollTo().performClick()
        var chooser: Intent? = null
        // Captures the started intent as a side effect of the wait, and the chooser wraps the
        // actual send intent.
        waitUntil { shadowOf(app).nextStartedActivity?.also { chooser = it }?.action == Intent.ACTION_CHOOSER }
        val send = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/csv", send.type)
        val csv = File(app.cacheDir, "transactions_export.csv").readText()
        assertTrue(csv.startsWith("Date,Amount(Paisa),Type,Category,Member,Note\n"))
        // Amounts are written in raw paisa, and text fields are quoted.
        assertTrue(csv.contains("2200000,\"EXPENSE\",\"Rent & Housing\",\"Laxmi (Aama - Admin)\",\"House Rent\""))
        assertEquals(7, csv.lines().count { it.isNotEmpty() })
        // With AD chosen, no BS suffix appears in the dates.
        assertFalse(csv.contains(" BS)"))
    }

    @Test
    fun membersListAddWhenBothFieldsFilledAndRemoveNonAdmins() = launch("Settings") {
        compose.onNodeWithText("Account").performClick()
        waitForText("Sita (Chhori - Member)")
        compose.onNodeWithText("Laxmi (Aama - Admin)").assertExists()
        // Only non-admins can be removed, so 2 of the 3 seeded members have a button.
        compose.onAllNodesWithContentDescription("Remove").assertCountEquals(2) // the admin has none
        compose.onNodeWithText("+ Add Member").performScrollTo().performClick()
        compose.onNodeWithText("Add").assertIsNotEnabled()
        compose.onNodeWithText("Full Name").performTextInput("Hari")
        compose.onNodeWithText("Add").assertIsNotEnabled()
        // Clearing the name after typing it shows that the email alone also leaves Add disabled.
        compose.onNodeWithText("Hari").performTextReplacement("")
        compose.onNodeWithText("Email Address").performTextInput("hari@x.np")
        compose.onNodeWithText("Add").assertIsNotEnabled()
        compose.onNodeWithText("Full Name").performTextInput("Hari")
        // Add is enabled only once both the name and the email are non-empty.
        compose.onNodeWithText("Add").assertIsEnabled().performClick()
        waitForText("Hari")
        compose.onNodeWithText("MEMBER • hari@x.np").assertExists()
        compose.onAllNodesWithContentDescription("Remove").assertCountEquals(3)
        compose.onAllNodesWithContentDescription("Remove")[0].performClick()
        // Removing the first removable member brings the count back to 2.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Remove").fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun categoriesListAddAndDeleteButLoanIsProtected() = launch("Settings") {
        // The category list is reached through this tab.
        compose.onNodeWithText("Ledger").performClick()
        waitForText("Transport")
        // No seeded category has a disabled Delete.
        compose.onAllNodes(hasContentDescription("Delete") and isNotEnabled()).assertCountEquals(0)
        compose.onNodeWithText("Category Name").performScrollTo().performTextInput("Loan")
        compose.onNodeWithText("Icon (Emoji)").performTextInput("💰")
        compose.onNodeWithText("Add Category").performScrollTo().performClick()
        waitForText("Loan")
        // A category named Loan gets a disabled Delete, and 9 seeded categories plus Loan give 10
        // buttons.
        compose.onAllNodes(hasContentDescription("Delete") and isNotEnabled()).assertCountEquals(1)
        compose.onAllNodesWithContentDescription("Delete").assertCountEquals(10)
        compose.onAllNodesWithContentDescription("Delete")[0].performScrollTo().performClick() // Food & Grocery, seeded first
        gone("Food & Grocery")
        compose.onAllNodesWithContentDescription("Delete").assertCountEquals(9)
    }

    private fun openLoginForm() {
        // Sync mode must be chosen before the login button is shown; the Cloud Account title
        // confirms that the form opened.
        compose.onNodeWithText("Sync Mode").performScrollTo().performClick()
        compose.onNodeWithText("Login / Sign Up").performClick()
        compose.onNodeWithText("Cloud Account").assertExists()
    }

    @Test
    fun signInShowsFailureThenLogsInSyncsNowAndLogsOut() = launch("Settings") {
        // A 401 first, which the screen reports as Login failed: Client Error.
        replies["/api/public/mobile/login"] = { MockResponse().setResponseCode(401) }
        openLoginForm()
        compose.onNodeWithText("Email").performTextInput("hari@x.np")
        compose.onNodeWithText("Password").performTextInput("pw")
        compose.onNodeWithText("Sign In").performClick()
        waitForText("Login failed: Client Error")
        // The same path now succeeds, and the form closes after login.
        replies["/api/public/mobile/login"] = { auth("hari@x.np") }
        compose.onNodeWithText("Sign In").performClick()
        waitForText("Logged in as: hari@x.np")
        compose.onNodeWithText("Cloud Account").assertDoesNotExist()
        // After login a sync runs against the always-succeeding sync path, and the screen shows
        // SUCCESS.
        compose.onNodeWithText("SUCCESS").assertExists()
        val immediate = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("immediate_sync").get() }
        // No immediate_sync work exists until Sync Now is tapped, which enqueues it.
        assertTrue(immediate().isEmpty())
        compose.onNodeWithText("Sync Now").performClick()
        waitUntil { immediate().isNotEmpty() }
        compose.onNodeWithText("Logout").performScrollTo().performClick()
        waitForText("Login / Sign Up")
        compose.onNodeWithText("Logged in as: hari@x.np").assertDoesNotExist()
    }

    @Test
    fun signUpRegistersWithTheNameAndLogsIn() = launch("Settings") {
        replies["/api/public/mobile/register"] = { auth("sita@x.np") }
        openLoginForm()
        compose.onNodeWithText("Name (for Sign Up)").performTextInput("Sita")
        compose.onNodeWithText("Email").performTextInput("sita@x.np")
        compose.onNodeWithText("Password").performTextInput("pw")
        compose.onNodeWithText("Sign Up").performClick()
        waitForText("Logged in as: sita@x.np")
        // The register request body must contain the name typed into the sign-up field.
        assertTrue(requests.any { it.startsWith("/api/public/mobile/register ") && it.contains("\"Sita\"") })
    }

    @Test
    fun analyticsShowsBreakdownAndAddsOnlyValidSubscriptions() = launch("Finance") {
        compose.onNodeWithText("Expense Breakdown").assertExists()
        // The seeded expenses replace the empty-state text in the breakdown.
        gone("No data available yet.")
        compose.onNodeWithText("No active subscriptions. Click + to register.").assertExists()
        compose.onNodeWithContentDescription("Add Subscription").performClick()
        compose.onNodeWithText("Monthly Amount").performTextInput("15")
        compose.onNodeWithText("Save Subscription").performClick() // empty name
        // With an empty name the dialog stays open and nothing is saved.
        compose.onNodeWithText("Save Subscription").assertExists()
        compose.onNodeWithText("Subscription Name").performTextInput("Netflix")
        compose.onNodeWithText("Monthly Amount").performTextReplacement("0")
        compose.onNodeWithText("Save Subscription").performClick() // amount not positive
        // A zero amount is refused in the same way.
        compose.onNodeWithText("Save Subscription").assertExists()
        compose.onNodeWithText("Monthly Amount").performTextReplacement("15.50")
        compose.onNodeWithText("Save Subscription").performClick()
        gone("Save Subscription")
        val subscriptions = AppDatabase.getDatabase(app).subscriptionDao().getSubscriptionsFlow("household-primary")
        // 15.50 rupees is stored as 1,550 paisa.
        assertEquals(1_550L, runBlocking { subscriptions.first() }.single().amountPaisa)
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Netflix"))
        waitForText("Rs. 15")
        // No category was picked in the dialog, and the row shows Food & Grocery with the monthly
        // cycle.
        compose.onNodeWithText("🍔 Food & Grocery • MONTHLY").assertExists()
    }

    @Test
    fun retroReportShowsSuggestionsAndApplyAddsBudgets() = launch("AI") {
        // A stored plan may be pretty-printed.
        val plan = "[\n  {\n    \"categoryName\": \"Rent & Housing\",\n    \"suggestedLimit\": 2000000\n  },\n  {\n    \"categoryName\": \"Transport\",\n    \"suggestedLimit\": 500000\n  }\n]"
        // Inserted straight through the DAO; the screen picks it up from the database.
        runBlocking(Dispatchers.IO) { AppDatabase.getDatabase(app).aiInsightDao().insert(AIInsight(period = "2026-06", summary = "Earlier", nextPlanJson = plan, householdId = "household-primary", createdAt = 1)) }
        waitForText("Earlier")
        // Suggested limits are shown as stored with thousands separators, not divided by 100:
        // 500000 appears as NPR 500,000.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("NPR 500,000"))
        compose.onNodeWithText("Transport").assertExists()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Generate AI Retrospective"))
        // Registered just before the tap that calls it.
        replies["/api/protected/mobile/ai/retro"] = {
            json("""{"retrospectiveSummary":"Rent led the month.","suggestions":[{"categoryName":"Food & Grocery","suggestedLimit":1200000}]}""")
        }
        compose.onNodeWithText("Generate AI Retrospective").performClick()
        // The report heading carries the current period.
        waitForText("AI Retrospective Report (${currentPeriod()})")
        compose.onNodeWithText("Rent led the month.").assertExists()
        val list = compose.onNode(hasScrollAction())
        list.performScrollToNode(hasText("Smart Budgeting Recommendations for Next Month"))
        list.performScrollToNode(hasText("NPR 1,200,000"))
        compose.onNodeWithText("Food & Grocery").assertExists()
        list.performScrollToNode(hasText("Apply Proposed Budgets to Next Month"))
        compose.onNodeWithText("Apply Proposed Budgets to Next Month").performClick()
        waitForText("Proposed Limits Applied!")
        val budgets = AppDatabase.getDatabase(app).budgetDao()
        // The applied suggestion lands in the current period under cat-food with the limit
        // unchanged, 1,200,000.
        waitUntil { runBlocking(Dispatchers.IO) { budgets.getBudgets("household-primary", currentPeriod()) }.any { it.categoryId == "cat-food" && it.limitAmount == 1200000L } }
    }
}
