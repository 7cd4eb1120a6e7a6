/*
 * Keeps a map from campaign id to status for the offer screen; refresh rebuilds it from the
 * current list, and StatusRefreshTask just calls refresh.
 */
package com.fentavio.appsprize.ui.viewmodels

import androidx.lifecycle.*
import com.fentavio.appsprize.ui.*
import kotlinx.coroutines.flow.MutableStateFlow

class StatusViewModel(private val statusManager: StatusManager) : ViewModel() {
    val statuses = MutableStateFlow<Map<Int, String>>(emptyMap())

    fun refresh() {
        // A snapshot: list changes show no new status until the next refresh.
        statuses.value = ContentHolder.content.value.associate { it.id to statusManager.status(it) }
    }

    class StatusViewModelFactory(private val statusManager: StatusManager) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>) = StatusViewModel(statusManager) as T
    }
}

fun StatusRefreshTask(viewModel: StatusViewModel) = viewModel.refresh()
