/*
 * Implements SyncQueueDao for the sync_queue table. insert uses INSERT OR ABORT, so a duplicate id
 * fails instead of overwriting. update rewrites every column of the row found by id. Both bind the
 * eight columns in the same order and store a null lastAttemptAt as SQL NULL. getPendingItems
 * reads the items that are not COMPLETED in one read-only query, and clearCompleted deletes the
 * COMPLETED rows in a write transaction. A caller can fetch pending items, pass each changed item
 * to update, and then call clearCompleted to drop the finished ones.
 */
package com.example.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class SyncQueueDao_Impl(
  __db: RoomDatabase,
) : SyncQueueDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfSyncQueueItem: EntityInsertAdapter<SyncQueueItem>

  private val __updateAdapterOfSyncQueueItem: EntityDeleteOrUpdateAdapter<SyncQueueItem>
  init {
    this.__db = __db
    this.__insertAdapterOfSyncQueueItem = object : EntityInsertAdapter<SyncQueueItem>() {
      // With ABORT, inserting an item whose id is already in the table fails with a constraint
      // error and changes nothing, unlike the REPLACE inserts used for the other tables.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `sync_queue` (`id`,`entityType`,`entityId`,`operationType`,`payloadJson`,`status`,`retryCount`,`lastAttemptAt`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SyncQueueItem) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.entityType)
        statement.bindText(3, entity.entityId)
        statement.bindText(4, entity.operationType)
        statement.bindText(5, entity.payloadJson)
        statement.bindText(6, entity.status)
        // retryCount is bound as a Long; getPendingItems narrows it back with toInt.
        statement.bindLong(7, entity.retryCount.toLong())
        // The default null lastAttemptAt is stored as SQL NULL.
        val _tmpLastAttemptAt: Long? = entity.lastAttemptAt
        if (_tmpLastAttemptAt == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpLastAttemptAt)
        }
      }
    }
    this.__updateAdapterOfSyncQueueItem = object : EntityDeleteOrUpdateAdapter<SyncQueueItem>() {
      // Every column is rewritten from the passed item, so update needs the full current item and
      // not just a new status. A field left at its default overwrites the stored value.
      protected override fun createQuery(): String = "UPDATE OR ABORT `sync_queue` SET `id` = ?,`entityType` = ?,`entityId` = ?,`operationType` = ?,`payloadJson` = ?,`status` = ?,`retryCount` = ?,`lastAttemptAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SyncQueueItem) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.entityType)
        statement.bindText(3, entity.entityId)
        statement.bindText(4, entity.operationType)
        statement.bindText(5, entity.payloadJson)
        statement.bindText(6, entity.status)
        statement.bindLong(7, entity.retryCount.toLong())
        val _tmpLastAttemptAt: Long? = entity.lastAttemptAt
        if (_tmpLastAttemptAt == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpLastAttemptAt)
        }
        // Position 9 is the WHERE id. Since it binds the same id as position 1, the id itself
        // never changes, and an item with no stored row updates nothing.
        statement.bindText(9, entity.id)
      }
    }
  }

  /**
   * Runs in its own write transaction.
   */
  public override suspend fun insert(item: SyncQueueItem): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSyncQueueItem.insert(_connection, item)
  }

  public override suspend fun update(item: SyncQueueItem): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfSyncQueueItem.handle(_connection, item)
  }

  public override suspend fun getPendingItems(): List<SyncQueueItem> {
    val _sql: String = "SELECT * FROM sync_queue WHERE status != 'COMPLETED' ORDER BY rowid"
    // One read-only query. Any status string other than exactly COMPLETED is returned, including a
    // different case such as completed, because the text comparison is case-sensitive.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // There are no placeholders, so nothing is bound before the column lookups.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEntityType: Int = getColumnIndexOrThrow(_stmt, "entityType")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
        val _columnIndexOfOperationType: Int = getColumnIndexOrThrow(_stmt, "operationType")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payloadJson")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _columnIndexOfLastAttemptAt: Int = getColumnIndexOrThrow(_stmt, "lastAttemptAt")
        val _result: MutableList<SyncQueueItem> = mutableListOf()
        while (_stmt.step()) {
          val _item: SyncQueueItem
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEntityType: String
          _tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
          val _tmpEntityId: String
          _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
          val _tmpOperationType: String
          _tmpOperationType = _stmt.getText(_columnIndexOfOperationType)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpRetryCount: Int
          // Narrowed from the stored 64-bit integer. Values written through insert or update came
          // from an Int, so they fit.
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpLastAttemptAt: Long?
          if (_stmt.isNull(_columnIndexOfLastAttemptAt)) {
            _tmpLastAttemptAt = null
          } else {
            _tmpLastAttemptAt = _stmt.getLong(_columnIndexOfLastAttemptAt)
          }
          _item = SyncQueueItem(_tmpId,_tmpEntityType,_tmpEntityId,_tmpOperationType,_tmpPayloadJson,_tmpStatus,_tmpRetryCount,_tmpLastAttemptAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearCompleted() {
    val _sql: String = "DELETE FROM sync_queue WHERE status = 'COMPLETED'"
    // Runs in a write transaction; when no row is COMPLETED, the delete removes nothing.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // One step executes the DELETE. Its result is not read, since the statement returns no
        // rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
