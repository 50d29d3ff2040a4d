/*
 * Declares ledger-entry access: upsert by id, full-row update and delete matched by id, and a
 * household flow that re-emits after any ledger_entries write.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface LedgerEntryDao {
    /**
     * An entry with an existing id overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entry: LedgerEntry)

    /**
     * Changes nothing when the id has no row.
     */
    @Update
    suspend fun update(entry: LedgerEntry)

    @Delete
    suspend fun delete(entry: LedgerEntry)

    @Query("SELECT * FROM ledger_entries WHERE householdId = :householdId")
    fun getLedgerEntriesFlow(householdId: String): Flow<List<LedgerEntry>>
}
