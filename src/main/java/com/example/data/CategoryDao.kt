/*
 * Declares category access for one household. Inserts overwrite on a matching id, delete matches
 * by id, and one query serves both as a flow that re-emits after writes and as a one-time
 * suspending read.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface CategoryDao {
    /**
     * A category with an existing id overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(category: Category)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(categories: List<Category>)

    @Delete
    suspend fun delete(category: Category)

    @Query("SELECT * FROM categories WHERE householdId = :householdId")
    fun getCategoriesFlow(householdId: String): Flow<List<Category>>

    @Query("SELECT * FROM categories WHERE householdId = :householdId")
    suspend fun getCategories(householdId: String): List<Category>
}
