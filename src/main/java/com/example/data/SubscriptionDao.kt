/*
 * Declares the subscription database operations: upsert by id, full-row update, a live
 * per-household query, and an in-place flip of isActive.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface SubscriptionDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(subscription: Subscription)

    @Update
    suspend fun update(subscription: Subscription)

    @Query("SELECT * FROM subscriptions WHERE householdId = :householdId")
    fun getSubscriptionsFlow(householdId: String): Flow<List<Subscription>>

    /**
     * Flips the flag in SQL, so the row is never read into memory first.
     */
    @Query("UPDATE subscriptions SET isActive = NOT isActive WHERE id = :id")
    suspend fun toggleSubscription(id: String)
}
