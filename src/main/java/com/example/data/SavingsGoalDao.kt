package com.example.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SavingsGoalDao {
    /**
     * REPLACE overwrites any row with the same id, so this also saves a changed goal.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(goal: SavingsGoal)

    @Query("SELECT * FROM savings_goals WHERE householdId = :householdId")
    fun getSavingsGoalsFlow(householdId: String): Flow<List<SavingsGoal>>

    @Query("SELECT * FROM savings_goals WHERE householdId = :householdId")
    suspend fun getSavingsGoals(householdId: String): List<SavingsGoal>
}
