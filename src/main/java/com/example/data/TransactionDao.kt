/*
 * Room queries over the transactions table: newest-first reads per household or for all rows, plus
 * upsert and deletes.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface TransactionDao {
    /**
     * Room re-emits the whole list whenever the table changes.
     */
    @Query("SELECT * FROM transactions WHERE householdId = :householdId ORDER BY occurredAt DESC")
    fun getTransactionsFlow(householdId: String): Flow<List<Transaction>>

    @Query("SELECT * FROM transactions WHERE householdId = :householdId ORDER BY occurredAt DESC")
    suspend fun getTransactions(householdId: String): List<Transaction>

    @Query("SELECT * FROM transactions ORDER BY occurredAt DESC")
    suspend fun getAllTransactionsSync(): List<Transaction>

    /**
     * REPLACE makes this an upsert, so an existing id is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(transaction: Transaction)

    @Delete
    suspend fun delete(transaction: Transaction)

    /**
     * Deletes by key alone, and an unknown id removes nothing.
     */
    @Query("DELETE FROM transactions WHERE id = :id")
    suspend fun deleteById(id: String)
}
