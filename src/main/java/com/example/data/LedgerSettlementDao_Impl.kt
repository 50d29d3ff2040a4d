/*
 * Implements LedgerSettlementDao on a RoomDatabase with two statement adapters, both built once in
 * init and then reused. One binds all three columns into INSERT OR REPLACE; the other binds only
 * the id into a DELETE. Both writes go through performSuspending as non-read-only calls inside
 * their own transaction, so each insert or delete commits alone. getSettlementsFlow prepares its
 * SELECT on every run and maps the rows into LedgerSettlement objects. createFlow runs it again
 * whenever the ledger_settlements table changes.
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
public class LedgerSettlementDao_Impl(
  __db: RoomDatabase,
) : LedgerSettlementDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfLedgerSettlement: EntityInsertAdapter<LedgerSettlement>

  private val __deleteAdapterOfLedgerSettlement: EntityDeleteOrUpdateAdapter<LedgerSettlement>
  init {
    this.__db = __db
    this.__insertAdapterOfLedgerSettlement = object : EntityInsertAdapter<LedgerSettlement>() {
      // With REPLACE, a row that has the same id is removed and the new one is written. Inserting
      // id s1 with 500 and then again with 700 leaves a single row holding 700.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `ledger_settlements` (`id`,`entryId`,`amountPaisa`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: LedgerSettlement) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.entryId)
        statement.bindLong(3, entity.amountPaisa)
      }
    }
    this.__deleteAdapterOfLedgerSettlement = object : EntityDeleteOrUpdateAdapter<LedgerSettlement>() {
      // Only the primary key is bound. A settlement whose entryId or amount is stale still deletes
      // its row, and an id that is not stored deletes nothing.
      protected override fun createQuery(): String = "DELETE FROM `ledger_settlements` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: LedgerSettlement) {
        statement.bindText(1, entity.id)
      }
    }
  }

  public override suspend fun insert(settlement: LedgerSettlement): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLedgerSettlement.insert(_connection, settlement)
  }

  public override suspend fun delete(settlement: LedgerSettlement): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfLedgerSettlement.handle(_connection, settlement)
  }

  public override fun getSettlementsFlow(entryId: String): Flow<List<LedgerSettlement>> {
    val _sql: String = "SELECT * FROM ledger_settlements WHERE entryId = ?"
    // The table list tells createFlow which invalidations re-run the query. A change to any
    // settlement, even one for another entryId, re-runs it.
    return createFlow(__db, false, arrayOf("ledger_settlements")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, entryId)
        // Columns are looked up by name. If one is missing from the result, this throws instead of
        // reading the wrong index.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEntryId: Int = getColumnIndexOrThrow(_stmt, "entryId")
        val _columnIndexOfAmountPaisa: Int = getColumnIndexOrThrow(_stmt, "amountPaisa")
        val _result: MutableList<LedgerSettlement> = mutableListOf()
        while (_stmt.step()) {
          val _item: LedgerSettlement
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEntryId: String
          _tmpEntryId = _stmt.getText(_columnIndexOfEntryId)
          val _tmpAmountPaisa: Long
          _tmpAmountPaisa = _stmt.getLong(_columnIndexOfAmountPaisa)
          _item = LedgerSettlement(_tmpId,_tmpEntryId,_tmpAmountPaisa)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when binding or mapping a row throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
