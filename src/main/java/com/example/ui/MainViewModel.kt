/*
 * Holds the UI state and user actions of a household finance screen, sitting on top of
 * KoshRepository, SharedPreferences, GeminiService and SyncManager. At construction, stored
 * preferences (API key, backend settings, app PIN, monthly scan tally) are loaded into
 * MutableStateFlows, and the save methods write them back. Every repository list flow is keyed off
 * household through flatMapLatest, so a new primary household switches all of them at once, and
 * each shows an empty list while no household exists. Action methods launch coroutines in
 * viewModelScope, read the current household id and write through the repository. When no
 * household is loaded, they either fall back to a fixed id or do nothing. Chat, receipt scanning,
 * parsing and the retrospective report progress through state flows, and the clear methods return
 * those flows to Idle.
 */
package com.example.ui

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AIInsight
import com.example.data.BillReminder
import com.example.data.Budget
import com.example.data.Category
import com.example.data.GeminiService
import com.example.data.Household
import com.example.data.KoshRepository
import com.example.data.LedgerEntry
import com.example.data.Member
import com.example.data.ProposedAction
import com.example.data.RetroPlanBudgetSuggestion
import com.example.data.SavingsGoal
import com.example.data.Subscription
import com.example.data.SyncManager
import com.example.data.Transaction
import com.example.data.periodOf
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * AndroidViewModel supplies the Application, which reads the preferences, initializes SyncManager
 * and is fetched again with getApplication when the backend settings change.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Declared internal rather than private, so module code that is handed this instance, such as
     * LedgerSettlementInserter, can reach it.
     */
    internal val TAG = "MainViewModel"
    /**
     * Every persistent read and write in this class goes through this repository instance, which
     * KoshRepository.getRepository builds from the application.
     */
    internal val repository = KoshRepository.getRepository(application)

    // 1. Storage preferences
    private val prefs = application.getSharedPreferences("hamro_kosh_prefs", Context.MODE_PRIVATE)

    // 1a. Custom API Key stored locally by user
    val customApiKey = MutableStateFlow(
        prefs.getString("custom_api_key", "") ?: ""
    )

    // 1b. Configured backend server URL
    val defaultBackendUrl = "https://sync.backend.example"
    /**
     * getString falls back to defaultBackendUrl when the key is absent, and the elvis covers a
     * null result, so this flow never holds null.
     */
    val backendUrl = MutableStateFlow(
        prefs.getString("backend_url", defaultBackendUrl) ?: defaultBackendUrl
    )

    // 1c. Authentication token
    val authToken = MutableStateFlow(
        prefs.getString("auth_token", "") ?: ""
    )

    /**
     * Initializers and init blocks run top to bottom, so this block sees customApiKey, backendUrl
     * and authToken already loaded. It configures GeminiService and SyncManager before any action
     * method can be called.
     */
    init {
        // Set the active key in GeminiService right on initialization
        GeminiService.setApiKey(customApiKey.value)

        // Initialize sync client with current backend config
        SyncManager.initialize(
            context = application,
            baseUrl = backendUrl.value,
            token = authToken.value
        )
    }

    // 1d. App lock PIN
    val appPin = MutableStateFlow(
        prefs.getString("app_pin", "") ?: ""
    )
    /**
     * Starts true whenever a non-empty PIN is stored, so each new instance of this view model
     * begins locked until unlockApp gets a match. With no stored PIN it starts false.
     */
    val isAppLocked = MutableStateFlow(
        appPin.value.isNotEmpty()
    ) // true only if pin is active

    // 1e. Monthly OCR scan usage tracking
    private val PREF_OCR_SCANS_THIS_MONTH = "ocr_scans_this_month"
    /**
     * This key and the scan-count key are always written together in the month-reset branch below.
     */
    private val PREF_OCR_LAST_RESET_MONTH = "ocr_last_reset_month"

    /**
     * Counts the successful receipt scans in the current month. Only the init block below and
     * scanReceipt write it.
     */
    val ocrScanCount = MutableStateFlow(0)
    /**
     * scanReceipt compares with >=, so counts 0 through 4 may still scan, and the fifth successful
     * scan uses up the allowance.
     */
    val maxFreeOcrScans = 5 // Free scans per month

    /**
     * This block has to stay below ocrScanCount, because it writes that flow. The -1 default never
     * equals a month count (year * 12 + Calendar.MONTH), so the first launch always takes the reset
     * branch and stores the current month.
     */
    init {
        // Year times 12 plus the zero-based month rises by exactly one each month, even across a
        // year end. Month index 11 of year Y gives 12Y + 11, and the next month gives 12(Y + 1) +
        // 0 = 12Y + 12.
        val currentMonth = Calendar.getInstance().let { it.get(Calendar.YEAR) * 12 + it.get(Calendar.MONTH) }
        val lastResetMonth = prefs.getInt(PREF_OCR_LAST_RESET_MONTH, -1)
        // Any mismatch counts as a new month and clears the tally, including a clock that has been
        // set back to an earlier month.
        if (lastResetMonth != currentMonth) {
            // Reset for the new month
            prefs.edit()
                .putInt(PREF_OCR_LAST_RESET_MONTH, currentMonth)
                .putInt(PREF_OCR_SCANS_THIS_MONTH, 0)
                .apply()
            ocrScanCount.value = 0
        } else {
            // Same month: this restores the persisted tally, so the allowance carries over across
            // process restarts.
            ocrScanCount.value = prefs.getInt(PREF_OCR_SCANS_THIS_MONTH, 0)
        }
    }

    // 1f. Localization / Nepali & BS Dates
    val isNepaliLanguage = MutableStateFlow(
        prefs.getBoolean("is_nepali", false)
    )
    /**
     * Not read from preferences, so each instance starts with dual dates on. In this class only
     * getFormattedDate reads it.
     */
    val useBikramSambat = MutableStateFlow(
        true              // BS dates enabled by default
    )

    // 2. Database Flows (Retrieved by Primary Household)
    val household: StateFlow<Household?> = repository.primaryHousehold
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = null
        )

    /**
     * flatMapLatest cancels the previous household's member query whenever household emits, and
     * null maps to one empty list. WhileSubscribed(5000) keeps the upstream running for five
     * seconds after the last collector leaves.
     */
    val members: StateFlow<List<Member>> = household.flatMapLatest { hh ->
        if (hh == null) flowOf(emptyList()) else repository.getMembers(hh.id)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    // Current Active User Context (used to record transactions)
    val activeMemberId = MutableStateFlow("member-laxmi") // Default to Administrator
    /**
     * Takes the member whose id matches activeMemberId, then the first member of the household,
     * then a built-in admin Member. An unknown id therefore shows the first member. Until members
     * loads, the initial value is that same built-in member, and addTransaction records its id.
     */
    val activeMember: StateFlow<Member> = combine(members, activeMemberId) { mems, activeId ->
        mems.find { it.id == activeId } ?: mems.firstOrNull() ?: Member(
            "member-laxmi",
            "Laxmi (Aama - Admin)",
            "admin@household.example",
            "ADMIN",
            "household-primary"
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = Member(
            "member-laxmi",
            "Laxmi (Aama - Admin)",
            "admin@household.example",
            "ADMIN",
            "household-primary"
        )
    )

    /**
     * Category list for the current household. updateLiveCategorySuggestion,
     * parseNaturalLanguageInput, scanReceipt, the overspend check and the SetBudget approval all
     * read its current value.
     */
    val categories: StateFlow<List<Category>> = household.flatMapLatest { hh ->
        if (hh == null) flowOf(emptyList()) else repository.getCategories(hh.id)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    /**
     * Transactions for the whole household, not only the current month. The overspend check and
     * the export read transactions from the repository directly instead.
     */
    val transactions: StateFlow<List<Transaction>> = household.flatMapLatest { hh ->
        if (hh == null) flowOf(emptyList()) else repository.getTransactions(hh.id)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    /**
     * periodOf() with no argument is evaluated when household emits. That period then stays fixed
     * for this query until household emits again.
     */
    val budgets: StateFlow<List<Budget>> = household.flatMapLatest { hh ->
        if (hh == null) flowOf(emptyList()) else repository.getBudgets(hh.id, periodOf())
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    /**
     * updateSavingsGoalDeposit looks goals up in this snapshot, so a deposit only lands once the
     * list has loaded.
     */
    val savingsGoals: StateFlow<List<SavingsGoal>> = household.flatMapLatest { hh ->
        if (hh == null) flowOf(emptyList()) else repository.getSavingsGoals(hh.id)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    /**
     * Stored AI insights for the household, exposed read-only. Nothing in this class writes them.
     */
    val aiInsights: StateFlow<List<AIInsight>> = household.flatMapLatest { hh ->
        if (hh == null) flowOf(emptyList()) else repository.getAIInsights(hh.id)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    /**
     * Subscriptions added through addSubscription reappear here once the repository flow emits
     * again.
     */
    val subscriptions: StateFlow<List<Subscription>> = household.flatMapLatest { hh ->
        if (hh == null) flowOf(emptyList()) else repository.getSubscriptions(hh.id)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    /**
     * updateLedgerEntryStatus finds entries by id in this snapshot, and an entry that isn't
     * present makes it a no-op.
     */
    val ledgerEntries: StateFlow<List<LedgerEntry>> = household.flatMapLatest { hh ->
        if (hh == null) flowOf(emptyList()) else repository.getLedgerEntries(hh.id)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    /**
     * updateBillReminderStatus reads from this snapshot, so it only acts on reminders that are
     * already loaded.
     */
    val billReminders: StateFlow<List<BillReminder>> = household.flatMapLatest { hh ->
        if (hh == null) flowOf(emptyList()) else repository.getBillReminders(hh.id)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    // AI feature states
    val nlpState = MutableStateFlow<NLPState>(NLPState.Idle)
    /**
     * Moves from Idle to Scanning to Success or Error, and clearScanState returns it to Idle. A
     * scan blocked by the monthly limit leaves it untouched.
     */
    val scanState = MutableStateFlow<ScanState>(ScanState.Idle)
    /**
     * Moves from Idle to Generating to Success or Error in triggerMonthlyRetrospective, and
     * clearRetroState returns it to Idle.
     */
    val retroState = MutableStateFlow<RetroState>(RetroState.Idle)

    // In-memory chat history
    private val _chatHistory = MutableStateFlow<List<ChatMessage>>(
        listOf(
            ChatMessage(
                sender = "assistant",
                text = "Namaste! 🙏 I'm your **Hamro Kosh** Financial Coach. I can help you manage your expenses, budgets, savings, and more!\n\nHere's what I can do:\n- 📊 **View** your spending and budgets\n- 💰 **Add** expenses and income\n- 🔔 **Track** upcoming bills\n- 📈 **Analyze** your financial health\n\nTry tapping a suggestion below or type your own question!",
                suggestedQuestions = listOf(
                    "📊 Show my spending summary",
                    "💰 Add an expense",
                    "📋 Show my budgets",
                    "🔔 Upcoming bills"
                )
            )
        )
    )
    /**
     * Read-only view for the UI. Every write replaces _chatHistory with a new list, so the
     * StateFlow sees an unequal value and emits.
     */
    val chatHistory: StateFlow<List<ChatMessage>> =
        _chatHistory.asStateFlow()
    /**
     * Set before the request coroutine starts and cleared in its finally block, so it resets on
     * success and on failure alike.
     */
    val isChatSending = MutableStateFlow(false)

    /**
     * Holds the name of the first matching category, or null when the input is too short or
     * nothing matches.
     */
    val liveCategorySuggestion = MutableStateFlow<String?>(null)

    init {
        // Keep the household StateFlow collected while the view model is alive
        viewModelScope.launch {
            // The emitted values are discarded. Collecting only keeps household subscribed, so the
            // action methods read its current value, for the lifetime of viewModelScope.
            household.collect { }
        }
    }

    // Save custom API key
    fun saveCustomApiKey(key: String) {
        // apply() writes asynchronously. The flow and GeminiService below are updated right away,
        // so the new key is used before the disk write finishes.
        prefs.edit().putString("custom_api_key", key).apply()
        customApiKey.value = key
        GeminiService.setApiKey(key) // active override in the in-memory service instance
    }

    // Save custom backend server settings
    fun saveBackendConfig(url: String, token: String?) {
        // A null token goes to putString, which SharedPreferences treats as removing the key, so
        // the next launch reads the empty default.
        prefs.edit()
            .putString("backend_url", url)
            .putString("auth_token", token)
            .apply()

        backendUrl.value = url
        // The in-memory authToken changes only for a non-null token. SyncManager below receives
        // the token argument exactly as passed, null included.
        if (token != null) {
            authToken.value = token
        }

        // Re-initialize sync client to apply changes
        getApplication<Application>().let { app ->
            SyncManager.initialize(app, url, token)
        }
    }

    /**
     * Saving a non-empty PIN locks the app at once. Saving an empty PIN clears the stored PIN but
     * leaves isAppLocked as it is, and unlockApp with an empty string then matches.
     */
    fun saveAppPin(pin: String) {
        prefs.edit().putString("app_pin", pin).apply()
        appPin.value = pin
        if (pin.isNotEmpty()) {
            isAppLocked.value = true
        }
    }

    /**
     * Compares the exact strings. On a match it clears the lock and returns true; otherwise it
     * returns false and the lock stays as it was.
     */
    fun unlockApp(pin: String): Boolean {
        if (appPin.value == pin) {
            isAppLocked.value = false
            return true
        }
        return false
    }

    // Actions
    fun switchActiveMember(memberId: String) {
        // The id is not checked here. activeMember falls back to the first household member when
        // it finds no match.
        activeMemberId.value = memberId
    }

    fun addMember(name: String, email: String, role: String) {
        // Returns before launching when no household is loaded, so the member is dropped rather
        // than attached to a fallback id. No id is passed to Member here.
        val hh = household.value ?: return
        viewModelScope.launch {
            repository.insertMember(
                Member(
                    name = name,
                    email = email,
                    role = role,
                    householdId = hh.id
                )
            )
        }
    }

    /**
     * Passes the object straight to the repository. The members flow then re-emits without it, and
     * activeMember may fall back to another member.
     */
    fun deleteMember(member: Member) {
        viewModelScope.launch {
            repository.deleteMember(member)
        }
    }

    fun deleteCategory(category: Category) {
        viewModelScope.launch {
            repository.deleteCategory(category)
        }
    }

    /**
     * amountPaisa is stored unchanged. approveAction multiplies rupee amounts by 100 before it
     * calls here.
     */
    fun addTransaction(
        amountPaisa: Long,
        type: String,
        categoryId: String,
        note: String,
        isShared: Boolean,
        source: String = "manual",
        occurredAt: Long = System.currentTimeMillis()
    ) {
        viewModelScope.launch {
            // Both values are read when the coroutine runs, not when the method is called. Without
            // a household, the fixed id is used instead of dropping the call as addMember does.
            val currentHouseholdId = household.value?.id ?: "household-primary"
            val currentMemberId = activeMember.value.id

            val newTx = Transaction(
                id = java.util.UUID.randomUUID().toString(),
                amount = amountPaisa,
                type = type,
                isShared = isShared,
                note = note,
                categoryId = categoryId,
                createdById = currentMemberId,
                householdId = currentHouseholdId,
                occurredAt = occurredAt,
                source = source
            )
            // The insert finishes before the overspend check starts, so the check's fresh
            // repository read can include this transaction.
            repository.insertTransaction(newTx)

            // Trigger overspend nudge if it's an expense
            triggerOverspendCheckIfNeeded(categoryId, amountPaisa, type)
        }
    }

    fun deleteTransaction(tx: Transaction) {
        viewModelScope.launch {
            repository.deleteTransaction(tx)
        }
    }

    fun addCategory(name: String, icon: String) {
        viewModelScope.launch {
            // Falls back to the fixed household id. The new category shows up in suggestions and
            // name lookups once the categories flow re-emits.
            val hh = household.value?.id ?: "household-primary"
            repository.insertCategory(
                Category(
                    id = java.util.UUID.randomUUID().toString(),
                    name = name,
                    icon = icon,
                    householdId = hh,
                    isEssential = false // custom categories are non-essential by default
                )
            )
        }
    }

    /**
     * Each call inserts a Budget with a fresh UUID for the current period. Because no existing id
     * is reused, whether an earlier budget for the same category and period is replaced depends on
     * the repository's insert.
     */
    fun setBudget(categoryId: String, limitAmountPaisa: Long) {
        viewModelScope.launch {
            val hh = household.value?.id ?: "household-primary"
            val monthStr = periodOf()
            repository.insertBudget(
                Budget(
                    id = java.util.UUID.randomUUID().toString(),
                    limitAmount = limitAmountPaisa,
                    period = monthStr,
                    categoryId = categoryId,
                    householdId = hh
                )
            )
        }
    }

    /**
     * New goals start with savedAmount 0. Deposits are added later through
     * updateSavingsGoalDeposit.
     */
    fun addSavingsGoal(title: String, targetAmountPaisa: Long, targetDate: Long?) {
        viewModelScope.launch {
            val hh = household.value?.id ?: "household-primary"
            repository.insertSavingsGoal(
                SavingsGoal(
                    id = java.util.UUID.randomUUID().toString(),
                    title = title,
                    targetAmount = targetAmountPaisa,
                    savedAmount = 0L,
                    targetDate = targetDate,
                    householdId = hh
                )
            )
        }
    }

    fun updateSavingsGoalDeposit(goalId: String, amountPaisa: Long) {
        viewModelScope.launch {
            // Looks the goal up in the savingsGoals snapshot. An unknown id, or a list that hasn't
            // loaded yet, makes this call a no-op.
            val goal = savingsGoals.value.find { it.id == goalId }
            if (goal != null) {
                // Adds to the stored total and writes the whole goal back under the same id. For
                // example, 5,000 saved plus a 2,500 deposit gives 7,500 paisa. A negative amount
                // lowers the total.
                val updatedGoal = goal.copy(savedAmount = goal.savedAmount + amountPaisa)
                repository.insertSavingsGoal(updatedGoal)
            }
        }
    }

    fun addLedgerEntry(
        contactName: String,
        amountPaisa: Long,
        type: String,
        dueDate: Long?
    ) {
        viewModelScope.launch {
            // Unlike addTransaction, this returns inside the coroutine when no household is
            // loaded. contactName becomes personName, and type becomes direction.
            val hh = household.value?.id ?: return@launch
            repository.insertLedgerEntry(
                LedgerEntry(
                    id = java.util.UUID.randomUUID().toString(),
                    householdId = hh,
                    personName = contactName,
                    amount = amountPaisa,
                    direction = type,
                    dueDate = dueDate
                )
            )
        }
    }

    fun updateLedgerEntryStatus(entryId: String, status: String) {
        viewModelScope.launch {
            // A copy of the loaded entry with only the status changed is passed to
            // updateLedgerEntry. An id missing from the snapshot does nothing.
            val entry = ledgerEntries.value.find { it.id == entryId } ?: return@launch
            repository.updateLedgerEntry(entry.copy(status = status))
        }
    }

    // Add partial settlement payment to a ledger entry
    fun addLedgerSettlement(entryId: String, amountPaisa: Long) {
        viewModelScope.launch {
            // The settlement is handed off to LedgerSettlementInserter, which receives the entry
            // id, the amount and this view model. Its insert() runs inside this coroutine.
            LedgerSettlementInserter(entryId, amountPaisa, this@MainViewModel).insert()
        }
    }

    // Bill reminders management actions
    fun addBillReminder(
        title: String,
        amountPaisa: Long,
        dueDate: Long,
        isRecurring: Boolean,
        recurrenceInterval: String?
    ) {
        viewModelScope.launch {
            // Returns inside the coroutine when no household is loaded. isPaid and categoryId are
            // not passed here.
            val hh = household.value?.id ?: return@launch
            repository.insertBillReminder(
                BillReminder(
                    id = java.util.UUID.randomUUID().toString(),
                    householdId = hh,
                    title = title,
                    amountPaisa = amountPaisa,
                    dueDate = dueDate,
                    isRecurring = isRecurring,
                    recurrenceInterval = recurrenceInterval
                )
            )
        }
    }

    fun updateBillReminderStatus(reminderId: String, isPaid: Boolean) {
        viewModelScope.launch {
            // Works on the loaded snapshot, so a reminder that isn't in billReminders is ignored.
            val item = billReminders.value.find { it.id == reminderId } ?: return@launch
            val updated = item.copy(isPaid = isPaid)
            repository.updateBillReminder(updated)

            // If paid and it is recurring, create the next cycle
            if (isPaid && updated.isRecurring && updated.recurrenceInterval != null) {
                // Starts from the paid reminder's due date, not from today. Calendar.add clamps
                // the day, so a MONTHLY reminder due on the 31st moves to the last day of a
                // shorter month.
                val nextDueDate = java.util.Calendar.getInstance().apply {
                    timeInMillis = updated.dueDate
                }
                // An interval other than these three leaves the date unchanged, so the new
                // reminder keeps the same due date.
                when (updated.recurrenceInterval) {
                    "WEEKLY" -> nextDueDate.add(java.util.Calendar.WEEK_OF_YEAR, 1)
                    "MONTHLY" -> nextDueDate.add(java.util.Calendar.MONTH, 1)
                    "YEARLY" -> nextDueDate.add(java.util.Calendar.YEAR, 1)
                }
                // The next cycle is a new row with a fresh id and no isPaid argument. The paid
                // original stays as it is.
                repository.insertBillReminder(
                    BillReminder(
                        id = java.util.UUID.randomUUID().toString(),
                        householdId = updated.householdId,
                        title = updated.title,
                        amountPaisa = updated.amountPaisa,
                        dueDate = nextDueDate.timeInMillis,
                        isRecurring = updated.isRecurring,
                        recurrenceInterval = updated.recurrenceInterval,
                        categoryId = updated.categoryId
                    )
                )
            }
        }
    }

    // Live Category suggestion logic
    fun updateLiveCategorySuggestion(text: String) {
        // Fewer than two characters clears the suggestion, so a single letter never matches.
        if (text.length < 2) {
            liveCategorySuggestion.value = null
            return
        }
        // Substring match ignoring case, where the first category in list order wins. For example,
        // "fo" matches "Food" before any later name that contains "fo".
        val matchedCategory = categories.value.find { cat ->
            cat.name.contains(text, ignoreCase = true)
        }
        liveCategorySuggestion.value = matchedCategory?.name
    }

    // Parse NLP input via Gemini
    fun parseNaturalLanguageInput(text: String) {
        // Category names go to GeminiService as the allowed choices. A null result becomes Error,
        // and a non-null result is passed on unchanged inside Success.
        viewModelScope.launch {
            nlpState.value = NLPState.Parsing
            val list = categories.value.map { it.name }
            val rawParsed = GeminiService.parseNaturalLanguage(text, list)
            if (rawParsed != null) {
                nlpState.value = NLPState.Success(rawParsed)
            } else {
                nlpState.value = NLPState.Error("Failed to parse. Is AI_API_KEY configured in Secrets?")
            }
        }
    }

    fun clearNlpState() {
        nlpState.value = NLPState.Idle
    }

    // Bill Scanner / OCR scanning (limited by the monthly free allowance)
    fun scanReceipt(bitmap: Bitmap, onLimitReached: () -> Unit) {
        // Enforce usage allowance
        if (ocrScanCount.value >= maxFreeOcrScans) {
            // The check runs before any coroutine starts. onLimitReached is called synchronously,
            // and scanState does not change.
            onLimitReached()
            return
        }

        viewModelScope.launch {
            scanState.value = ScanState.Scanning
            val list = categories.value.map { it.name }
            val raw = GeminiService.scanReceipt(bitmap, list)
            if (raw != null) {
                // Increment scanning tally and persist locally
                val updatedCount = ocrScanCount.value + 1
                // Only a non-null result counts against the allowance. Failed scans leave the
                // tally and the stored count unchanged.
                ocrScanCount.value = updatedCount
                prefs.edit().putInt(PREF_OCR_SCANS_THIS_MONTH, updatedCount).apply()

                scanState.value = ScanState.Success(raw)
            } else {
                scanState.value = ScanState.Error("Failed to parse receipt.")
            }
        }
    }

    fun clearScanState() {
        scanState.value = ScanState.Idle
    }

    // AI-Generated Overspend Nudge tracker
    val activeOverspendNudges = MutableStateFlow<Map<String, String>>(emptyMap()) // categoryId -> nudge message

    /**
     * Returns for anything but EXPENSE. It launches its own coroutine, so addTransaction does not
     * wait for the AI call.
     */
    private fun triggerOverspendCheckIfNeeded(categoryId: String, additionalAmount: Long, type: String) {
        if (type != "EXPENSE") return
        viewModelScope.launch {
            val hhId = household.value?.id ?: "household-primary"
            // Needs the category in the categories snapshot and a budget for it in the budgets
            // snapshot. If either is missing, no nudge is made.
            val cat = categories.value.find { it.id == categoryId } ?: return@launch
            val budget = budgets.value.find { it.categoryId == categoryId } ?: return@launch
            // A zero limit returns here, before the percentage below would divide by zero.
            if (budget.limitAmount == 0L) return@launch

            // Calculate this category's spend in the budget's month
            val spent = (repository.getTransactions(hhId).firstOrNull() ?: emptyList())
                .filter { it.type == "EXPENSE" && it.categoryId == categoryId && periodOf(it.occurredAt) == budget.period }
                .sumOf { it.amount }

            // Integer division truncates. Spending 8,000 against a 10,000 limit gives 80 and
            // triggers a nudge, while 7,999 gives 79 and does not.
            val percent = (spent * 100) / budget.limitAmount
            if (percent >= 80) {
                val nudge = GeminiService.getOverspendNudge(
                    category = cat.name,
                    limit = budget.limitAmount,
                    spent = spent,
                    daysLeft = 22 // sample day
                )
                // Builds a new map so the StateFlow emits. A later nudge for the same category
                // replaces the earlier message, and this class never removes entries.
                val mutable = activeOverspendNudges.value.toMutableMap()
                mutable[categoryId] = nudge
                activeOverspendNudges.value = mutable
            }
        }
    }

    // Conversational AI assistant chat actions
    fun sendChatMessage(query: String) {
        // Blank or whitespace-only input returns at once. No message is added and isChatSending
        // stays false.
        if (query.isBlank()) return

        val userMsg = ChatMessage(
            sender = "user",
            text = query
        )
        // Appended synchronously, before the coroutine, so the message shows at once and is part
        // of the context sent below.
        _chatHistory.value = _chatHistory.value + userMsg
        isChatSending.value = true

        viewModelScope.launch {
            // Every ChatMessage this class creates uses the sender "user" or "assistant", so the
            // filter keeps the whole history, including the greeting and earlier error replies.
            try {
                // Build conversation context from history (user and assistant messages only)
                val conversationMessages = _chatHistory.value
                    .filter { it.sender == "user" || it.sender == "assistant" }
                    .map { msg ->
                        mapOf(
                            "role" to msg.sender,
                            "content" to msg.text
                        )
                    }

                // Call GeminiService with the full conversation
                val response = GeminiService.chatAssistant(
                    messages = conversationMessages
                )

                // actionStatus is "pending" only when the reply carries a proposedAction.
                // approveAction and rejectAction later rewrite it through updateActionStatus.
                val assistantMsg = ChatMessage(
                    sender = "assistant",
                    text = response.reply,
                    proposedAction = response.proposedAction,
                    suggestedQuestions = response.suggestedQuestions,
                    actionStatus = if (response.proposedAction != null) "pending" else null
                )
                _chatHistory.value = _chatHistory.value + assistantMsg

            } catch (e: Exception) {
                // Any exception from the call becomes a fixed apology with retry suggestions.
                Log.e(TAG, "Error in sendChatMessage: ${e.message}", e)
                _chatHistory.value = _chatHistory.value + ChatMessage(
                    sender = "assistant",
                    text = "Sorry, I couldn't process your request. Please try again.",
                    suggestedQuestions = listOf("Try again", "Show my budgets", "Check expenses")
                )
            } finally {
                isChatSending.value = false
            }
        }
    }

    // Action Command Bus: Execute proposed financial operations
    fun approveAction(action: ProposedAction) {
        // Each branch treats payload amounts as rupees and multiplies them by 100, with a missing
        // amount counting as 0. For example, amount 250 is stored as 25,000 paisa.
        viewModelScope.launch {
            try {
                val hhId = household.value?.id ?: "household-primary"

                when (action.type) {
                    "AddTransaction" -> {
                        val amountRs = action.payload.amount ?: 0L
                        val amountPaisa = amountRs * 100
                        val categoryName = action.payload.category ?: "Other"
                        // The type is uppercased to match the "EXPENSE" check in the overspend
                        // logic, so "expense" from the payload still counts.
                        val txType = action.payload.type?.uppercase() ?: "EXPENSE"
                        
                        // Resolve category ID
                        val categories = repository.getCategories(hhId).firstOrNull() ?: emptyList()
                        // Reads categories fresh from the repository, not from the StateFlow. The
                        // name match ignores case, so "food" matches "Food". With no match, the id
                        // "cat-other" is used.
                        val categoryId = categories.find { it.name.equals(categoryName, ignoreCase = true) }?.id ?: "cat-other"
                        
                        // addTransaction launches its own coroutine, so this call returns before
                        // the insert happens.
                        addTransaction(
                            amountPaisa = amountPaisa,
                            type = txType,
                            categoryId = categoryId,
                            note = action.payload.note ?: "",
                            isShared = true
                        )
                    }
                    "AddBill" -> {
                        // A missing dueDate becomes today's date formatted as yyyy-MM-dd, and then
                        // goes through the same parse below.
                        val dateStr = action.payload.dueDate ?: java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(java.util.Date())
                        // A text that can't be parsed, or a null parse result, falls back to the
                        // current time instead of failing the action.
                        val dueDateLong = try {
                            java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).parse(dateStr)?.time ?: System.currentTimeMillis()
                        } catch (e: Exception) {
                            System.currentTimeMillis()
                        }
                        // isRecurring is true for any recurrence other than null or "NONE", and
                        // the raw string is stored as the interval. updateBillReminderStatus only
                        // advances WEEKLY, MONTHLY or YEARLY.
                        repository.insertBillReminder(
                            com.example.data.BillReminder(
                                id = java.util.UUID.randomUUID().toString(),
                                householdId = hhId,
                                title = action.payload.name ?: "Unnamed Bill",
                                amountPaisa = (action.payload.amount ?: 0L) * 100,
                                dueDate = dueDateLong,
                                isRecurring = action.payload.recurrence != null && action.payload.recurrence != "NONE",
                                recurrenceInterval = action.payload.recurrence,
                                isPaid = false
                            )
                        )
                    }
                    "AddLedgerEntry" -> {
                        // direction is uppercased and defaults to LENT. The status is set to
                        // ACTIVE, and no due date is passed.
                        repository.insertLedgerEntry(
                            com.example.data.LedgerEntry(
                                id = java.util.UUID.randomUUID().toString(),
                                householdId = hhId,
                                personName = action.payload.contactName ?: "Unknown",
                                amount = (action.payload.amount ?: 0L) * 100,
                                direction = action.payload.direction?.uppercase() ?: "LENT",
                                status = "ACTIVE"
                            )
                        )
                    }
                    "SetBudget" -> {
                        val categoryName = action.payload.category ?: "Other"
                        val limitAmountRs = action.payload.monthlyLimit ?: 0L
                        val limitAmountPaisa = limitAmountRs * 100
                        
                        // Resolve category ID
                        val cats = categories.value
                        // Matches against the categories StateFlow snapshot, unlike
                        // AddTransaction. An unmatched name inserts nothing, yet the success
                        // message below still follows.
                        val catId = cats.find { it.name.equals(categoryName, ignoreCase = true) }
                        if (catId != null) {
                            repository.insertBudget(
                                com.example.data.Budget(
                                    id = java.util.UUID.randomUUID().toString(),
                                    limitAmount = limitAmountPaisa,
                                    period = periodOf(),
                                    categoryId = catId.id,
                                    householdId = hhId
                                )
                            )
                        }
                    }
                    else -> {
                        // Unknown types are only logged. The action is still marked approved, and
                        // the generic "Action completed" text is shown.
                        Log.w(TAG, "Action type ${action.type} not fully implemented yet")
                    }
                }

                // Update the message status to "approved"
                updateActionStatus(action, "approved")

                // Add success confirmation message
                val successMsg = ChatMessage(
                    sender = "assistant",
                    text = "✅ **Action completed!** ${getActionDescription(action)}",
                    suggestedQuestions = listOf(
                        "Show my recent transactions",
                        "Check my budgets",
                        "What else can you do?"
                    )
                )
                _chatHistory.value = _chatHistory.value + successMsg

            } catch (e: Exception) {
                // Exceptions from repository calls awaited in this coroutine end up here. The
                // proposal is marked rejected, and the exception message is shown in the chat.
                Log.e(TAG, "Error executing action: ${e.message}", e)
                updateActionStatus(action, "rejected")
                val errorMsg = ChatMessage(
                    sender = "assistant",
                    text = "❌ Sorry, I couldn't complete that action: ${e.message}",
                    suggestedQuestions = listOf("Try again", "Show my budgets")
                )
                _chatHistory.value = _chatHistory.value + errorMsg
            }
        }
    }

    fun rejectAction(action: ProposedAction) {
        // Runs synchronously with no coroutine. It only changes chat state, and nothing is written
        // to the repository.
        updateActionStatus(action, "rejected")
        val rejectMsg = ChatMessage(
            sender = "assistant",
            text = "Understood, I've cancelled that action. What else can I help with?",
            suggestedQuestions = listOf(
                "Show my spending summary",
                "Add a different expense",
                "Check my budgets"
            )
        )
        _chatHistory.value = _chatHistory.value + rejectMsg
    }

    private fun updateActionStatus(action: ProposedAction, newStatus: String) {
        // Matches with ==, so ProposedAction's equals decides which messages count as the same.
        // Every matching message gets the new status.
        _chatHistory.value = _chatHistory.value.map { msg ->
            if (msg.proposedAction == action) {
                msg.copy(actionStatus = newStatus)
            } else {
                msg
            }
        }
    }

    private fun getActionDescription(action: ProposedAction): String {
        // The amounts shown are the payload's rupee values, not the converted paisa. Only the
        // AddTransaction branch supplies defaults; elsewhere Kotlin prints a missing field as the
        // text null.
        return when (action.type) {
            "AddTransaction" -> "Added **${action.payload.type ?: "Expense"}** of **NPR ${action.payload.amount ?: 0}** to **${action.payload.category ?: "Other"}**"
            "AddBill" -> "Added bill: **${action.payload.name}** for **NPR ${action.payload.amount}**"
            "AddLedgerEntry" -> "${action.payload.direction} **NPR ${action.payload.amount}** with **${action.payload.contactName}**"
            "SetBudget" -> "Set **${action.payload.category}** budget to **NPR ${action.payload.monthlyLimit}**"
            else -> "Action completed"
        }
    }

    // Monthly retrospective
    fun triggerMonthlyRetrospective() {
        viewModelScope.launch {
            // Covers the current period for the household, or for the fixed id when none is
            // loaded. A null response becomes Error.
            retroState.value = RetroState.Generating
            val hhId = household.value?.id ?: "household-primary"
            val retroResponse = repository.generateAndSaveRetrospective(hhId, periodOf())
            if (retroResponse != null) {
                retroState.value = RetroState.Success(retroResponse)
            } else {
                retroState.value = RetroState.Error("Unable to analyze. Please verify your AI_API_KEY in Secrets.")
            }
        }
    }

    fun applySuggestedBudgets(suggestions: List<RetroPlanBudgetSuggestion>) {
        viewModelScope.launch {
            val hhId = household.value?.id ?: "household-primary"
            // A fresh repository read is matched by name ignoring case, and unmatched suggestions
            // are skipped. setBudget launches its own coroutine for each match and treats
            // suggestedLimit as paisa.
            val cats = repository.getCategories(hhId).firstOrNull() ?: emptyList()
            suggestions.forEach { item ->
                val catMatch = cats.find { it.name.equals(item.categoryName, ignoreCase = true) }
                if (catMatch != null) {
                    setBudget(catMatch.id, item.suggestedLimit)
                }
            }
        }
    }

    fun clearRetroState() {
        retroState.value = RetroState.Idle
    }

    // Helper functions to show dual dates
    fun formatADDate(timestamp: Long): String {
        // A new formatter is built on each call with the default locale, giving a 12-hour clock
        // with an AM/PM marker.
        val formatter = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())
        return formatter.format(Date(timestamp))
    }

    fun formatBSDate(timestamp: Long): String {
        // Calendar uses the default time zone, so the same timestamp can fall on a different AD
        // day, and therefore a different BS day, on another device.
        val cal = Calendar.getInstance().apply {
            timeInMillis = timestamp
        }
        val y = cal.get(Calendar.YEAR)
        val m = cal.get(Calendar.MONTH)
        val d = cal.get(Calendar.DAY_OF_MONTH)

        // Approximate AD to BS conversion; the BS year turns over with Baishakh, on 15 April here
        val bsYearOffset = if (m > 3 || (m == 3 && d >= 15)) 57 else 56
        // Example: a timestamp on the 20th of AD month index 4 gives offset 57, so y + 57. Before
        // the 15th of month index 3, the offset is 56.
        val bsYearVal = y + bsYearOffset

        val bsMonths = listOf(
            "Baishakh", "Jestha", "Ashadh", "Shrawan", "Bhadra", "Ashwin",
            "Kartik", "Mangsir", "Poush", "Magh", "Phalgun", "Chaitra"
        )

        // General mapping for approximation (BS month names)
        val bsMonthIndex = if (d >= 15) {
            (m + 9) % 12 // Shift 9 months forward for second half of AD month
        } else {
            (m + 8) % 12 // Shift 8 months forward for first half of AD month
        }
        // For example, AD month index 0, day 20: day ≥ 15 gives (0 + 9) % 12 = 9, Magh, with day
        // 20 − 14 = 6. Day 10 of the same month gives index 8, Poush, with day 26.
        val bsMonthName = bsMonths[bsMonthIndex]
        // Days from the 15th count up from 1 (15 → 1). Days 1 to 14 continue from 17 (1 → 17, 14 →
        // 30).
        val bsDay = if (d >= 15) d - 14 else d + 16

        return "$bsMonthName $bsDay, $bsYearVal BS"
    }

    /**
     * The CSV export also uses this, so the exported dates follow the useBikramSambat setting at
     * export time.
     */
    fun getFormattedDate(timestamp: Long): String {
        val ad = formatADDate(timestamp)
        return if (useBikramSambat.value) {
            val bs = formatBSDate(timestamp)
            "$ad ($bs)"
        } else {
            ad
        }
    }

    // 5. Recurring subscriptions management
    fun addSubscription(
        name: String,
        amount: Long,
        categoryId: String,
        cycle: String,
        nextBillingDate: Long
    ) {
        // Returns before launching when no household is loaded. The amount is stored as
        // amountPaisa, and no id is passed to Subscription here.
        val hh = household.value ?: return
        viewModelScope.launch {
            repository.insertSubscription(
                Subscription(
                    name = name,
                    amountPaisa = amount,
                    categoryId = categoryId,
                    cycle = cycle,
                    nextBillingDate = nextBillingDate,
                    householdId = hh.id
                )
            )
        }
    }

    // 6. CSV export and share
    fun exportDataToCsv(context: Context) {
        viewModelScope.launch {
            try {
                val hhId = household.value?.id ?: "household-primary"
                // All three lists are read once from the repository rather than from the
                // StateFlows, so the export does not depend on UI subscriptions.
                val txs = repository.getTransactions(hhId).firstOrNull() ?: emptyList()
                val cats = repository.getCategories(hhId).firstOrNull() ?: emptyList()
                val mems = repository.getMembers(hhId).firstOrNull() ?: emptyList()

                // Always the same file name in cacheDir, so each export overwrites the previous
                // one.
                val exportFile = File(context.cacheDir, "transactions_export.csv")
                val writer = FileWriter(exportFile)
                writer.append("Date,Amount(Paisa),Type,Category,Member,Note\n")
                for (tx in txs) {
                    val catName = cats.find { it.id == tx.categoryId }?.name ?: "Unknown"
                    val memName = mems.find { it.id == tx.createdById }?.name ?: "Unknown"
                    // The formatted date contains commas, which is why it is wrapped in quotes
                    // below.
                    val dateStr = getFormattedDate(tx.occurredAt)
                    // Only the note has its inner quotes doubled, so the note he said "hi" is
                    // written as "he said ""hi""". The other text fields are quoted as they are.
                    writer.append("\"$dateStr\",${tx.amount},\"${tx.type}\",\"$catName\",\"$memName\",\"${tx.note.replace("\"", "\"\"")}\"\n")
                }
                writer.flush()
                writer.close()

                // The authority must match the app's FileProvider declaration, whose path
                // configuration has to cover cacheDir, or getUriForFile throws and the catch below
                // shows a Toast.
                val uri = FileProvider.getUriForFile(
                    context,
                    context.packageName + ".provider",
                    exportFile
                )
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/csv"
                    putExtra(Intent.EXTRA_SUBJECT, "Transactions Export")
                    putExtra(Intent.EXTRA_STREAM, uri)
                    // The read grant lets the app the user picks open the content URI, since the
                    // file itself stays private to this app.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                context.startActivity(Intent.createChooser(intent, "Export Data"))
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure, from the repository reads to starting the chooser, shows its
                // message in a long Toast.
                Toast.makeText(context, "Export failed: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }
}
