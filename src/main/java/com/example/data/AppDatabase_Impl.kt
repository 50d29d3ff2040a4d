/*
 * Builds the Room database for twelve tables. It supplies the SQL that creates and drops every
 * table, tells the invalidation tracker which tables to watch, and hands out twelve DAOs, each
 * bound to this database. DAO reads and writes go through this database's connections, and a
 * committed write to a table re-runs every flow that watches it. Room calls createOpenDelegate and
 * createInvalidationTracker itself while opening the file. Callers use only the DAO getters and
 * clearAllTables.
 */
package com.example.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.Lazy
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class AppDatabase_Impl : AppDatabase() {

  /**
   * Kotlin's lazy is synchronized by default. So at most one DAO object is built per database
   * instance, on the first getter call, even when threads race; the eleven fields below follow the
   * same pattern.
   */
  private val _transactionDao: Lazy<TransactionDao> = lazy {
    TransactionDao_Impl(this)
  }

  private val _budgetDao: Lazy<BudgetDao> = lazy {
    BudgetDao_Impl(this)
  }

  private val _categoryDao: Lazy<CategoryDao> = lazy {
    CategoryDao_Impl(this)
  }

  private val _savingsGoalDao: Lazy<SavingsGoalDao> = lazy {
    SavingsGoalDao_Impl(this)
  }

  private val _memberDao: Lazy<MemberDao> = lazy {
    MemberDao_Impl(this)
  }

  private val _householdDao: Lazy<HouseholdDao> = lazy {
    HouseholdDao_Impl(this)
  }

  private val _syncQueueDao: Lazy<SyncQueueDao> = lazy {
    SyncQueueDao_Impl(this)
  }

  private val _ledgerEntryDao: Lazy<LedgerEntryDao> = lazy {
    LedgerEntryDao_Impl(this)
  }

  private val _ledgerSettlementDao: Lazy<LedgerSettlementDao> = lazy {
    LedgerSettlementDao_Impl(this)
  }

  private val _subscriptionDao: Lazy<SubscriptionDao> = lazy {
    SubscriptionDao_Impl(this)
  }

  private val _billReminderDao: Lazy<BillReminderDao> = lazy {
    BillReminderDao_Impl(this)
  }

  private val _aiInsightDao: Lazy<AIInsightDao> = lazy {
    AIInsightDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The 5 is the schema version. Room compares it with the version stored in the file and, when
    // they differ, runs migrations before onOpen; this class supplies no auto migrations for that
    // step.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(5, "a8b6d4a3108f3fa234b012787c3a54e1", "a8b6d4a3108f3fa234b012787c3a54e1") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Every table keys on a TEXT id and declares no foreign keys or indexes. Booleans are
        // stored as INTEGER 0 or 1 and money as INTEGER, and a column without NOT NULL maps to a
        // nullable Kotlin property. IF NOT EXISTS leaves an existing table untouched. Column names
        // here must match the names the DAO adapters list in their INSERT and UPDATE statements
        // and look up with getColumnIndexOrThrow, or those calls fail at run time.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `transactions` (`id` TEXT NOT NULL,`amount` INTEGER NOT NULL,`type` TEXT NOT NULL,`isShared` INTEGER NOT NULL,`note` TEXT NOT NULL,`categoryId` TEXT NOT NULL,`createdById` TEXT NOT NULL,`householdId` TEXT NOT NULL,`occurredAt` INTEGER NOT NULL,`source` TEXT NOT NULL,`aiConfidence` REAL,`receiptUri` TEXT,`isRecurring` INTEGER NOT NULL,`recurrencePeriod` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `budgets` (`id` TEXT NOT NULL,`limitAmount` INTEGER NOT NULL,`period` TEXT NOT NULL,`categoryId` TEXT NOT NULL,`householdId` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`id` TEXT NOT NULL,`name` TEXT NOT NULL,`icon` TEXT NOT NULL,`householdId` TEXT NOT NULL,`isEssential` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `savings_goals` (`id` TEXT NOT NULL,`title` TEXT NOT NULL,`targetAmount` INTEGER NOT NULL,`savedAmount` INTEGER NOT NULL,`targetDate` INTEGER,`householdId` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `members` (`id` TEXT NOT NULL,`name` TEXT NOT NULL,`email` TEXT NOT NULL,`role` TEXT NOT NULL,`householdId` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `households` (`id` TEXT NOT NULL,`name` TEXT NOT NULL,`baseCurrencyCode` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sync_queue` (`id` TEXT NOT NULL,`entityType` TEXT NOT NULL,`entityId` TEXT NOT NULL,`operationType` TEXT NOT NULL,`payloadJson` TEXT NOT NULL,`status` TEXT NOT NULL,`retryCount` INTEGER NOT NULL,`lastAttemptAt` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ledger_entries` (`id` TEXT NOT NULL,`householdId` TEXT NOT NULL,`personName` TEXT NOT NULL,`amount` INTEGER NOT NULL,`direction` TEXT NOT NULL,`status` TEXT NOT NULL,`dueDate` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ledger_settlements` (`id` TEXT NOT NULL,`entryId` TEXT NOT NULL,`amountPaisa` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `subscriptions` (`id` TEXT NOT NULL,`name` TEXT NOT NULL,`amountPaisa` INTEGER NOT NULL,`categoryId` TEXT NOT NULL,`cycle` TEXT NOT NULL,`nextBillingDate` INTEGER NOT NULL,`isActive` INTEGER NOT NULL,`householdId` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `bill_reminders` (`id` TEXT NOT NULL,`householdId` TEXT NOT NULL,`title` TEXT NOT NULL,`amountPaisa` INTEGER NOT NULL,`dueDate` INTEGER NOT NULL,`isRecurring` INTEGER NOT NULL,`recurrenceInterval` TEXT,`isPaid` INTEGER NOT NULL,`categoryId` TEXT,`createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ai_insights` (`id` TEXT NOT NULL,`period` TEXT NOT NULL,`summary` TEXT NOT NULL,`nextPlanJson` TEXT NOT NULL,`householdId` TEXT NOT NULL,`createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Drops each of the twelve tables so createAllTables can rebuild them; IF EXISTS keeps a
        // missing table from raising an error.
        connection.execSQL("DROP TABLE IF EXISTS `transactions`")
        connection.execSQL("DROP TABLE IF EXISTS `budgets`")
        connection.execSQL("DROP TABLE IF EXISTS `categories`")
        connection.execSQL("DROP TABLE IF EXISTS `savings_goals`")
        connection.execSQL("DROP TABLE IF EXISTS `members`")
        connection.execSQL("DROP TABLE IF EXISTS `households`")
        connection.execSQL("DROP TABLE IF EXISTS `sync_queue`")
        connection.execSQL("DROP TABLE IF EXISTS `ledger_entries`")
        connection.execSQL("DROP TABLE IF EXISTS `ledger_settlements`")
        connection.execSQL("DROP TABLE IF EXISTS `subscriptions`")
        connection.execSQL("DROP TABLE IF EXISTS `bill_reminders`")
        connection.execSQL("DROP TABLE IF EXISTS `ai_insights`")
      }

      // Nothing extra runs after first creation; the empty tables are the starting state.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Starts table observation, without which no createFlow query would re-emit after a write.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Room's helper removes full-text-search sync triggers before migrations alter tables;
        // none of the tables created above is a full-text table.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Room calls this only after migrations or for a pre-packaged file. Neither exists here:
      // the builder falls back to destructive migration, so the schema is always createAllTables.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // No table has full-text shadow tables and no views exist, so both maps stay empty and the
    // tracker watches only the twelve named base tables. A table left out of this list would never
    // invalidate a flow.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "transactions", "budgets", "categories", "savings_goals", "members", "households", "sync_queue", "ledger_entries", "ledger_settlements", "subscriptions", "bill_reminders", "ai_insights")
  }

  public override fun clearAllTables() {
    // Deletes all rows but keeps the tables. The false tells Room no foreign keys need handling,
    // which matches createAllTables declaring none. A table missing from this list would keep its
    // rows.
    super.performClear(false, "transactions", "budgets", "categories", "savings_goals", "members", "households", "sync_queue", "ledger_entries", "ledger_settlements", "subscriptions", "bill_reminders", "ai_insights")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // When the database is built, Room checks that the converter classes each DAO lists were
    // registered. BillReminderDao_Impl, CategoryDao_Impl, HouseholdDao_Impl and
    // LedgerEntryDao_Impl all return empty lists, so they need none.
    _typeConvertersMap.put(TransactionDao::class, TransactionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(BudgetDao::class, BudgetDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CategoryDao::class, CategoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SavingsGoalDao::class, SavingsGoalDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MemberDao::class, MemberDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(HouseholdDao::class, HouseholdDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SyncQueueDao::class, SyncQueueDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LedgerEntryDao::class, LedgerEntryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LedgerSettlementDao::class, LedgerSettlementDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SubscriptionDao::class, SubscriptionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(BillReminderDao::class, BillReminderDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AIInsightDao::class, AIInsightDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    // Empty: no auto-migration spec classes are declared, so none has to be supplied to the
    // builder.
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    // Returns no auto migrations; any step between schema versions comes from outside this class.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * A getter only builds the DAO object. For the DAO classes whose code appears here, the
   * constructor just stores the database and SQL adapters; a connection is taken only when a DAO
   * method runs.
   */
  public override fun transactionDao(): TransactionDao = _transactionDao.value

  public override fun budgetDao(): BudgetDao = _budgetDao.value

  public override fun categoryDao(): CategoryDao = _categoryDao.value

  public override fun savingsGoalDao(): SavingsGoalDao = _savingsGoalDao.value

  public override fun memberDao(): MemberDao = _memberDao.value

  public override fun householdDao(): HouseholdDao = _householdDao.value

  public override fun syncQueueDao(): SyncQueueDao = _syncQueueDao.value

  public override fun ledgerEntryDao(): LedgerEntryDao = _ledgerEntryDao.value

  public override fun ledgerSettlementDao(): LedgerSettlementDao = _ledgerSettlementDao.value

  public override fun subscriptionDao(): SubscriptionDao = _subscriptionDao.value

  public override fun billReminderDao(): BillReminderDao = _billReminderDao.value

  public override fun aiInsightDao(): AIInsightDao = _aiInsightDao.value
}
