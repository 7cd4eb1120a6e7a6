/*
 * Adds packages to the stored blocked set; ScreenContent hides their campaigns.
 */
package com.fentavio.appsprize.data

class BlockAppsAction(manager: AppsPrizeManager, private val packageNames: List<String>) : ManagerTask(manager) {
    override fun work() {
        manager.storage.blockedApps += packageNames
    }
}
