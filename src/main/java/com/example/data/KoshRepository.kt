/*
 * Keeps a household's finance data in the local database and mirrors each change into
 * SyncManager's queue. Reads return DAO Flows that are scoped by household (or by ledger entry,
 * for settlements). Every insert, update, delete or toggle first writes through a DAO and then
 * queues an operation naming the entity type, id, action and a JSON payload. A text summary of one
 * month's data is built from the DAOs and sent to GeminiService, and the returned retrospective is
 * stored as an AIInsight through the same queued insert path. One shared instance is handed out by
 * the companion's getRepository.
 */
package com.example.data

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * The month key ("yyyy-MM") that budgets, retrospectives and period totals are kept under.
 */
fun periodOf(timestamp: Long = System.currentTimeMillis()): String =
    SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(Date(timestamp))

/**
 * The context is used only as the first argument to SyncManager.queueOperation. Instances made
 * through getRepository receive the application context.
 */
class KoshRepository(private val db: AppDatabase, private val context: Context) {

    // This Flow is created once, when the repository is constructed, and the same object is shared
    // by all collectors.
    val primaryHousehold: Flow<Household?> = db.householdDao().getPrimaryHouseholdFlow()

    fun getMembers(householdId: String): Flow<List<Member>> {
        return db.memberDao().getMembersFlow(householdId)
    }

    fun getCategories(householdId: String): Flow<List<Category>> {
        return db.categoryDao().getCategoriesFlow(householdId)
    }

    fun getTransactions(householdId: String): Flow<List<Transaction>> {
        return db.transactionDao().getTransactionsFlow(householdId)
    }

    fun getBudgets(householdId: String, period: String): Flow<List<Budget>> {
        return db.budgetDao().getBudgetsFlow(householdId, period)
    }

    fun getSavingsGoals(householdId: String): Flow<List<SavingsGoal>> {
        return db.savingsGoalDao().getSavingsGoalsFlow(householdId)
    }

    fun getAIInsights(householdId: String): Flow<List<AIInsight>> {
        return db.aiInsightDao().getAIInsightsFlow(householdId)
    }

    fun getSubscriptions(householdId: String): Flow<List<Subscription>> {
        return db.subscriptionDao().getSubscriptionsFlow(householdId)
    }

    fun getLedgerEntries(householdId: String): Flow<List<LedgerEntry>> {
        return db.ledgerEntryDao().getLedgerEntriesFlow(householdId)
    }

    fun getLedgerSettlements(entryId: String): Flow<List<LedgerSettlement>> {
        return db.ledgerSettlementDao().getSettlementsFlow(entryId)
    }

    fun getBillReminders(householdId: String): Flow<List<BillReminder>> {
        return db.billReminderDao().getBillRemindersFlow(householdId)
    }

    // The local insert runs before the queue call, so if the insert throws, nothing is queued.
    // CREATE payloads carry the whole entity serialized with its generated serializer.
    suspend fun insertSubscription(sub: Subscription) {
        db.subscriptionDao().insert(sub)
        SyncManager.queueOperation(context, "Subscription", sub.id, "CREATE", Json.encodeToString(Subscription.serializer(), sub))
    }

    suspend fun toggleSubscription(id: String) {
        db.subscriptionDao().toggleSubscription(id)
        val list = db.subscriptionDao().getSubscriptionsFlow("").firstOrNull()
        val sub = list?.find { it.id == id }
        // Unlike other updates, the payload carries no entity state, only the id and a toggle
        // action, for example {"id":"abc","action":"toggle"}.
        SyncManager.queueOperation(context, "Subscription", id, "UPDATE", """{"id":"$id","action":"toggle"}""")
    }

    // This is a one-shot suspend read, for callers that need the value now rather than a stream of
    // updates.
    suspend fun getPrimaryHouseholdDirect(): Household? {
        return db.householdDao().getPrimaryHousehold()
    }

    suspend fun insertMember(member: Member) {
        db.memberDao().insert(member)
        SyncManager.queueOperation(context, "Member", member.id, "CREATE", Json.encodeToString(Member.serializer(), member))
    }

    suspend fun deleteMember(member: Member) {
        db.memberDao().delete(member)
        // DELETE operations send an empty JSON object, so the entity type and id are all that
        // identify the removed row.
        SyncManager.queueOperation(context, "Member", member.id, "DELETE", "{}")
    }

    suspend fun insertTransaction(transaction: Transaction) {
        db.transactionDao().insert(transaction)
        SyncManager.queueOperation(context, "Transaction", transaction.id, "CREATE", Json.encodeToString(Transaction.serializer(), transaction))
    }

    suspend fun deleteTransaction(transaction: Transaction) {
        db.transactionDao().delete(transaction)
        SyncManager.queueOperation(context, "Transaction", transaction.id, "DELETE", "{}")
    }

    // This is for callers holding only an id. It queues the same DELETE as deleteTransaction.
    suspend fun deleteTransactionById(id: String) {
        db.transactionDao().deleteById(id)
        SyncManager.queueOperation(context, "Transaction", id, "DELETE", "{}")
    }

