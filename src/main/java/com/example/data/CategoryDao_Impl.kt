/*
 * Implements CategoryDao on Room. Init builds one insert adapter, shared by single and list
 * inserts, and one delete adapter. Two readers run the same household query: one as an observing
 * flow and one as a single suspending read. Writes take a writable connection inside a
 * transaction, and rows are mapped back into Category by column name.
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
public class CategoryDao_Impl(
  __db: RoomDatabase,
) : CategoryDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfCategory: EntityInsertAdapter<Category>

  private val __deleteAdapterOfCategory: EntityDeleteOrUpdateAdapter<Category>
  init {
    this.__db = __db
    this.__insertAdapterOfCategory = object : EntityInsertAdapter<Category>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `categories` (`id`,`name`,`icon`,`householdId`,`isEssential`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Category) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.icon)
        statement.bindText(4, entity.householdId)
        // isEssential is stored as 1 for true and 0 for false.
        val _tmp: Int = if (entity.isEssential) 1 else 0
        statement.bindLong(5, _tmp.toLong())
      }
    }
    this.__deleteAdapterOfCategory = object : EntityDeleteOrUpdateAdapter<Category>() {
      // Matches on id only; an id with no row deletes nothing.
      protected override fun createQuery(): String = "DELETE FROM `categories` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Category) {
        statement.bindText(1, entity.id)
      }
    }
  }

  /**
   * A single insert is its own transaction; flow collectors see the row only after it commits.
   */
  public override suspend fun insert(category: Category): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCategory.insert(_connection, category)
  }

  /**
   * Binds and runs the one insert statement for each list item inside a single transaction, so a
   * failure partway through leaves no rows from the list, and an empty list writes nothing. With
   * duplicate ids in the list, the later item wins: [A(name="Food"), A(name="Groceries")] leaves
   * one row named Groceries.
   */
  public override suspend fun insertAll(categories: List<Category>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCategory.insert(_connection, categories)
  }

  public override suspend fun delete(category: Category): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfCategory.handle(_connection, category)
  }

  public override fun getCategoriesFlow(householdId: String): Flow<List<Category>> {
    val _sql: String = "SELECT * FROM categories WHERE householdId = ?"
    // Re-queries after each write to categories and emits the whole household list again.
    return createFlow(__db, false, arrayOf("categories")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, householdId)
        // Indices are looked up by name, since SELECT * order follows the table; an absent column
        // throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _columnIndexOfHouseholdId: Int = getColumnIndexOrThrow(_stmt, "householdId")
        val _columnIndexOfIsEssential: Int = getColumnIndexOrThrow(_stmt, "isEssential")
        val _result: MutableList<Category> = mutableListOf()
        while (_stmt.step()) {
          val _item: Category
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpIcon: String
          _tmpIcon = _stmt.getText(_columnIndexOfIcon)
          val _tmpHouseholdId: String
          _tmpHouseholdId = _stmt.getText(_columnIndexOfHouseholdId)
          val _tmpIsEssential: Boolean
          val _tmp: Int
          // Any non-zero value reads as true.
          _tmp = _stmt.getLong(_columnIndexOfIsEssential).toInt()
          _tmpIsEssential = _tmp != 0
          _item = Category(_tmpId,_tmpName,_tmpIcon,_tmpHouseholdId,_tmpIsEssential)
          _result.add(_item)
        }
        _result
      } finally {
        // The finally block releases the statement even when reading throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun getCategories(householdId: String): List<Category> {
    val _sql: String = "SELECT * FROM categories WHERE householdId = ?"
    // performSuspending(db, true, false) takes a read-only connection without a transaction and
    // returns the list once, with no later updates.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, householdId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _columnIndexOfHouseholdId: Int = getColumnIndexOrThrow(_stmt, "householdId")
        val _columnIndexOfIsEssential: Int = getColumnIndexOrThrow(_stmt, "isEssential")
        val _result: MutableList<Category> = mutableListOf()
        // No matching rows yields an empty list.
        while (_stmt.step()) {
          val _item: Category
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpIcon: String
          _tmpIcon = _stmt.getText(_columnIndexOfIcon)
          val _tmpHouseholdId: String
          _tmpHouseholdId = _stmt.getText(_columnIndexOfHouseholdId)
          val _tmpIsEssential: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsEssential).toInt()
          _tmpIsEssential = _tmp != 0
          _item = Category(_tmpId,_tmpName,_tmpIcon,_tmpHouseholdId,_tmpIsEssential)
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
     * These plain columns need no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
