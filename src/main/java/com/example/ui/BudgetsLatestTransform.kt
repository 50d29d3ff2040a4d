package com.example.ui

import com.example.data.Household
import com.example.data.periodOf
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class BudgetsLatestTransform(private val viewModel: MainViewModel) {
    suspend operator fun invoke(collector: FlowCollector<Any?>, active: Household?) {
        // Budgets load for the current month, and a null household emits an empty list.
        collector.emitAll(if (active != null) viewModel.repository.getBudgets(active.id, periodOf()) else flowOf(emptyList()))
    }
}
