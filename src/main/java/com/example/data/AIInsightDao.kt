/*
 * Declares Room access to ai_insights. The insert replaces any row with the same id, the household
 * query is a Flow ordered newest first, and a one-shot read returns every row from every
 * household.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AIInsightDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(insight: AIInsight)

    @Query("SELECT * FROM ai_insights WHERE householdId = :householdId ORDER BY createdAt DESC")
    fun getAIInsightsFlow(householdId: String): Flow<List<AIInsight>>

    @Query("SELECT * FROM ai_insights")
    suspend fun getAllInsightsSync(): List<AIInsight>
}
