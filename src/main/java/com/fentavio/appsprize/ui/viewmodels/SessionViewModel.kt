package com.fentavio.appsprize.ui.viewmodels

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fentavio.appsprize.data.entity.Campaign
import com.fentavio.appsprize.data.storage.PreferencesStorage
import com.fentavio.appsprize.ui.ActivityReference

class SessionViewModel(
    private val storage: PreferencesStorage,
    private val activityReference: ActivityReference
) : ViewModel() {
    /** Marks the campaign clicked and starts its app, or its store page when it is not installed. */
    fun open(campaign: Campaign) {
        val activity = activityReference.get() ?: return
        storage.clickedCampaigns += campaign.id.toString()
        activity.startActivity(
            activity.packageManager.getLaunchIntentForPackage(campaign.packageName) ?: Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=${campaign.packageName}&referrer=${storage.session}")
            )
        )
    }

    class SessionViewModelFactory(private val storage: PreferencesStorage, private val activityReference: ActivityReference) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>) = SessionViewModel(storage, activityReference) as T
    }
}
