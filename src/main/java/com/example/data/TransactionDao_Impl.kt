/*
 * Implements TransactionDao on a RoomDatabase for the transactions table. Two adapters built in
 * init hold the SQL and the bindings. insert writes all fourteen columns with INSERT OR REPLACE,
 * and delete binds just the id. The three readers share one mapping sequence: look up column
 * indexes by name, step through the rows, turn 0/1 integers into Booleans and SQL NULL into Kotlin
 * null, then build a Transaction. getTransactionsFlow runs again through createFlow whenever the
 * table changes. getTransactions and getAllTransactionsSync are single read-only queries. Each
 * write, including deleteById, runs in its own transaction.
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
public class TransactionDao_Impl(
  __db: RoomDatabase,
) : TransactionDao {
  /**
   * The database passed in; every query and write goes through it.
   */
  private val __db: RoomDatabase

  /**
   * Created once in init and shared by every insert call. It holds the INSERT OR REPLACE text and
   * the binding for all fourteen columns.
   */
  private val __insertAdapterOfTransaction: EntityInsertAdapter<Transaction>

  /**
   * Used by delete; its SQL matches on id only.
   */
  private val __deleteAdapterOfTransaction: EntityDeleteOrUpdateAdapter<Transaction>
  init {
    this.__db = __db
    this.__insertAdapterOfTransaction = object : EntityInsertAdapter<Transaction>() {
      // With REPLACE, inserting a Transaction whose id exists removes the old row and writes the
      // new one, so insert also serves as a full update.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `transactions` (`id`,`amount`,`type`,`isShared`,`note`,`categoryId`,`createdById`,`householdId`,`occurredAt`,`source`,`aiConfidence`,`receiptUri`,`isRecurring`,`recurrencePeriod`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Transaction) {
        // Each bind position must match the column list above: position 1 is id and position 14 is
        // recurrencePeriod.
        statement.bindText(1, entity.id)
        // amount is stored as given, as an integer column; no scaling happens here.
        statement.bindLong(2, entity.amount)
        statement.bindText(3, entity.type)
        // SQLite has no Boolean type, so isShared is written as 1 or 0, and the readers turn it
        // back with a nonzero test.
        val _tmp: Int = if (entity.isShared) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindText(5, entity.note)
        statement.bindText(6, entity.categoryId)
        statement.bindText(7, entity.createdById)
        statement.bindText(8, entity.householdId)
        statement.bindLong(9, entity.occurredAt)
        statement.bindText(10, entity.source)
        // A null aiConfidence is written as SQL NULL so that it can be told apart from 0.0 when
        // read.
        val _tmpAiConfidence: Double? = entity.aiConfidence
        if (_tmpAiConfidence == null) {
          statement.bindNull(11)
        } else {
          statement.bindDouble(11, _tmpAiConfidence)
        }
        // A transaction without a receipt keeps receiptUri as NULL.
        val _tmpReceiptUri: String? = entity.receiptUri
        if (_tmpReceiptUri == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpReceiptUri)
        }
        // Uses the same 1/0 encoding as isShared.
        val _tmp_1: Int = if (entity.isRecurring) 1 else 0
        statement.bindLong(13, _tmp_1.toLong())
        val _tmpRecurrencePeriod: String? = entity.recurrencePeriod
        if (_tmpRecurrencePeriod == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpRecurrencePeriod)
        }
      }
    }
    this.__deleteAdapterOfTransaction = object : EntityDeleteOrUpdateAdapter<Transaction>() {
      // Matches on id alone; the other fields of the passed Transaction are not compared.
      protected override fun createQuery(): String = "DELETE FROM `transactions` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Transaction) {
        statement.bindText(1, entity.id)
      }
    }
  }

  /**
   * Runs inside its own write transaction through performSuspending.
   */
  public override suspend fun insert(transaction: Transaction): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTransaction.insert(_connection, transaction)
  }

  /**
   * Deleting a Transaction whose id is not stored changes nothing and does not throw.
   */
  public override suspend fun delete(transaction: Transaction): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfTransaction.handle(_connection, transaction)
  }

  public override fun getTransactionsFlow(householdId: String): Flow<List<Transaction>> {
    // Newest occurredAt comes first; rows with equal occurredAt have no defined order between
    // them.
    val _sql: String = "SELECT * FROM transactions WHERE householdId = ? ORDER BY occurredAt DESC"
    // Runs the query again whenever the transactions table is invalidated, including by writes for
    // other households.
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // householdId fills the only placeholder; an unknown household gives an empty list.
        _stmt.bindText(_argIndex, householdId)
        // Looking columns up by name keeps the mapping right whatever the column order in the
        // table; a missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfIsShared: Int = getColumnIndexOrThrow(_stmt, "isShared")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfCreatedById: Int = getColumnIndexOrThrow(_stmt, "createdById")
        val _columnIndexOfHouseholdId: Int = getColumnIndexOrThrow(_stmt, "householdId")
        val _columnIndexOfOccurredAt: Int = getColumnIndexOrThrow(_stmt, "occurredAt")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfAiConfidence: Int = getColumnIndexOrThrow(_stmt, "aiConfidence")
        val _columnIndexOfReceiptUri: Int = getColumnIndexOrThrow(_stmt, "receiptUri")
        val _columnIndexOfIsRecurring: Int = getColumnIndexOrThrow(_stmt, "isRecurring")
        val _columnIndexOfRecurrencePeriod: Int = getColumnIndexOrThrow(_stmt, "recurrencePeriod")
        val _result: MutableList<Transaction> = mutableListOf()
        // step returns true while a row is available, so zero matching rows leave the loop at once
        // and return an empty list.
        while (_stmt.step()) {
          val _item: Transaction
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpIsShared: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsShared).toInt()
          // Any nonzero stored value counts as true: 1 gives true, 0 gives false.
          _tmpIsShared = _tmp != 0
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpCategoryId: String
          _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
          val _tmpCreatedById: String
          _tmpCreatedById = _stmt.getText(_columnIndexOfCreatedById)
          val _tmpHouseholdId: String
          _tmpHouseholdId = _stmt.getText(_columnIndexOfHouseholdId)
          val _tmpOccurredAt: Long
          _tmpOccurredAt = _stmt.getLong(_columnIndexOfOccurredAt)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          // The three nullable columns are checked with isNull first; otherwise a NULL
          // aiConfidence would be read as 0.0.
          val _tmpAiConfidence: Double?
          if (_stmt.isNull(_columnIndexOfAiConfidence)) {
            _tmpAiConfidence = null
          } else {
            _tmpAiConfidence = _stmt.getDouble(_columnIndexOfAiConfidence)
          }
          val _tmpReceiptUri: String?
          if (_stmt.isNull(_columnIndexOfReceiptUri)) {
            _tmpReceiptUri = null
          } else {
            _tmpReceiptUri = _stmt.getText(_columnIndexOfReceiptUri)
          }
          val _tmpIsRecurring: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsRecurring).toInt()
          _tmpIsRecurring = _tmp_1 != 0
          val _tmpRecurrencePeriod: String?
          if (_stmt.isNull(_columnIndexOfRecurrencePeriod)) {
            _tmpRecurrencePeriod = null
          } else {
            _tmpRecurrencePeriod = _stmt.getText(_columnIndexOfRecurrencePeriod)
          }
          // Takes fourteen positional arguments in column order. Swapping two String fields, such
          // as note and categoryId, would still compile but put the data in the wrong fields.
          _item = Transaction(_tmpId,_tmpAmount,_tmpType,_tmpIsShared,_tmpNote,_tmpCategoryId,_tmpCreatedById,_tmpHouseholdId,_tmpOccurredAt,_tmpSource,_tmpAiConfidence,_tmpReceiptUri,_tmpIsRecurring,_tmpRecurrencePeriod)
          _result.add(_item)
        }
        _result
      } finally {
        // Closed in finally so the prepared statement is released even if a row fails to map.
        _stmt.close()
      }
    }
  }

  /**
   * A one-shot read with the same SQL and mapping as getTransactionsFlow. It is read-only and
   * outside a transaction, so it returns a snapshot that does not update.
   */
  public override suspend fun getTransactions(householdId: String): List<Transaction> {
    val _sql: String = "SELECT * FROM transactions WHERE householdId = ? ORDER BY occurredAt DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, householdId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfIsShared: Int = getColumnIndexOrThrow(_stmt, "isShared")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfCreatedById: Int = getColumnIndexOrThrow(_stmt, "createdById")
        val _columnIndexOfHouseholdId: Int = getColumnIndexOrThrow(_stmt, "householdId")
        val _columnIndexOfOccurredAt: Int = getColumnIndexOrThrow(_stmt, "occurredAt")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfAiConfidence: Int = getColumnIndexOrThrow(_stmt, "aiConfidence")
        val _columnIndexOfReceiptUri: Int = getColumnIndexOrThrow(_stmt, "receiptUri")
        val _columnIndexOfIsRecurring: Int = getColumnIndexOrThrow(_stmt, "isRecurring")
        val _columnIndexOfRecurrencePeriod: Int = getColumnIndexOrThrow(_stmt, "recurrencePeriod")
        val _result: MutableList<Transaction> = mutableListOf()
        while (_stmt.step()) {
          val _item: Transaction
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpIsShared: Boolean
          val _tmp: Int
          // Applies the same nonzero-means-true rule as above.
          _tmp = _stmt.getLong(_columnIndexOfIsShared).toInt()
          _tmpIsShared = _tmp != 0
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpCategoryId: String
          _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
          val _tmpCreatedById: String
          _tmpCreatedById = _stmt.getText(_columnIndexOfCreatedById)
          val _tmpHouseholdId: String
          _tmpHouseholdId = _stmt.getText(_columnIndexOfHouseholdId)
          val _tmpOccurredAt: Long
          _tmpOccurredAt = _stmt.getLong(_columnIndexOfOccurredAt)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          // The null checks for aiConfidence, receiptUri and recurrencePeriod match those in
          // getTransactionsFlow.
          val _tmpAiConfidence: Double?
          if (_stmt.isNull(_columnIndexOfAiConfidence)) {
            _tmpAiConfidence = null
          } else {
            _tmpAiConfidence = _stmt.getDouble(_columnIndexOfAiConfidence)
          }
          val _tmpReceiptUri: String?
          if (_stmt.isNull(_columnIndexOfReceiptUri)) {
            _tmpReceiptUri = null
          } else {
            _tmpReceiptUri = _stmt.getText(_columnIndexOfReceiptUri)
          }
          val _tmpIsRecurring: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsRecurring).toInt()
          _tmpIsRecurring = _tmp_1 != 0
          val _tmpRecurrencePeriod: String?
          if (_stmt.isNull(_columnIndexOfRecurrencePeriod)) {
            _tmpRecurrencePeriod = null
          } else {
            _tmpRecurrencePeriod = _stmt.getText(_columnIndexOfRecurrencePeriod)
          }
          // Built with the same argument order as in getTransactionsFlow; a change to the
          // Transaction constructor has to be made in all three readers.
          _item = Transaction(_tmpId,_tmpAmount,_tmpType,_tmpIsShared,_tmpNote,_tmpCategoryId,_tmpCreatedById,_tmpHouseholdId,_tmpOccurredAt,_tmpSource,_tmpAiConfidence,_tmpReceiptUri,_tmpIsRecurring,_tmpRecurrencePeriod)
          _result.add(_item)
        }
        _result
      } finally {
        // Closed in finally, as in the flow reader.
        _stmt.close()
      }
    }
  }

  /**
   * Reads every row of every household in one read-only query, newest occurredAt first.
   */
  public override suspend fun getAllTransactionsSync(): List<Transaction> {
    val _sql: String = "SELECT * FROM transactions ORDER BY occurredAt DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // This SQL has no placeholders, so nothing is bound before the column lookups.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfIsShared: Int = getColumnIndexOrThrow(_stmt, "isShared")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfCreatedById: Int = getColumnIndexOrThrow(_stmt, "createdById")
        val _columnIndexOfHouseholdId: Int = getColumnIndexOrThrow(_stmt, "householdId")
        val _columnIndexOfOccurredAt: Int = getColumnIndexOrThrow(_stmt, "occurredAt")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfAiConfidence: Int = getColumnIndexOrThrow(_stmt, "aiConfidence")
        val _columnIndexOfReceiptUri: Int = getColumnIndexOrThrow(_stmt, "receiptUri")
        val _columnIndexOfIsRecurring: Int = getColumnIndexOrThrow(_stmt, "isRecurring")
        val _columnIndexOfRecurrencePeriod: Int = getColumnIndexOrThrow(_stmt, "recurrencePeriod")
        val _result: MutableList<Transaction> = mutableListOf()
        // The whole table is loaded into one list, so its size grows with every stored
        // transaction.
        while (_stmt.step()) {
          val _item: Transaction
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpIsShared: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsShared).toInt()
          _tmpIsShared = _tmp != 0
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpCategoryId: String
          _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
          val _tmpCreatedById: String
          _tmpCreatedById = _stmt.getText(_columnIndexOfCreatedById)
          val _tmpHouseholdId: String
          _tmpHouseholdId = _stmt.getText(_columnIndexOfHouseholdId)
          val _tmpOccurredAt: Long
          _tmpOccurredAt = _stmt.getLong(_columnIndexOfOccurredAt)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpAiConfidence: Double?
          if (_stmt.isNull(_columnIndexOfAiConfidence)) {
            _tmpAiConfidence = null
          } else {
            _tmpAiConfidence = _stmt.getDouble(_columnIndexOfAiConfidence)
          }
          val _tmpReceiptUri: String?
          if (_stmt.isNull(_columnIndexOfReceiptUri)) {
            _tmpReceiptUri = null
          } else {
            _tmpReceiptUri = _stmt.getText(_columnIndexOfReceiptUri)
          }
          val _tmpIsRecurring: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsRecurring).toInt()
          _tmpIsRecurring = _tmp_1 != 0
          val _tmpRecurrencePeriod: String?
          if (_stmt.isNull(_columnIndexOfRecurrencePeriod)) {
            _tmpRecurrencePeriod = null
          } else {
            _tmpRecurrencePeriod = _stmt.getText(_columnIndexOfRecurrencePeriod)
          }
          // Uses the same row mapping as the other two readers.
          _item = Transaction(_tmpId,_tmpAmount,_tmpType,_tmpIsShared,_tmpNote,_tmpCategoryId,_tmpCreatedById,_tmpHouseholdId,_tmpOccurredAt,_tmpSource,_tmpAiConfidence,_tmpReceiptUri,_tmpIsRecurring,_tmpRecurrencePeriod)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes by id alone, without needing a full Transaction; an id with no row deletes nothing.
   */
  public override suspend fun deleteById(id: String) {
    val _sql: String = "DELETE FROM transactions WHERE id = ?"
    // Runs as a write inside its own transaction.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // A single step executes the DELETE; the statement returns no rows to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list, so this DAO names no type converter classes.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
