/*
 * Opens a campaign: records the click, then starts the installed app or, failing that, a store
 * page.
 */
package com.fentavio.appsprize.ui.viewmodels

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.*
import com.fentavio.appsprize.data.entity.Campaign
import com.fentavio.appsprize.data.storage.PreferencesStorage
import com.fentavio.appsprize.ui.ActivityReference

class SessionViewModel(private val storage: PreferencesStorage, private val activityReference: ActivityReference) : ViewModel() {
    fun open(campaign: Campaign) {
        // Once the activity is gone, the call does nothing, not even recording the click.
        val activity = activityReference.get() ?: return
        // Recorded before launching, so StatusManager reports Clicked on the next refresh.
        storage.clickedCampaigns += campaign.id.toString()
        // The session is passed along as the store link's referrer parameter.
        val market = Uri.parse("market://details?id=${campaign.packageName}&referrer=${storage.session}")
        activity.startActivity(activity.packageManager.getLaunchIntentForPackage(campaign.packageName) ?: Intent(Intent.ACTION_VIEW, market))
    }

    class SessionViewModelFactory(private val storage: PreferencesStorage, private val activityReference: ActivityReference) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>) = SessionViewModel(storage, activityReference) as T
    }
}
