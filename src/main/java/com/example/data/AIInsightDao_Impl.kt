/*
 * Implements AIInsightDao against a RoomDatabase using prepared SQLite statements. The constructor
 * builds a single insert adapter, and insert runs it in a write transaction. Both reads prepare a
 * SELECT, resolve column positions by name, step through every row to build AIInsight objects, and
 * close the statement in a finally block. The household query is wrapped in a Flow that runs again
 * whenever the ai_insights table changes.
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

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "REDUNDANT_PROJECTION", "REMOVE_REDUNDANT_CALL_TO_STATIC_FUNCTION_WARNING")
public class AIInsightDao_Impl(
  __db: RoomDatabase,
) : AIInsightDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every call to insert.
   */
  private val __insertAdapterOfAIInsight: EntityInsertAdapter<AIInsight>
  init {
    this.__db = __db
    this.__insertAdapterOfAIInsight = object : EntityInsertAdapter<AIInsight>() {
      // INSERT OR REPLACE means that writing an insight whose id already exists overwrites that
      // row instead of failing with a constraint error.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `ai_insights` (`id`,`period`,`summary`,`nextPlanJson`,`householdId`,`createdAt`) VALUES (?,?,?,?,?,?)"

      // Placeholders are 1-based and follow the column list above. For example, position 6 is
      // createdAt, which is bound as a long, while the other five are text.
      protected override fun bind(statement: SQLiteStatement, entity: AIInsight) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.period)
        statement.bindText(3, entity.summary)
        statement.bindText(4, entity.nextPlanJson)
        statement.bindText(5, entity.householdId)
        statement.bindLong(6, entity.createdAt)
      }
    }
  }

  /**
   * The flags ask for a writable connection inside a transaction, so the insert commits or rolls
   * back as one unit.
   */
  public override suspend fun insert(insight: AIInsight): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAIInsight.insert(_connection, insight)
  }

  public override fun getAIInsightsFlow(householdId: String): Flow<List<AIInsight>> {
    val _sql: String = "SELECT * FROM ai_insights WHERE householdId = ? ORDER BY createdAt DESC"
    // Observing ai_insights makes this block run again and emit a fresh list after any write to
    // the table. This includes writes to rows of other households, which then produce an unchanged
    // list.
    return createFlow(__db, false, arrayOf("ai_insights")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite arguments are 1-based, so the only parameter, householdId, goes in position 1.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, householdId)
        // Column positions are looked up by name once, before the loop. If a column is missing,
        // this throws rather than reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPeriod: Int = getColumnIndexOrThrow(_stmt, "period")
        val _columnIndexOfSummary: Int = getColumnIndexOrThrow(_stmt, "summary")
        val _columnIndexOfNextPlanJson: Int = getColumnIndexOrThrow(_stmt, "nextPlanJson")
        val _columnIndexOfHouseholdId: Int = getColumnIndexOrThrow(_stmt, "householdId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<AIInsight> = mutableListOf()
        // step returns false after the last row. If no row matches, the result is an empty list,
        // never null.
        while (_stmt.step()) {
          val _item: AIInsight
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPeriod: String
          _tmpPeriod = _stmt.getText(_columnIndexOfPeriod)
          val _tmpSummary: String
          _tmpSummary = _stmt.getText(_columnIndexOfSummary)
          val _tmpNextPlanJson: String
          _tmpNextPlanJson = _stmt.getText(_columnIndexOfNextPlanJson)
          val _tmpHouseholdId: String
          _tmpHouseholdId = _stmt.getText(_columnIndexOfHouseholdId)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // Arguments follow the constructor order, so the stored id and createdAt are used
          // instead of the defaults.
          _item = AIInsight(_tmpId,_tmpPeriod,_tmpSummary,_tmpNextPlanJson,_tmpHouseholdId,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Runs even if reading throws, so the statement is never left open.
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllInsightsSync(): List<AIInsight> {
    val _sql: String = "SELECT * FROM ai_insights"
    // Opens a read-only connection without a transaction and returns the list once. Unlike
    // getAIInsightsFlow, later writes are not observed.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPeriod: Int = getColumnIndexOrThrow(_stmt, "period")
        val _columnIndexOfSummary: Int = getColumnIndexOrThrow(_stmt, "summary")
        val _columnIndexOfNextPlanJson: Int = getColumnIndexOrThrow(_stmt, "nextPlanJson")
        val _columnIndexOfHouseholdId: Int = getColumnIndexOrThrow(_stmt, "householdId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<AIInsight> = mutableListOf()
        while (_stmt.step()) {
          val _item: AIInsight
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPeriod: String
          _tmpPeriod = _stmt.getText(_columnIndexOfPeriod)
          val _tmpSummary: String
          _tmpSummary = _stmt.getText(_columnIndexOfSummary)
          val _tmpNextPlanJson: String
          _tmpNextPlanJson = _stmt.getText(_columnIndexOfNextPlanJson)
          val _tmpHouseholdId: String
          _tmpHouseholdId = _stmt.getText(_columnIndexOfHouseholdId)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = AIInsight(_tmpId,_tmpPeriod,_tmpSummary,_tmpNextPlanJson,_tmpHouseholdId,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * An empty list, because every AIInsight field is a String or a Long and is bound directly
     * without a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
