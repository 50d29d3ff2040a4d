/*
 * Implements SubscriptionDao on a RoomDatabase by binding Subscription fields to SQL statement
 * parameters and reading result rows back column by column. Insert, update and toggle each run
 * through performSuspending on a write transaction. getSubscriptionsFlow wraps its query in
 * createFlow so that it runs again whenever the subscriptions table changes. The two entity
 * adapters are built once in init and bind columns one to eight in the same order. The update
 * adapter adds a ninth parameter for its WHERE clause, and booleans are stored as 1 or 0.
 */
package com.example.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName",
    "REDUNDANT_PROJECTION", "RedundantVisibilityModifier")
public class SubscriptionDao_Impl(
  __db: RoomDatabase,
) : SubscriptionDao {
  private val __db: RoomDatabase

  /**
   * Reused for every insert; it holds the INSERT OR REPLACE text and the binder for it.
   */
  private val __insertAdapterOfSubscription: EntityInsertAdapter<Subscription>

  private val __updateAdapterOfSubscription: EntityDeleteOrUpdateAdapter<Subscription>
  init {
    this.__db = __db
    // Bind positions must match the column order in the statement text; swapping two binds would
    // store fields in the wrong columns without any error.
    this.__insertAdapterOfSubscription = object : EntityInsertAdapter<Subscription>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `subscriptions` (`id`,`name`,`amountPaisa`,`categoryId`,`cycle`,`nextBillingDate`,`isActive`,`householdId`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Subscription) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindLong(3, entity.amountPaisa)
        statement.bindText(4, entity.categoryId)
        statement.bindText(5, entity.cycle)
        statement.bindLong(6, entity.nextBillingDate)
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the read path treats
        // any non-zero value as true.
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        statement.bindText(8, entity.householdId)
      }
    }
    this.__updateAdapterOfSubscription = object : EntityDeleteOrUpdateAdapter<Subscription>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `subscriptions` SET `id` = ?,`name` = ?,`amountPaisa` = ?,`categoryId` = ?,`cycle` = ?,`nextBillingDate` = ?,`isActive` = ?,`householdId` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Subscription) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindLong(3, entity.amountPaisa)
        statement.bindText(4, entity.categoryId)
        statement.bindText(5, entity.cycle)
        statement.bindLong(6, entity.nextBillingDate)
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        statement.bindText(8, entity.householdId)
        // This binds the WHERE id, so the row is matched on the entity's own id; if no row has
        // that id, nothing is written.
        statement.bindText(9, entity.id)
      }
    }
  }

  /**
   * The false and true arguments ask for a writable connection inside a transaction. OR REPLACE
   * means an existing row with the same id is replaced as a whole, not merged.
   */
  public override suspend fun insert(subscription: Subscription): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfSubscription.insert(_connection, subscription)
  }

  public override suspend fun update(subscription: Subscription): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfSubscription.handle(_connection, subscription)
  }

  /**
   * Emits the full list for the household, or an empty list if nothing matches. It emits again
   * after any write to the subscriptions table, including writes for other households.
   */
  public override fun getSubscriptionsFlow(householdId: String): Flow<List<Subscription>> {
    val _sql: String = "SELECT * FROM subscriptions WHERE householdId = ?"
    return createFlow(__db, false, arrayOf("subscriptions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, householdId)
        // Column positions are looked up by name once per run, before any row is stepped; a
        // missing column throws rather than reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAmountPaisa: Int = getColumnIndexOrThrow(_stmt, "amountPaisa")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfCycle: Int = getColumnIndexOrThrow(_stmt, "cycle")
        val _columnIndexOfNextBillingDate: Int = getColumnIndexOrThrow(_stmt, "nextBillingDate")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfHouseholdId: Int = getColumnIndexOrThrow(_stmt, "householdId")
        val _result: MutableList<Subscription> = mutableListOf()
        // Each step() moves to the next row and returns false after the last one, so the list
        // keeps whatever order SQLite returns; this query sets no order.
        while (_stmt.step()) {
          val _item: Subscription
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAmountPaisa: Long
          _tmpAmountPaisa = _stmt.getLong(_columnIndexOfAmountPaisa)
          val _tmpCategoryId: String
          _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
          val _tmpCycle: String
          _tmpCycle = _stmt.getText(_columnIndexOfCycle)
          val _tmpNextBillingDate: Long
          _tmpNextBillingDate = _stmt.getLong(_columnIndexOfNextBillingDate)
          val _tmpIsActive: Boolean
          val _tmp: Int
          // For example, a stored 0 gives false and a stored 1 gives true.
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          val _tmpHouseholdId: String
          _tmpHouseholdId = _stmt.getText(_columnIndexOfHouseholdId)
          _item =
              Subscription(_tmpId,_tmpName,_tmpAmountPaisa,_tmpCategoryId,_tmpCycle,_tmpNextBillingDate,_tmpIsActive,_tmpHouseholdId)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when binding or reading throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun toggleSubscription(id: String) {
    // Toggling twice restores the original value; an unknown id changes no rows.
    val _sql: String = "UPDATE subscriptions SET isActive = NOT isActive WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // One step runs the UPDATE; it returns no rows, so its result is ignored.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed, because every field maps directly to a TEXT or INTEGER
     * column.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
