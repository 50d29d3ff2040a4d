/*
 * Defines the Room database that holds twelve entity tables, exposes one DAO per table, and keeps
 * a single process-wide instance behind getDatabase. The first caller builds the database from the
 * application context, and every later caller on any thread gets that same object. When Room
 * creates the database file for the first time, a callback fills it with a starter household, its
 * members, categories, sample transactions, savings goals and budgets for the current period.
 * Schema changes fall back to a destructive rebuild, so a version bump without a migration wipes
 * the stored rows.
 */
package com.example.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// ======================== ROOM DATABASE ========================

@Database(
    entities = [
        Transaction::class,
        Budget::class,
        Category::class,
        SavingsGoal::class,
        Member::class,
        Household::class,
        SyncQueueItem::class,
        LedgerEntry::class,
        LedgerSettlement::class,
        Subscription::class,
        BillReminder::class,
        AIInsight::class
    ],
    version = 5,
    exportSchema = false
)
/**
 * Version 5 must be raised whenever an entity changes shape; no migrations are registered and the
 * schema is not exported, so the destructive fallback in the builder is what handles an upgrade.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun transactionDao(): TransactionDao
    abstract fun budgetDao(): BudgetDao
    abstract fun categoryDao(): CategoryDao
    abstract fun savingsGoalDao(): SavingsGoalDao
    abstract fun memberDao(): MemberDao
    abstract fun householdDao(): HouseholdDao
    abstract fun syncQueueDao(): SyncQueueDao
    abstract fun ledgerEntryDao(): LedgerEntryDao
    abstract fun ledgerSettlementDao(): LedgerSettlementDao
    abstract fun subscriptionDao(): SubscriptionDao
    abstract fun billReminderDao(): BillReminderDao
    abstract fun aiInsightDao(): AIInsightDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Double-checked locking: the outer null check skips the lock once the instance is built,
         * and the check inside the lock stops two threads that both saw null from building two
         * databases. The inner return leaves getDatabase itself, because let and synchronized are
         * inline.
         */
        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // Another thread may have built the instance while this one waited for the lock.
                INSTANCE?.let { return it }
                // The application context is passed so that the singleton, which lives for the
                // whole process, holds no Activity or Service; the name string is the on-disk file
                // name.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "hamro_kosh_database"
                )
                    .fallbackToDestructiveMigration()
                    .addCallback(DatabaseCallback(context.applicationContext))
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }

    /**
     * Receives the application context from getDatabase, so the callback also holds no
     * shorter-lived context.
     */
    private class DatabaseCallback(private val context: Context) : RoomDatabase.Callback() {
        /**
         * Room calls this only when the database file is first created, not on later opens, so the
         * starter rows are not inserted again on each app start.
         */
        override fun onCreate(db: SupportSQLiteDatabase) {
            super.onCreate(db)
            // The seeding runs on the IO dispatcher and onCreate returns without waiting, so the
            // first reads may find empty tables until these inserts finish.
            val scope = CoroutineScope(Dispatchers.IO)
            scope.launch {
                // Fetches the singleton to reach the typed DAOs, because db here is only the raw
                // SQLite handle.
                val database = getDatabase(context)
                
                // Seed default household
                val householdId = "household-primary"
                // The household goes in first, and its id is reused by every member, category,
                // transaction, goal and budget below.
                val hh = Household(id = householdId, name = "Hamro Parivar Fund", baseCurrencyCode = "NPR")
                database.householdDao().insert(hh)
                
                // Seed default family members
                val members = listOf(
                    Member(id = "member-laxmi", name = "Laxmi (Aama - Admin)", email = "aama@household.example", role = "ADMIN", householdId = householdId),
                    Member(id = "member-ramesh", name = "Ramesh (Buwa - Member)", email = "buwa@household.example", role = "MEMBER", householdId = householdId),
                    Member(id = "member-sita", name = "Sita (Chhori - Member)", email = "chhori@household.example", role = "MEMBER", householdId = householdId)
                )
                // These member ids are the ones the sample transactions refer to.
                database.memberDao().insertAll(members)
                
                // Seed default categories with iconic local spending icons
                val defaultCategories = listOf(
                    Category("cat-food", "Food & Grocery", "🍔", householdId, true),
                    Category("cat-transport", "Transport", "🚌", householdId, true),
                    Category("cat-rent", "Rent & Housing", "🏠", householdId, true),
                    Category("cat-utilities", "Utilities (WiFi/Water/Electricity)", "⚡", householdId, true),
                    Category("cat-education", "Education & Fees", "📚", householdId, true),
                    Category("cat-health", "Health & Medicines", "💊", householdId, true),
                    Category("cat-festivals", "Festivals & Pujas (Dashain/Tihar)", "🪔", householdId, true),
                    Category("cat-subscriptions", "Subscriptions & Entertainment", "📱", householdId, true),
                    Category("cat-others", "Others", "🛍️", householdId, true)
                )
                // Category ids must match the category strings that the transactions and budgets
                // below use, such as cat-food.
                database.categoryDao().insertAll(defaultCategories)
                
                // Seed some default transactions
                val now = System.currentTimeMillis()
                // 24 × 60 × 60 × 1000 = 86,400,000 ms. The L makes the result a Long, so a product
                // such as 180 * oneDay (15,552,000,000) does not overflow Int.
                val oneDay = 24 * 60 * 60 * 1000L
                
                // Timestamps are offsets back from creation time. For example, now - 15 * oneDay
                // is 15 days before the database was made, so the samples always fall in the
                // recent past relative to the first launch.
                val transactions = listOf(
                    Transaction("tx-1", 7500000, "INCOME", true, "Ramesh Monthly Salary", "cat-others", "member-ramesh", householdId, now - 15 * oneDay, "manual"),
                    Transaction("tx-2", 2200000, "EXPENSE", true, "House Rent", "cat-rent", "member-laxmi", householdId, now - 14 * oneDay, "manual"),
                    Transaction("tx-3", 850000, "EXPENSE", true, "Monthly Rice, Lentils & Vegetables", "cat-food", "member-laxmi", householdId, now - 10 * oneDay, "manual"),
                    Transaction("tx-4", 350000, "EXPENSE", true, "Sita College Book purchase", "cat-education", "member-sita", householdId, now - 5 * oneDay, "manual"),
                    Transaction("tx-5", 120000, "EXPENSE", true, "Subisu WiFi Bill", "cat-utilities", "member-laxmi", householdId, now - 4 * oneDay, "manual"),
                    Transaction("tx-6", 45000, "EXPENSE", false, "Samosa & Chiya with friends (Personal)", "cat-food", "member-ramesh", householdId, now - 2 * oneDay, "ai_text")
                )
                for (tx in transactions) {
                    database.transactionDao().insert(tx)
                }
                
                // Seed savings goals
                val goals = listOf(
                    SavingsGoal("goal-dashain", "Dashain Festival Fund 🪔", 5000000, 2500000, now + 90 * oneDay, householdId),
                    SavingsGoal("goal-emergency", "Emergency Savings 🛡️", 10000000, 6000000, now + 180 * oneDay, householdId)
                )
                // The timestamps passed for these goals lie 90 and 180 days after creation.
                for (g in goals) {
                    database.savingsGoalDao().insert(g)
                }
                
                // Seed monthly budget categories
                val currentPeriod = periodOf()
                val budgets = listOf(
                    Budget("b-food", 2500000, currentPeriod, "cat-food", householdId),
                    Budget("b-utilities", 500000, currentPeriod, "cat-utilities", householdId),
                    Budget("b-transport", 400000, currentPeriod, "cat-transport", householdId)
                )
                // Budgets are seeded for only three of the nine categories.
                database.budgetDao().insertAll(budgets)
            }
        }
    }
}
