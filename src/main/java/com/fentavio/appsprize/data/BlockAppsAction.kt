package com.fentavio.appsprize.data

/** Stores the package names whose campaigns the offer wall hides. */
class BlockAppsAction(manager: AppsPrizeManager, private val packageNames: List<String>) : ManagerTask(manager) {
    override fun work() {
        manager.storage.blockedApps += packageNames
    }
}
