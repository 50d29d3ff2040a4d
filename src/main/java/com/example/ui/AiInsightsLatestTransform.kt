/*
 * Replays the active household's AI insights flow into the collector until that flow completes,
 * and emits a single empty list when no household is active.
 */
package com.example.ui

import com.example.data.Household
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class AiInsightsLatestTransform(private val viewModel: MainViewModel) {
    suspend operator fun invoke(collector: FlowCollector<Any?>, active: Household?) {
        collector.emitAll(if (active != null) viewModel.repository.getAIInsights(active.id) else flowOf(emptyList()))
    }
}
