/*
 * Streams the active household's savings goals into the collector until that flow ends; a null
 * household produces a single empty list.
 */
package com.example.ui

import com.example.data.Household
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class SavingsGoalsLatestTransform(private val viewModel: MainViewModel) {
    suspend operator fun invoke(collector: FlowCollector<Any?>, active: Household?) {
        collector.emitAll(if (active != null) viewModel.repository.getSavingsGoals(active.id) else flowOf(emptyList()))
    }
}
