/*
 * Declares Room access to the members table: single and batch inserts that replace on id, delete
 * by primary key, and an observable list for one householdId.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface MemberDao {
    /**
     * A member with an existing id overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(member: Member)

    /**
     * Each member in the list follows the same replace-on-id rule as insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(members: List<Member>)

    @Delete
    suspend fun delete(member: Member)

    /**
     * The returned Flow emits again after changes to the members table.
     */
    @Query("SELECT * FROM members WHERE householdId = :householdId")
    fun getMembersFlow(householdId: String): Flow<List<Member>>
}
