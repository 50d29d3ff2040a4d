/*
 * Records a payment against one ledger entry: it wraps the entry id and amount in a settlement
 * with a fresh random UUID, then stores it through the repository.
 */
package com.example.ui

import com.example.data.LedgerSettlement
import java.util.UUID

class LedgerSettlementInserter(
    private val entryId: String,
    private val amountPaisa: Long,
    private val viewModel: MainViewModel
) {
    suspend fun insert() {
        val settlement = LedgerSettlement(
            id = UUID.randomUUID().toString(),
            entryId = entryId,
            amountPaisa = amountPaisa
        )
        viewModel.repository.insertLedgerSettlement(settlement)
    }
}
