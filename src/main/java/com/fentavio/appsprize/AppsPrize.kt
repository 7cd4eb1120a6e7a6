/*
 * Forwards public SDK calls to the per-context AppsPrizeManager: reward, initialization and
 * refresh work are posted as tasks to its dispatcher, and launching builds an intent for
 * AptActivity only once the manager reports ready. Initialization queues InitializeTask,
 * RefreshTask and SyncTask in that order. It also registers a process lifecycle observer that
 * queues another RefreshTask when the app resumes after a pause. The shared activityPresent flag
 * blocks new launches while it is true, and open records the chosen campaign in the manager's UI
 * state before launching. Permission helpers delegate to PermissionChecker and can send the user
 * to the usage access settings.
 */
package com.fentavio.appsprize

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import com.fentavio.appsprize.config.AppsPrizeConfig
import com.fentavio.appsprize.data.AppsPrizeManager
import com.fentavio.appsprize.data.InitializeTask
import com.fentavio.appsprize.data.RefreshTask
import com.fentavio.appsprize.data.RewardTask
import com.fentavio.appsprize.data.SyncTask
import com.fentavio.appsprize.data.entity.CampaignFilter
import com.fentavio.appsprize.data.entity.ui.CampaignSelection
import com.fentavio.appsprize.data.managers.network.ActivityState
import com.fentavio.appsprize.ui.AptActivity
import com.fentavio.appsprize.util.Logger
import com.fentavio.appsprize.util.findActivity
import com.fentavio.appsprize.util.permissions.PermissionChecker

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * High level public API class for interfacing with the AppsPrize SDK.
 */
object AppsPrize {
    /**
     * Starts false; launchActivity and open read it and return false without launching while it is
     * true.
     */
    internal var activityPresent = MutableStateFlow(false)

    @JvmStatic
    fun doReward(context: Context, rewardListener: AppsPrizeRewardListener) {
        with(AppsPrizeManager.get(context)) {
            dispatcher.post(RewardTask(this, rewardListener))
        }
    }

    @JvmStatic
    fun getActivityIntent(context: Context): Intent? {
        with(AppsPrizeManager.get(context)) {
            // Without a ready manager no intent is built, and callers such as launch get null and
            // report false.
            if (this.isReady()) {
                return Intent(context, AptActivity::class.java)
            }
        }

        return null
    }

    /**
     * Returns whether the current application has AppsPrize compatible permissions.
     */
    @JvmStatic
    fun hasPermissions(context: Context) = PermissionChecker.hasPermission(context)

    /**
     * Initializes the AppsPrize service and performs all required background synchronization.
     */
    @JvmStatic
    fun initialize(context: Context, config: AppsPrizeConfig, listener: AppsPrizeListener?) {
        with(AppsPrizeManager.get(context)) {
            // Posted in this order, so the dispatcher receives initialization before refresh and
            // sync.
            dispatcher.post(InitializeTask(listener, config, this))
            dispatcher.post(RefreshTask(this))
            dispatcher.post(SyncTask(this))

            attachApplicationLifecycle(context)
        }
    }

    /**
     * Returns true only when an intent was obtained and startActivity was called; a null intent
     * yields false.
     */
    private fun launch(activity: Activity): Boolean =
        this.getActivityIntent(activity)?.let {
            activity.startActivity(it)
            true
        } ?: false

    @JvmStatic
    fun launchActivity(activity: Activity): Boolean {
        // The open click is tracked before the activityPresent check, so it is recorded even when
        // no launch follows; tracker may be null.
        AppsPrizeManager.get(activity).tracker?.track(ActivityState.OpenClicked, null, null)
        if (activityPresent.value) {
            return false
        }

        return launch(activity)
    }



    /**
     * Launches the AppsPrize activity with the given campaign selected.
     */
    @JvmStatic
    fun open(activity: Activity, campaignId: Int): Boolean {
        AppsPrizeManager.get(activity).tracker?.track(ActivityState.OpenClicked, CampaignFilter(campaignIds = listOf(campaignId)), null)
        if (activityPresent.value) {
            return false
        }
        // Set before launch, so the selection is stored even if the manager is not ready; for
        // example, open(activity, 7) stores CampaignSelection(7).
        AppsPrizeManager.get(activity).uiState.selectedCampaign.value = CampaignSelection(campaignId)

        return launch(activity)
    }

    /**
     * Opens the usage access settings when the permission is missing; returns whether it is already granted.
     */
    @JvmStatic
    fun requestPermission(context: Context): Boolean {
        if (!PermissionChecker.hasPermission(context)) {
            Log.w("[AppsPrize] ", "AppsPrize:does not have permission")

            try {
                val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).apply {
                    data = Uri.fromParts("package", context.packageName, null)
                }

                // Uses request code 1; when no Activity is found from the context, nothing is
                // started but false is still returned.
                context.findActivity()?.startActivityForResult(intent, 1)
            } catch (ex: Exception) {
                Logger.error(ex.localizedMessage ?: "Cannot navigate request stats permissions")
            }

            return false
        }

        return true
    }

    private fun attachApplicationLifecycle(context: Context) {
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : LifecycleEventObserver {
            // Tracks whether a pause was seen, so the first ON_RESUME after attaching does not
            // trigger a refresh.
            private var hasPaused: Boolean = false

            override fun onStateChanged(src: LifecycleOwner, event: Lifecycle.Event) =
                when (event) {
                    Lifecycle.Event.ON_RESUME -> {
                        Logger.debug("Application::Event [ON_RESUME] - hasPaused=$hasPaused")
                        when(hasPaused) {
                            true -> {
                                hasPaused = false
                                AppsPrizeManager.get(context).run {
                                    dispatcher.post(RefreshTask(this))
                                }
                            }
                            else -> {}
                        }
                    }
                    Lifecycle.Event.ON_PAUSE -> {
                        hasPaused = true
                    }
                    else -> {}
                }
        })
    }
}
