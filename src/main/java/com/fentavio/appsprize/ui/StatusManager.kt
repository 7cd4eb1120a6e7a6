/*
 * Labels a campaign Installed when its package has a launch intent, else Clicked once
 * SessionViewModel has stored its id, else New; Installed wins over Clicked.
 */
package com.fentavio.appsprize.ui

import android.content.Context
import com.fentavio.appsprize.data.entity.Campaign
import com.fentavio.appsprize.data.storage.PreferencesStorage

class StatusManager(private val storage: PreferencesStorage, private val context: Context) {
    fun status(campaign: Campaign) = when {
        context.packageManager.getLaunchIntentForPackage(campaign.packageName) != null -> "Installed"
        campaign.id.toString() in storage.clickedCampaigns -> "Clicked"
        else -> "New"
    }
}
