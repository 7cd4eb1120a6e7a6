/*
 * Sends the init request and, only on success, stores the session and wires config, listener,
 * client and tracker into the manager before reporting.
 */
package com.fentavio.appsprize.data

import com.fentavio.appsprize.AppsPrizeListener
import com.fentavio.appsprize.config.AppsPrizeConfig
import com.fentavio.appsprize.data.managers.network.*
import org.json.JSONObject

class InitializeTask(private val listener: AppsPrizeListener?, private val config: AppsPrizeConfig, private val manager: AppsPrizeManager) : Runnable {
    override fun run() {
        val client = ApiClient(config.serverUrl, manager.storage)
        try {
            manager.storage.session = client.post("init", JSONObject().put("token", config.token).put("userId", config.userId)).getString("session")
        } catch (e: Exception) {
            listener?.onInitializeFailed(e.message.toString())
            // On failure nothing is wired, so the manager stays inactive.
            return
        }
        manager.config = config
        manager.listener = listener
        manager.client = client
        // Tracker is set last because isActive tests it, and active ManagerTasks then read client
        // with !!.
        manager.tracker = Tracker(manager)
        listener?.onInitialize()
    }
}
