package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * A debt with one person: amount is whole paisa, direction says which way it runs (e.g. "LENT").
 */
@Serializable
@Entity(tableName = "ledger_entries")
data class LedgerEntry(
    @PrimaryKey val id: String,
    val householdId: String,
    val personName: String,
    val amount: Long,
    val direction: String,
    val status: String = "ACTIVE",
    val dueDate: Long? = null
)
