/*
 * Forwards every transaction list for the active household to the collector, or emits one empty
 * list and finishes when the household is null.
 */
package com.example.ui

import com.example.data.Household
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class TransactionsLatestTransform(private val viewModel: MainViewModel) {
    suspend operator fun invoke(collector: FlowCollector<Any?>, active: Household?) {
        collector.emitAll(if (active != null) viewModel.repository.getTransactions(active.id) else flowOf(emptyList()))
    }
}
