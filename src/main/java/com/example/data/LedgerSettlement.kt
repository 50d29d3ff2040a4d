package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * A partial payment, in paisa, against the LedgerEntry with id entryId.
 */
@Serializable
@Entity(tableName = "ledger_settlements")
data class LedgerSettlement(
    @PrimaryKey val id: String,
    val entryId: String,
    val amountPaisa: Long
)
