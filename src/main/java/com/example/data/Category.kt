/*
 * One row of the categories table, also kotlinx-serializable; isEssential is stored as 0 or 1.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

@Serializable
@Entity(tableName = "categories")
data class Category(
    @PrimaryKey val id: String,
    val name: String,
    val icon: String,
    val householdId: String,
    val isEssential: Boolean
)
