/*
 * Implements LedgerEntryDao on Room. Init builds fixed insert, delete and update adapters that
 * bind a LedgerEntry's fields to statement slots, and one reader maps a household's ledger_entries
 * rows back into LedgerEntry objects. Each write runs in its own write transaction. The reader is
 * a flow that re-runs after every committed write to ledger_entries, so a write through this DAO
 * reaches open collectors.
 */
package com.example.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class LedgerEntryDao_Impl(
  __db: RoomDatabase,
) : LedgerEntryDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfLedgerEntry: EntityInsertAdapter<LedgerEntry>

  private val __deleteAdapterOfLedgerEntry: EntityDeleteOrUpdateAdapter<LedgerEntry>

  private val __updateAdapterOfLedgerEntry: EntityDeleteOrUpdateAdapter<LedgerEntry>
  init {
    this.__db = __db
    this.__insertAdapterOfLedgerEntry = object : EntityInsertAdapter<LedgerEntry>() {
      // OR REPLACE makes insert an upsert keyed on id. Status is always bound, so the ACTIVE
      // default applies only when the Kotlin object is built without a status.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `ledger_entries` (`id`,`householdId`,`personName`,`amount`,`direction`,`status`,`dueDate`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: LedgerEntry) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.householdId)
        statement.bindText(3, entity.personName)
        // The amount is bound as a whole Long with no scaling; for example, 1500 paisa is stored
        // as 1500.
        statement.bindLong(4, entity.amount)
        statement.bindText(5, entity.direction)
        statement.bindText(6, entity.status)
        // A null due date is written as SQL NULL, and a set one as its Long value.
        val _tmpDueDate: Long? = entity.dueDate
        if (_tmpDueDate == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpDueDate)
        }
      }
    }
    this.__deleteAdapterOfLedgerEntry = object : EntityDeleteOrUpdateAdapter<LedgerEntry>() {
      // Matches on id only; the entry's other fields play no part.
      protected override fun createQuery(): String = "DELETE FROM `ledger_entries` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: LedgerEntry) {
        statement.bindText(1, entity.id)
      }
    }
    this.__updateAdapterOfLedgerEntry = object : EntityDeleteOrUpdateAdapter<LedgerEntry>() {
      // Rewrites all seven columns of the row whose id is in slot 8. OR ABORT backs out just this
      // statement on a constraint failure, and an unknown id changes no rows.
      protected override fun createQuery(): String = "UPDATE OR ABORT `ledger_entries` SET `id` = ?,`householdId` = ?,`personName` = ?,`amount` = ?,`direction` = ?,`status` = ?,`dueDate` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: LedgerEntry) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.householdId)
        statement.bindText(3, entity.personName)
        statement.bindLong(4, entity.amount)
        statement.bindText(5, entity.direction)
        statement.bindText(6, entity.status)
        val _tmpDueDate: Long? = entity.dueDate
        if (_tmpDueDate == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpDueDate)
        }
        // Slot 8 repeats the id, so an update never changes a row's key.
        statement.bindText(8, entity.id)
      }
    }
  }

  /**
   * performSuspending(db, false, true) runs the write on a writable connection inside a
   * transaction, suspending the caller; update and delete follow the same form.
   */
  public override suspend fun insert(entry: LedgerEntry): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLedgerEntry.insert(_connection, entry)
  }

  public override suspend fun delete(entry: LedgerEntry): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfLedgerEntry.handle(_connection, entry)
  }

  public override suspend fun update(entry: LedgerEntry): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfLedgerEntry.handle(_connection, entry)
  }

  public override fun getLedgerEntriesFlow(householdId: String): Flow<List<LedgerEntry>> {
    val _sql: String = "SELECT * FROM ledger_entries WHERE householdId = ?"
    // The table list names what the flow watches. Only writes to ledger_entries trigger a
    // re-query, so writes to ledger_settlements do not refresh this list.
    return createFlow(__db, false, arrayOf("ledger_entries")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, householdId)
        // Looks columns up by name, since SELECT * order follows the table; a missing column
        // throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfHouseholdId: Int = getColumnIndexOrThrow(_stmt, "householdId")
        val _columnIndexOfPersonName: Int = getColumnIndexOrThrow(_stmt, "personName")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDueDate: Int = getColumnIndexOrThrow(_stmt, "dueDate")
        val _result: MutableList<LedgerEntry> = mutableListOf()
        while (_stmt.step()) {
          val _item: LedgerEntry
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpHouseholdId: String
          _tmpHouseholdId = _stmt.getText(_columnIndexOfHouseholdId)
          val _tmpPersonName: String
          _tmpPersonName = _stmt.getText(_columnIndexOfPersonName)
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpDirection: String
          _tmpDirection = _stmt.getText(_columnIndexOfDirection)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDueDate: Long?
          if (_stmt.isNull(_columnIndexOfDueDate)) {
            _tmpDueDate = null
          } else {
            _tmpDueDate = _stmt.getLong(_columnIndexOfDueDate)
          }
          _item = LedgerEntry(_tmpId,_tmpHouseholdId,_tmpPersonName,_tmpAmount,_tmpDirection,_tmpStatus,_tmpDueDate)
          _result.add(_item)
        }
        // An unknown household gives an empty list.
        _result
      } finally {
        // The finally block releases the statement even when mapping throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters; every field maps to TEXT, INTEGER or NULL.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
