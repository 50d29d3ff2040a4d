/*
 * Reads and writes Budget rows in the `budgets` table through Room's connection API. Both insert
 * methods share one insert adapter, which binds the five columns in a fixed order. Each read
 * prepares a statement, binds its parameters, looks up column indexes by name and builds one
 * Budget per row. Suspend calls run through performSuspending, and writes run inside a
 * transaction. getBudgetsFlow instead wraps its query in createFlow, so the query runs again
 * whenever `budgets` changes. Each statement is closed in a finally block, so a failed bind or
 * read still releases it.
 */
package com.example.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class BudgetDao_Impl(
  __db: RoomDatabase,
) : BudgetDao {
  private val __db: RoomDatabase

  /**
   * Used by both insert and insertAll; bind positions 1–5 must match the column list in its SQL.
   */
  private val __insertAdapterOfBudget: EntityInsertAdapter<Budget>
  init {
    this.__db = __db
    this.__insertAdapterOfBudget = object : EntityInsertAdapter<Budget>() {
      // With OR REPLACE, a row that breaks a uniqueness constraint replaces the existing row
      // instead of making the insert fail.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `budgets` (`id`,`limitAmount`,`period`,`categoryId`,`householdId`) VALUES (?,?,?,?,?)"

      // SQLite bind positions start at 1, so position 1 is `id` and position 5 is `householdId`.
      protected override fun bind(statement: SQLiteStatement, entity: Budget) {
        statement.bindText(1, entity.id)
        statement.bindLong(2, entity.limitAmount)
        statement.bindText(3, entity.period)
        statement.bindText(4, entity.categoryId)
        statement.bindText(5, entity.householdId)
      }
    }
  }

  /**
   * The flags are read-only false and in-transaction true, so the single write commits or rolls
   * back as a unit.
   */
  public override suspend fun insert(budget: Budget): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfBudget.insert(_connection, budget)
  }

  /**
   * The whole list goes in one transaction, so a failure part way rolls back every row from this
   * call; an empty list inserts nothing.
   */
  public override suspend fun insertAll(budgets: List<Budget>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfBudget.insert(_connection, budgets)
  }

  /**
   * Nothing runs until the Flow is collected; it then emits the matching rows once, and again
   * after each change to `budgets`.
   */
  public override fun getBudgetsFlow(
    householdId: String,
    period: String,
  ): Flow<List<Budget>> {
    val _sql: String = "SELECT * FROM budgets WHERE householdId = ? AND period = ?"
    // The array names the tables whose invalidation re-runs the block; the query does not run in a
    // transaction.
    return createFlow(__db, false, arrayOf("budgets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, householdId)
        _argIndex = 2
        _stmt.bindText(_argIndex, period)
        // Indexes are looked up by name, so column order in `SELECT *` does not matter; a missing
        // column throws instead of reading the wrong data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLimitAmount: Int = getColumnIndexOrThrow(_stmt, "limitAmount")
        val _columnIndexOfPeriod: Int = getColumnIndexOrThrow(_stmt, "period")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfHouseholdId: Int = getColumnIndexOrThrow(_stmt, "householdId")
        val _result: MutableList<Budget> = mutableListOf()
        // step() returns false once rows run out, so no matches gives an empty list, not null.
        while (_stmt.step()) {
          val _item: Budget
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpLimitAmount: Long
          // limitAmount is read as an integer Long, the same type insert binds with bindLong.
          _tmpLimitAmount = _stmt.getLong(_columnIndexOfLimitAmount)
          val _tmpPeriod: String
          _tmpPeriod = _stmt.getText(_columnIndexOfPeriod)
          val _tmpCategoryId: String
          _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
          val _tmpHouseholdId: String
          _tmpHouseholdId = _stmt.getText(_columnIndexOfHouseholdId)
          _item = Budget(_tmpId,_tmpLimitAmount,_tmpPeriod,_tmpCategoryId,_tmpHouseholdId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Despite its name this is a suspend call; it reads the whole table unfiltered, read-only and
   * outside a transaction.
   */
  public override suspend fun getAllBudgetsSync(): List<Budget> {
    val _sql: String = "SELECT * FROM budgets"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLimitAmount: Int = getColumnIndexOrThrow(_stmt, "limitAmount")
        val _columnIndexOfPeriod: Int = getColumnIndexOrThrow(_stmt, "period")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfHouseholdId: Int = getColumnIndexOrThrow(_stmt, "householdId")
        val _result: MutableList<Budget> = mutableListOf()
        while (_stmt.step()) {
          val _item: Budget
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpLimitAmount: Long
          _tmpLimitAmount = _stmt.getLong(_columnIndexOfLimitAmount)
          val _tmpPeriod: String
          _tmpPeriod = _stmt.getText(_columnIndexOfPeriod)
          val _tmpCategoryId: String
          _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
          val _tmpHouseholdId: String
          _tmpHouseholdId = _stmt.getText(_columnIndexOfHouseholdId)
          _item = Budget(_tmpId,_tmpLimitAmount,_tmpPeriod,_tmpCategoryId,_tmpHouseholdId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A one-shot form of the getBudgetsFlow query: the same SQL and binding order, returned once
   * instead of observed.
   */
  public override suspend fun getBudgets(householdId: String, period: String): List<Budget> {
    val _sql: String = "SELECT * FROM budgets WHERE householdId = ? AND period = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, householdId)
        _argIndex = 2
        _stmt.bindText(_argIndex, period)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLimitAmount: Int = getColumnIndexOrThrow(_stmt, "limitAmount")
        val _columnIndexOfPeriod: Int = getColumnIndexOrThrow(_stmt, "period")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfHouseholdId: Int = getColumnIndexOrThrow(_stmt, "householdId")
        val _result: MutableList<Budget> = mutableListOf()
        while (_stmt.step()) {
          val _item: Budget
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpLimitAmount: Long
          _tmpLimitAmount = _stmt.getLong(_columnIndexOfLimitAmount)
          val _tmpPeriod: String
          _tmpPeriod = _stmt.getText(_columnIndexOfPeriod)
          val _tmpCategoryId: String
          _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
          val _tmpHouseholdId: String
          _tmpHouseholdId = _stmt.getText(_columnIndexOfHouseholdId)
          _item = Budget(_tmpId,_tmpLimitAmount,_tmpPeriod,_tmpCategoryId,_tmpHouseholdId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * An id that matches no row deletes nothing and raises no error; the step() result is discarded,
   * so callers get no row count.
   */
  public override suspend fun deleteById(id: String): Unit {
    val _sql: String = "DELETE FROM budgets WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column maps straight to text or long, so no type
     * converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
