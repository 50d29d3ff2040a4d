/*
 * Declares Room access to the ledger_settlements table: insert with replace on id, delete, and a
 * query that can be observed for the settlements of one entryId.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface LedgerSettlementDao {
    /**
     * A settlement with an existing id overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(settlement: LedgerSettlement)

    /**
     * Room deletes by primary key, so only the id of the passed settlement has to match a stored
     * row.
     */
    @Delete
    suspend fun delete(settlement: LedgerSettlement)

    @Query("SELECT * FROM ledger_settlements WHERE entryId = :entryId")
    fun getSettlementsFlow(entryId: String): Flow<List<LedgerSettlement>>
}
