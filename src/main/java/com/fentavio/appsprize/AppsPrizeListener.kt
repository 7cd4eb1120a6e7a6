package com.fentavio.appsprize

/**
 * Implemented by the host to hear the outcome of initialize and the levels newly reached.
 */
interface AppsPrizeListener {
    fun onInitialize()
    fun onInitializeFailed(errorMessage: String)
    fun onNotification(notifications: List<AppsPrizeNotification>)
}
