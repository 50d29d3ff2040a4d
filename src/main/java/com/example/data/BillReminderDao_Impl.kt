/*
 * Implements bill-reminder data access on Room. Three fixed SQL adapters, built once in init, turn
 * a BillReminder into bound statement arguments for insert, delete and update, and a query maps
 * rows back into BillReminder objects. Each write runs inside a write transaction. The household
 * query is wrapped in a flow that re-runs whenever anything writes to bill_reminders. The database
 * handle and adapters are set once in init and reused by every call.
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
public class BillReminderDao_Impl(
  __db: RoomDatabase,
) : BillReminderDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfBillReminder: EntityInsertAdapter<BillReminder>

  private val __deleteAdapterOfBillReminder: EntityDeleteOrUpdateAdapter<BillReminder>

  private val __updateAdapterOfBillReminder: EntityDeleteOrUpdateAdapter<BillReminder>
  init {
    this.__db = __db
    this.__insertAdapterOfBillReminder = object : EntityInsertAdapter<BillReminder>() {
      // OR REPLACE means inserting an id that already exists deletes the old row and writes this
      // one, so insert doubles as an upsert. Parameter n binds the nth column in the listed order.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `bill_reminders` (`id`,`householdId`,`title`,`amountPaisa`,`dueDate`,`isRecurring`,`recurrenceInterval`,`isPaid`,`categoryId`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: BillReminder) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.householdId)
        statement.bindText(3, entity.title)
        statement.bindLong(4, entity.amountPaisa)
        statement.bindLong(5, entity.dueDate)
        // Booleans go in as 1 or 0 to match the INTEGER column; for example, isRecurring = true
        // and isPaid = false bind 1 at slot 6 and 0 at slot 8.
        val _tmp: Int = if (entity.isRecurring) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        val _tmpRecurrenceInterval: String? = entity.recurrenceInterval
        // A null interval needs bindNull, because bindText takes a non-null String; the reader
        // turns SQL NULL back into null.
        if (_tmpRecurrenceInterval == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpRecurrenceInterval)
        }
        val _tmp_1: Int = if (entity.isPaid) 1 else 0
        statement.bindLong(8, _tmp_1.toLong())
        val _tmpCategoryId: String? = entity.categoryId
        if (_tmpCategoryId == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpCategoryId)
        }
        statement.bindLong(10, entity.createdAt)
      }
    }
    this.__deleteAdapterOfBillReminder = object : EntityDeleteOrUpdateAdapter<BillReminder>() {
      // Deletes match on id alone, so the other fields of the passed reminder are ignored, and an
      // unknown id deletes nothing.
      protected override fun createQuery(): String = "DELETE FROM `bill_reminders` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: BillReminder) {
        statement.bindText(1, entity.id)
      }
    }
    this.__updateAdapterOfBillReminder = object : EntityDeleteOrUpdateAdapter<BillReminder>() {
      // Rewrites every column of the row whose id is bound in slot 11. OR ABORT backs out this
      // statement on a constraint failure, and an id with no row updates nothing without error.
      protected override fun createQuery(): String = "UPDATE OR ABORT `bill_reminders` SET `id` = ?,`householdId` = ?,`title` = ?,`amountPaisa` = ?,`dueDate` = ?,`isRecurring` = ?,`recurrenceInterval` = ?,`isPaid` = ?,`categoryId` = ?,`createdAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: BillReminder) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.householdId)
        statement.bindText(3, entity.title)
        statement.bindLong(4, entity.amountPaisa)
        statement.bindLong(5, entity.dueDate)
        val _tmp: Int = if (entity.isRecurring) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        val _tmpRecurrenceInterval: String? = entity.recurrenceInterval
        if (_tmpRecurrenceInterval == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpRecurrenceInterval)
        }
        val _tmp_1: Int = if (entity.isPaid) 1 else 0
        statement.bindLong(8, _tmp_1.toLong())
        val _tmpCategoryId: String? = entity.categoryId
        if (_tmpCategoryId == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpCategoryId)
        }
        statement.bindLong(10, entity.createdAt)
        // The WHERE clause gets the same id as slot 1, so an update never moves a row to a new id.
        statement.bindText(11, entity.id)
      }
    }
  }

  /**
   * performSuspending(db, false, true) takes a writable connection and wraps the write in a
   * transaction, suspending instead of blocking the caller; delete and update below use the same
   * form.
   */
  public override suspend fun insert(reminder: BillReminder): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfBillReminder.insert(_connection, reminder)
  }

  public override suspend fun delete(reminder: BillReminder): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfBillReminder.handle(_connection, reminder)
  }

  public override suspend fun update(reminder: BillReminder): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfBillReminder.handle(_connection, reminder)
  }

  public override fun getBillRemindersFlow(householdId: String): Flow<List<BillReminder>> {
    val _sql: String = "SELECT * FROM bill_reminders WHERE householdId = ?"
    // createFlow runs the block once on collection and again after each committed write to
    // bill_reminders, emitting a fresh list each time; the false means the read is not wrapped in
    // a transaction.
    return createFlow(__db, false, arrayOf("bill_reminders")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, householdId)
        // Columns are found by name because SELECT * leaves their order to the table; a missing
        // column throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfHouseholdId: Int = getColumnIndexOrThrow(_stmt, "householdId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAmountPaisa: Int = getColumnIndexOrThrow(_stmt, "amountPaisa")
        val _columnIndexOfDueDate: Int = getColumnIndexOrThrow(_stmt, "dueDate")
        val _columnIndexOfIsRecurring: Int = getColumnIndexOrThrow(_stmt, "isRecurring")
        val _columnIndexOfRecurrenceInterval: Int = getColumnIndexOrThrow(_stmt, "recurrenceInterval")
        val _columnIndexOfIsPaid: Int = getColumnIndexOrThrow(_stmt, "isPaid")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<BillReminder> = mutableListOf()
        // A household with no reminders yields an empty list, not null.
        while (_stmt.step()) {
          val _item: BillReminder
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpHouseholdId: String
          _tmpHouseholdId = _stmt.getText(_columnIndexOfHouseholdId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpAmountPaisa: Long
          _tmpAmountPaisa = _stmt.getLong(_columnIndexOfAmountPaisa)
          val _tmpDueDate: Long
          _tmpDueDate = _stmt.getLong(_columnIndexOfDueDate)
          val _tmpIsRecurring: Boolean
          val _tmp: Int
          // Any non-zero stored value reads as true; only 0 reads as false.
          _tmp = _stmt.getLong(_columnIndexOfIsRecurring).toInt()
          _tmpIsRecurring = _tmp != 0
          val _tmpRecurrenceInterval: String?
          if (_stmt.isNull(_columnIndexOfRecurrenceInterval)) {
            _tmpRecurrenceInterval = null
          } else {
            _tmpRecurrenceInterval = _stmt.getText(_columnIndexOfRecurrenceInterval)
          }
          val _tmpIsPaid: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPaid).toInt()
          _tmpIsPaid = _tmp_1 != 0
          val _tmpCategoryId: String?
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = BillReminder(_tmpId,_tmpHouseholdId,_tmpTitle,_tmpAmountPaisa,_tmpDueDate,_tmpIsRecurring,_tmpRecurrenceInterval,_tmpIsPaid,_tmpCategoryId,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closed in finally, so an exception while reading still releases the prepared statement.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Reports no type converters, since every field maps directly to TEXT, INTEGER or NULL.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
