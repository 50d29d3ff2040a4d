package com.example.ui

import com.example.data.Household
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class BudgetsLatestTransform(private val viewModel: MainViewModel) {
    suspend operator fun invoke(collector: FlowCollector<Any?>, active: Household?) {
        // Budgets load for the current month, and a null household emits an empty list.
        collector.emitAll(if (active != null) viewModel.repository.getBudgets(active.id, java.text.SimpleDateFormat("yyyy-MM", java.util.Locale.getDefault()).format(java.util.Date())) else flowOf(emptyList()))
    }
}
