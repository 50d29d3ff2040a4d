/*
 * Room access to the budgets table: lookups by household and period as a one-shot list or as a
 * Flow that re-emits when the table changes, plus a dump of all rows, upserts and delete by id.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface BudgetDao {
    @Query("SELECT * FROM budgets WHERE householdId = :householdId AND period = :period")
    suspend fun getBudgets(householdId: String, period: String): List<Budget>

    @Query("SELECT * FROM budgets WHERE householdId = :householdId AND period = :period")
    fun getBudgetsFlow(householdId: String, period: String): Flow<List<Budget>>

    @Query("SELECT * FROM budgets")
    suspend fun getAllBudgetsSync(): List<Budget>

    /**
     * REPLACE overwrites any existing row with the same id, so this call also works as an update.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(budget: Budget)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(budgets: List<Budget>)

    @Query("DELETE FROM budgets WHERE id = :id")
    suspend fun deleteById(id: String)
}
