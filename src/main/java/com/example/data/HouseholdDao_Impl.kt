/*
 * Implements HouseholdDao on Room. An insert adapter built in init writes one household inside a
 * transaction. Two readers fetch a single households row: one as a flow that re-runs after each
 * write to households and one as a single read. Both map at most one row and return null when the
 * table is empty.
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
public class HouseholdDao_Impl(
  __db: RoomDatabase,
) : HouseholdDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfHousehold: EntityInsertAdapter<Household>
  init {
    this.__db = __db
    this.__insertAdapterOfHousehold = object : EntityInsertAdapter<Household>() {
      // Parameters 1 to 3 bind id, name and baseCurrencyCode in column order.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `households` (`id`,`name`,`baseCurrencyCode`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Household) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.baseCurrencyCode)
      }
    }
  }

  /**
   * Runs in a write transaction, so flow collectors see the new household only after commit.
   */
  public override suspend fun insert(household: Household): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfHousehold.insert(_connection, household)
  }

  public override fun getPrimaryHouseholdFlow(): Flow<Household?> {
    val _sql: String = "SELECT * FROM households LIMIT 1"
    // Any write to households, even to another row, re-runs this query and emits again.
    return createFlow(__db, false, arrayOf("households")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBaseCurrencyCode: Int = getColumnIndexOrThrow(_stmt, "baseCurrencyCode")
        val _result: Household?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBaseCurrencyCode: String
          _tmpBaseCurrencyCode = _stmt.getText(_columnIndexOfBaseCurrencyCode)
          _result = Household(_tmpId,_tmpName,_tmpBaseCurrencyCode)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closed in finally, so a failed read still releases the statement.
        _stmt.close()
      }
    }
  }

  public override suspend fun getPrimaryHousehold(): Household? {
    val _sql: String = "SELECT * FROM households LIMIT 1"
    // Uses a read-only connection with no transaction and returns one result, with no later
    // updates.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBaseCurrencyCode: Int = getColumnIndexOrThrow(_stmt, "baseCurrencyCode")
        val _result: Household?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBaseCurrencyCode: String
          _tmpBaseCurrencyCode = _stmt.getText(_columnIndexOfBaseCurrencyCode)
          _result = Household(_tmpId,_tmpName,_tmpBaseCurrencyCode)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Three TEXT columns need no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
