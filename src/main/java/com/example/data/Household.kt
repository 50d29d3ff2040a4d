/*
 * One row of the households table, keyed by its text id.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "households")
data class Household(
    @PrimaryKey val id: String,
    val name: String,
    val baseCurrencyCode: String
)