    suspend fun insertBudget(budget: Budget) {
        db.budgetDao().insert(budget)
        SyncManager.queueOperation(context, "Budget", budget.id, "CREATE", Json.encodeToString(Budget.serializer(), budget))
    }

    suspend fun insertSavingsGoal(goal: SavingsGoal) {
        db.savingsGoalDao().insert(goal)
        SyncManager.queueOperation(context, "SavingsGoal", goal.id, "CREATE", Json.encodeToString(SavingsGoal.serializer(), goal))
    }

    suspend fun insertCategory(category: Category) {
        db.categoryDao().insert(category)
        SyncManager.queueOperation(context, "Category", category.id, "CREATE", Json.encodeToString(Category.serializer(), category))
    }

    suspend fun deleteCategory(category: Category) {
        db.categoryDao().delete(category)
        SyncManager.queueOperation(context, "Category", category.id, "DELETE", "{}")
    }

    suspend fun insertAIInsight(insight: AIInsight) {
        db.aiInsightDao().insert(insight)
        SyncManager.queueOperation(context, "AIInsight", insight.id, "CREATE", Json.encodeToString(AIInsight.serializer(), insight))
    }

    suspend fun insertLedgerEntry(entry: LedgerEntry) {
        db.ledgerEntryDao().insert(entry)
        SyncManager.queueOperation(context, "LedgerEntry", entry.id, "CREATE", Json.encodeToString(LedgerEntry.serializer(), entry))
    }

    // UPDATE operations send the full serialized entity after the change, not a diff.
    suspend fun updateLedgerEntry(entry: LedgerEntry) {
        db.ledgerEntryDao().update(entry)
        SyncManager.queueOperation(context, "LedgerEntry", entry.id, "UPDATE", Json.encodeToString(LedgerEntry.serializer(), entry))
    }

    suspend fun deleteLedgerEntry(entry: LedgerEntry) {
        db.ledgerEntryDao().delete(entry)
        SyncManager.queueOperation(context, "LedgerEntry", entry.id, "DELETE", "{}")
    }

    suspend fun insertLedgerSettlement(settlement: LedgerSettlement) {
        db.ledgerSettlementDao().insert(settlement)
        SyncManager.queueOperation(context, "LedgerSettlement", settlement.id, "CREATE", Json.encodeToString(LedgerSettlement.serializer(), settlement))
    }

    suspend fun deleteLedgerSettlement(settlement: LedgerSettlement) {
        db.ledgerSettlementDao().delete(settlement)
        SyncManager.queueOperation(context, "LedgerSettlement", settlement.id, "DELETE", "{}")
    }

    suspend fun insertBillReminder(reminder: BillReminder) {
        db.billReminderDao().insert(reminder)
        SyncManager.queueOperation(context, "BillReminder", reminder.id, "CREATE", Json.encodeToString(BillReminder.serializer(), reminder))
    }

    suspend fun updateBillReminder(reminder: BillReminder) {
        db.billReminderDao().update(reminder)
        SyncManager.queueOperation(context, "BillReminder", reminder.id, "UPDATE", Json.encodeToString(BillReminder.serializer(), reminder))
    }

    suspend fun deleteBillReminder(reminder: BillReminder) {
        db.billReminderDao().delete(reminder)
        SyncManager.queueOperation(context, "BillReminder", reminder.id, "DELETE", "{}")
    }

