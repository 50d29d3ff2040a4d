/*
 * Logs each emitted household's name at debug level under the view model's tag; a null household
 * logs "null".
 */
package com.example.ui

import android.util.Log
import com.example.data.Household
import kotlinx.coroutines.flow.FlowCollector

class HouseholdLogCollector(private val viewModel: MainViewModel) : FlowCollector<Household?> {
    override suspend fun emit(value: Household?) {
        Log.d(viewModel.TAG, "Loaded Household: ${value?.name}")
    }
}
