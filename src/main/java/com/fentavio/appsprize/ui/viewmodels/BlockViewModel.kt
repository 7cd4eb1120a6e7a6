/*
 * Holds the stored blocked packages as a flow for the offer screen and forwards activity states to
 * the tracker.
 */
package com.fentavio.appsprize.ui.viewmodels

import androidx.lifecycle.*
import com.fentavio.appsprize.data.entity.CampaignFilter
import com.fentavio.appsprize.data.managers.network.ActivityState
import com.fentavio.appsprize.ui.ActivityDependencies
import kotlinx.coroutines.flow.MutableStateFlow

class BlockViewModel(val dependencies: ActivityDependencies) : ViewModel() {
    val blockedApps = MutableStateFlow(dependencies.manager.storage.blockedApps)

    fun updateState(state: ActivityState, filter: CampaignFilter?) {
        // Before initialization there is no tracker, so nothing is tracked; the blocked set is
        // re-read anyway, which picks up blocks stored since creation.
        dependencies.manager.tracker?.track(state, filter, null)
        blockedApps.value = dependencies.manager.storage.blockedApps
    }

    class BlockViewModelFactory(private val dependencies: ActivityDependencies) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>) = BlockViewModel(dependencies) as T
    }
}