    /**
     * Suspend helper to compute and compile a detailed text summarization of household month data
     */
    suspend fun generateHouseholdSummaryText(householdId: String, period: String): String {
        // Categories, transactions, budgets and goals come from one-shot DAO reads. Budgets are
        // already limited to the period, but transactions are not.
        val categories = db.categoryDao().getCategories(householdId)
        val transactions = db.transactionDao().getTransactions(householdId)
        val budgets = db.budgetDao().getBudgets(householdId, period)
        val goals = db.savingsGoalDao().getSavingsGoals(householdId)
        // Members have only a Flow accessor here, so the first emission is taken. A Flow that
        // completes without emitting yields an empty list.
        val members = db.memberDao().getMembersFlow(householdId).firstOrNull() ?: emptyList()

        val catMap = categories.associateBy { it.id }
        val memberMap = members.associateBy { it.id }

        // Totals and the breakdown cover only the transactions of the summarised period.
        val periodTransactions = transactions.filter { periodOf(it.occurredAt) == period }
        // Amounts are integer paisa, and the NPR figures below use integer division, so 12345
        // paisa prints as NPR 123.
        val totalIncome = periodTransactions.filter { it.type == "INCOME" }.sumOf { it.amount }
        val totalExpense = periodTransactions.filter { it.type == "EXPENSE" }.sumOf { it.amount }
        // Expense totals per categoryId. An expense whose category is not in the category list
        // still counts in totalExpense but gets no line in the breakdown.
        val expenseBreakdown = periodTransactions.filter { it.type == "EXPENSE" }
            .groupBy { it.categoryId }
            .mapValues { (_, list) -> list.sumOf { it.amount } }

        val sb = StringBuilder()
        sb.append("--- HOUSEHOLD FINANCIAL SUMMARY (Period: $period) ---\n")
        sb.append("Total Household Income: NPR ${totalIncome / 100} (${totalIncome} Paisa)\n")
        sb.append("Total Household Expenses: NPR ${totalExpense / 100} (${totalExpense} Paisa)\n")
        // The savings rate is integer percent of income: income 50000 with expense 30000 gives
        // 20000 * 100 / 50000 = 40. Zero income prints 0, and expenses above income give a
        // negative rate.
        sb.append("Net Savings: NPR ${(totalIncome - totalExpense) / 100} (Savings Rate: ${if (totalIncome > 0) ((totalIncome - totalExpense) * 100 / totalIncome) else 0}%)\n\n")

        sb.append("Members of Household:\n")
        members.forEach { m ->
            sb.append("- ${m.name} (Role: ${m.role})\n")
        }
        sb.append("\n")

        sb.append("Category Spend Breakdown vs Budgets:\n")
        categories.forEach { cat ->
            val spent = expenseBreakdown[cat.id] ?: 0L
            // If several budgets share a category, only the first one found is compared.
            val budget = budgets.find { it.categoryId == cat.id }
            val limit = budget?.limitAmount ?: 0L
            // The percentage can exceed 100. For example, spent 7500 against a limit of 5000 gives
            // 150.
            val pctUsed = if (limit > 0) (spent * 100 / limit) else 0L
            sb.append("- Category: ${cat.name} (${cat.icon})\n")
            sb.append("  Spent: NPR ${spent / 100} (${spent} Paisa)\n")
            if (limit > 0) {
                sb.append("  Budget Limit: NPR ${limit / 100} (${limit} Paisa) -> $pctUsed% spent\n")
            } else {
                sb.append("  Budget Limit: No budget set\n")
            }
        }
        sb.append("\n")

        sb.append("Active Savings Goals:\n")
        goals.forEach { g ->
            val pct = if (g.targetAmount > 0) (g.savedAmount * 100 / g.targetAmount) else 0L
            sb.append("- Goal: ${g.title} -> Target NPR ${g.targetAmount / 100}, Saved: NPR ${g.savedAmount / 100} (${pct}% progress)\n")
        }
        sb.append("\n")

        sb.append("Recent Transactions (Last 5):\n")
        // This section takes the first five items of the full transaction list in DAO order, not
        // only those of the summarised period.
        transactions.take(5).forEach { t ->
            val by = memberMap[t.createdById]?.name ?: "Unknown"
            val catName = catMap[t.categoryId]?.name ?: "Others"
            val shareStatus = if (t.isShared) "Shared" else "Personal (Private)"
            sb.append("- NPR ${t.amount / 100} spent on $catName for '${t.note}' by $by ($shareStatus, Source: ${t.source})\n")
        }

        return sb.toString()
    }

    suspend fun generateAndSaveRetrospective(householdId: String, period: String): AIInsight? {
        val summary = generateHouseholdSummaryText(householdId, period)
        val retro = GeminiService.generateMonthlyRetrospective(period, summary)
        if (retro != null) {
            // Builds a JSON array by hand. Wrapping categoryName in JsonPrimitive quotes and
            // escapes it, while suggestedLimit is inserted as is. Two suggestions give
            // [{"categoryName":"Food","suggestedLimit":500000}, {...}] with the default ", "
            // separator, and no suggestions give [].
            val suggestionsJson = retro.suggestions.joinToString(prefix = "[", postfix = "]") { s ->
                """{"categoryName":${JsonPrimitive(s.categoryName)},"suggestedLimit":${s.suggestedLimit}}"""
            }
            val insight = AIInsight(
                id = UUID.randomUUID().toString(),
                period = period,
                summary = retro.retrospectiveSummary,
                nextPlanJson = suggestionsJson,
                householdId = householdId,
                createdAt = System.currentTimeMillis()
            )
            // Saving through insertAIInsight means the new insight is also queued for sync as a
            // CREATE.
            insertAIInsight(insight)
            return insight
        }
        // When the service returns null, nothing is stored or queued.
        return null
    }

    companion object {
        /**
         * Volatile makes the unlocked read in getRepository see an instance published by another
         * thread.
         */
        @Volatile
        private var INSTANCE: KoshRepository? = null

        fun getRepository(context: Context): KoshRepository {
            return INSTANCE ?: synchronized(this) {
                // The second check inside the lock stops two threads that both saw null from each
                // building a repository. The return leaves getRepository directly, because
                // synchronized and let are inline.
                INSTANCE?.let { return it }
                // Using the application context keeps the long-lived singleton from holding on to
                // the caller's Activity or other short-lived context.
                val database = AppDatabase.getDatabase(context.applicationContext)
                val repository = KoshRepository(database, context.applicationContext)
                INSTANCE = repository
                repository
            }
        }
    }
}
