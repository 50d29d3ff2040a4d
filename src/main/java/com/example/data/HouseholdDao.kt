package com.example.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface HouseholdDao {
    /**
     * A household with an existing id overwrites that row, so a sync answer can re-insert it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(household: Household)

    /**
     * The primary household is the first row; null while the table is empty.
     */
    @Query("SELECT * FROM households LIMIT 1")
    fun getPrimaryHouseholdFlow(): Flow<Household?>

    @Query("SELECT * FROM households LIMIT 1")
    suspend fun getPrimaryHousehold(): Household?
}
