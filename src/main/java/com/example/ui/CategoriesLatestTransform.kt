/*
 * Forwards each category list for the active household to the collector; a null household yields
 * one empty list, so callers never see nothing emitted.
 */
package com.example.ui

import com.example.data.Household
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class CategoriesLatestTransform(private val viewModel: MainViewModel) {
    suspend operator fun invoke(collector: FlowCollector<Any?>, active: Household?) {
        collector.emitAll(if (active != null) viewModel.repository.getCategories(active.id) else flowOf(emptyList()))
    }
}
