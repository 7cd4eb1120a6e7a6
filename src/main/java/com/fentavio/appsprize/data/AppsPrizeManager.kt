/*
 * Holds process-wide SDK state shared by tasks and screens: storage, a one-thread dispatcher,
 * selection state, and the config, listener, client and tracker that InitializeTask fills in.
 * Active means a tracker exists; ready also needs a non-empty campaign list.
 */
package com.fentavio.appsprize.data

import android.content.Context
import com.fentavio.appsprize.AppsPrizeListener
import com.fentavio.appsprize.config.AppsPrizeConfig
import com.fentavio.appsprize.data.entity.ui.CampaignSelection
import com.fentavio.appsprize.data.managers.network.*
import com.fentavio.appsprize.data.storage.PreferencesStorage
import com.fentavio.appsprize.ui.ContentHolder
import java.util.concurrent.*
import kotlinx.coroutines.flow.MutableStateFlow

class AppsPrizeManager private constructor(val context: Context) {
    val storage = PreferencesStorage(context)
    val dispatcher = Dispatcher()
    val uiState = UiState()
    var config: AppsPrizeConfig? = null
    var listener: AppsPrizeListener? = null
    var client: ApiClient? = null
    var tracker: Tracker? = null

    val isActive get() = tracker != null

    fun isReady() = isActive && ContentHolder.content.value.isNotEmpty()

    /**
     * Posted tasks run one at a time, in posting order, on one background thread.
     */
    class Dispatcher : Executor by Executors.newSingleThreadExecutor() {
        fun post(task: Runnable) = execute(task)
    }

    class UiState {
        val selectedCampaign = MutableStateFlow<CampaignSelection?>(null)
    }

    companion object {
        private var instance: AppsPrizeManager? = null

        /**
         * Synchronized so that racing first calls build only one instance; it holds the
         * application context, never the Activity passed in.
         */
        @Synchronized
        fun get(context: Context) = instance ?: AppsPrizeManager(context.applicationContext).also { instance = it }
    }
}
