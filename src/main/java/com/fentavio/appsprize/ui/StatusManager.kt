package com.fentavio.appsprize.ui

import android.content.Context
import android.content.pm.PackageManager
import com.fentavio.appsprize.data.entity.Campaign
import com.fentavio.appsprize.data.storage.PreferencesStorage

class StatusManager(private val storage: PreferencesStorage, private val context: Context) {
    fun status(campaign: Campaign) = when {
        isInstalled(campaign.packageName) -> "Installed"
        campaign.id.toString() in storage.clickedCampaigns -> "Clicked"
        else -> "New"
    }

    private fun isInstalled(packageName: String) = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
