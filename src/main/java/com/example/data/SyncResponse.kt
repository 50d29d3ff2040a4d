package com.example.data

/**
 * Data sets returned by a cloud sync, together with the time the sync completed.
 */
data class SyncResponse(
    val households: List<Household>? = null,
    val members: List<Member>? = null,
    val categories: List<Category>? = null,
    val transactions: List<Transaction>? = null,
    val budgets: List<Budget>? = null,
    val savingsGoals: List<SavingsGoal>? = null,
    val ledgerEntries: List<LedgerEntry>? = null,
    val ledgerSettlements: List<LedgerSettlement>? = null,
    val billReminders: List<BillReminder>? = null,
    val lastSyncedAt: String // Timestamp representing this sync completion
)
