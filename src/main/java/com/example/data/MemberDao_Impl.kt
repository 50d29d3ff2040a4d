/*
 * Implements MemberDao on a RoomDatabase for the members table. An insert adapter binds the five
 * columns into INSERT OR REPLACE, and a delete adapter binds only the id; both are built once in
 * init and reused. Every write runs in its own transaction through performSuspending.
 * getMembersFlow maps each row of a householdId query into a Member, and createFlow runs it again
 * whenever the members table changes.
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
public class MemberDao_Impl(
  __db: RoomDatabase,
) : MemberDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfMember: EntityInsertAdapter<Member>

  private val __deleteAdapterOfMember: EntityDeleteOrUpdateAdapter<Member>
  init {
    this.__db = __db
    this.__insertAdapterOfMember = object : EntityInsertAdapter<Member>() {
      // With REPLACE, a member whose id already exists overwrites the old row, including a changed
      // householdId.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `members` (`id`,`name`,`email`,`role`,`householdId`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Member) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.email)
        statement.bindText(4, entity.role)
        statement.bindText(5, entity.householdId)
      }
    }
    this.__deleteAdapterOfMember = object : EntityDeleteOrUpdateAdapter<Member>() {
      // Matches on id alone, so the other fields of the passed Member need not match the stored
      // row.
      protected override fun createQuery(): String = "DELETE FROM `members` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Member) {
        statement.bindText(1, entity.id)
      }
    }
  }

  public override suspend fun insert(member: Member): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMember.insert(_connection, member)
  }

  /**
   * The whole list is written inside one transaction, so if one member fails, the earlier ones
   * from the same call are rolled back. An empty list writes nothing.
   */
  public override suspend fun insertAll(members: List<Member>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMember.insert(_connection, members)
  }

  public override suspend fun delete(member: Member): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfMember.handle(_connection, member)
  }

  public override fun getMembersFlow(householdId: String): Flow<List<Member>> {
    val _sql: String = "SELECT * FROM members WHERE householdId = ?"
    return createFlow(__db, false, arrayOf("members")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, householdId)
        // Columns are looked up by name; a missing column throws rather than reading the wrong
        // index.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfHouseholdId: Int = getColumnIndexOrThrow(_stmt, "householdId")
        val _result: MutableList<Member> = mutableListOf()
        while (_stmt.step()) {
          val _item: Member
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpHouseholdId: String
          _tmpHouseholdId = _stmt.getText(_columnIndexOfHouseholdId)
          // The id comes from the row, so the UUID default of Member is never used here.
          _item = Member(_tmpId,_tmpName,_tmpEmail,_tmpRole,_tmpHouseholdId)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a read or mapping step throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
