/*
 * Base for manager work: run skips work, with a log line, until the manager is active, and it logs
 * rather than rethrows any exception that work throws.
 */
package com.fentavio.appsprize.data

import com.fentavio.appsprize.util.Logger

abstract class ManagerTask(protected val manager: AppsPrizeManager) : Runnable {
    protected val client get() = manager.client!!

    abstract fun work()

    override fun run() {
        if (!manager.isActive) {
            Logger.log("${javaClass.simpleName}: not initialized")
            return
        }
        try {
            work()
        } catch (e: Exception) {
            Logger.error("${javaClass.simpleName} failed: ${e.message}")
        }
    }
}
