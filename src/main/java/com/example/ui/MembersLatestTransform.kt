/*
 * Streams the active household's member lists into the collector, suspending while that flow runs;
 * with no active household it emits one empty list and returns.
 */
package com.example.ui

import com.example.data.Household
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class MembersLatestTransform(private val viewModel: MainViewModel) {
    suspend operator fun invoke(collector: FlowCollector<Any?>, active: Household?) {
        collector.emitAll(if (active != null) viewModel.repository.getMembers(active.id) else flowOf(emptyList()))
    }
}
