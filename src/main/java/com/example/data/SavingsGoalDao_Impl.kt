/*
 * Implements SavingsGoalDao for the savings_goals table with one insert adapter and two readers
 * that share the same SQL and row mapping. insert binds all six columns into INSERT OR REPLACE, so
 * saving a goal with an existing id replaces it. getSavingsGoalsFlow wraps the query in createFlow
 * so it runs again on table changes. getSavingsGoals runs it once as a read-only call and returns
 * a snapshot list.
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
public class SavingsGoalDao_Impl(
  __db: RoomDatabase,
) : SavingsGoalDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by insert, so the SQL text and the binding order live in one
   * place.
   */
  private val __insertAdapterOfSavingsGoal: EntityInsertAdapter<SavingsGoal>
  init {
    this.__db = __db
    this.__insertAdapterOfSavingsGoal = object : EntityInsertAdapter<SavingsGoal>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `savings_goals` (`id`,`title`,`targetAmount`,`savedAmount`,`targetDate`,`householdId`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SavingsGoal) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindLong(3, entity.targetAmount)
        statement.bindLong(4, entity.savedAmount)
        // A goal with no deadline has a null targetDate, which is written as SQL NULL rather than
        // as a number.
        val _tmpTargetDate: Long? = entity.targetDate
        if (_tmpTargetDate == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpTargetDate)
        }
        statement.bindText(6, entity.householdId)
      }
    }
  }

  public override suspend fun insert(goal: SavingsGoal): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSavingsGoal.insert(_connection, goal)
  }

  public override fun getSavingsGoalsFlow(householdId: String): Flow<List<SavingsGoal>> {
    val _sql: String = "SELECT * FROM savings_goals WHERE householdId = ?"
    // Any write to savings_goals runs the query again, even a write for another household.
    return createFlow(__db, false, arrayOf("savings_goals")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // householdId fills the single placeholder; a household with no goals yields an empty
        // list, not null.
        _stmt.bindText(_argIndex, householdId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfTargetAmount: Int = getColumnIndexOrThrow(_stmt, "targetAmount")
        val _columnIndexOfSavedAmount: Int = getColumnIndexOrThrow(_stmt, "savedAmount")
        val _columnIndexOfTargetDate: Int = getColumnIndexOrThrow(_stmt, "targetDate")
        val _columnIndexOfHouseholdId: Int = getColumnIndexOrThrow(_stmt, "householdId")
        val _result: MutableList<SavingsGoal> = mutableListOf()
        while (_stmt.step()) {
          val _item: SavingsGoal
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpTargetAmount: Long
          _tmpTargetAmount = _stmt.getLong(_columnIndexOfTargetAmount)
          val _tmpSavedAmount: Long
          _tmpSavedAmount = _stmt.getLong(_columnIndexOfSavedAmount)
          val _tmpTargetDate: Long?
          if (_stmt.isNull(_columnIndexOfTargetDate)) {
            _tmpTargetDate = null
          } else {
            _tmpTargetDate = _stmt.getLong(_columnIndexOfTargetDate)
          }
          val _tmpHouseholdId: String
          _tmpHouseholdId = _stmt.getText(_columnIndexOfHouseholdId)
          // Arguments follow the constructor order: id, title, targetAmount, savedAmount,
          // targetDate, householdId. Swapping the two amounts would still compile, since both are
          // Long.
          _item = SavingsGoal(_tmpId,_tmpTitle,_tmpTargetAmount,_tmpSavedAmount,_tmpTargetDate,_tmpHouseholdId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getSavingsGoals(householdId: String): List<SavingsGoal> {
    val _sql: String = "SELECT * FROM savings_goals WHERE householdId = ?"
    // Read-only and outside a transaction, so the list shows the table at the moment of the call
    // and does not update afterwards.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, householdId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfTargetAmount: Int = getColumnIndexOrThrow(_stmt, "targetAmount")
        val _columnIndexOfSavedAmount: Int = getColumnIndexOrThrow(_stmt, "savedAmount")
        val _columnIndexOfTargetDate: Int = getColumnIndexOrThrow(_stmt, "targetDate")
        val _columnIndexOfHouseholdId: Int = getColumnIndexOrThrow(_stmt, "householdId")
        val _result: MutableList<SavingsGoal> = mutableListOf()
        while (_stmt.step()) {
          val _item: SavingsGoal
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpTargetAmount: Long
          _tmpTargetAmount = _stmt.getLong(_columnIndexOfTargetAmount)
          val _tmpSavedAmount: Long
          _tmpSavedAmount = _stmt.getLong(_columnIndexOfSavedAmount)
          val _tmpTargetDate: Long?
          if (_stmt.isNull(_columnIndexOfTargetDate)) {
            _tmpTargetDate = null
          } else {
            _tmpTargetDate = _stmt.getLong(_columnIndexOfTargetDate)
          }
          val _tmpHouseholdId: String
          _tmpHouseholdId = _stmt.getText(_columnIndexOfHouseholdId)
          _item = SavingsGoal(_tmpId,_tmpTitle,_tmpTargetAmount,_tmpSavedAmount,_tmpTargetDate,_tmpHouseholdId)
          _result.add(_item)
        }
        _result
      } finally {
        // Closed in finally so the statement is released even if mapping a row throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list, so this DAO depends on no type converter classes.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
