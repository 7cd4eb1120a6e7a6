/*
 * Host callbacks: InitializeTask reports success or failure, and SyncTask delivers only non-empty
 * notification lists.
 */
package com.fentavio.appsprize

interface AppsPrizeListener {
    fun onInitialize()
    fun onInitializeFailed(errorMessage: String)
    fun onNotification(notifications: List<AppsPrizeNotification>)
}
