/*
 * Streams the selected household's bill reminders from the repository into the collector, or a
 * single empty list when no household is given.
 */
package com.example.ui

import com.example.data.Household
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal class BillRemindersLatest(private val viewModel: MainViewModel) {
    suspend operator fun invoke(collector: FlowCollector<*>, household: Household?) {
        val flow = household?.let { viewModel.repository.getBillReminders(it.id) } ?: flowOf(emptyList())
        // The cast lets emitAll accept the star-projected collector.
        collector.emitAll(flow as Flow<Nothing>)
    }
}
