package com.fentavio.appsprize.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.fentavio.appsprize.AppsPrize
import com.fentavio.appsprize.data.AppsPrizeManager
import com.fentavio.appsprize.data.managers.network.ActivityState
import com.fentavio.appsprize.data.storage.PreferencesStorage
import com.fentavio.appsprize.ui.viewmodels.BlockViewModel
import com.fentavio.appsprize.ui.viewmodels.SessionViewModel
import com.fentavio.appsprize.ui.viewmodels.StatusViewModel
import com.fentavio.appsprize.ui.viewmodels.StatusRefreshTask
import com.fentavio.appsprize.ui.viewmodels.ScreenContent
import kotlinx.coroutines.launch

class AptActivity : ComponentActivity() {

    private val sessionViewModel by lazy {
            val prefStorage = AppsPrizeManager.get(applicationContext).storage
            val activityReference = ActivityReference(this)
            val sessionProviderFactory = SessionViewModel.SessionViewModelFactory(prefStorage, activityReference)

            ViewModelProvider(this, sessionProviderFactory)[SessionViewModel::class.java]
        }
    private val blockViewModel by lazy {
        val factory = BlockViewModel.BlockViewModelFactory(ActivityDependencies(this))
        ViewModelProvider(this, factory)[BlockViewModel::class.java]
    }
    private val statusViewModel by lazy {
        val factory = StatusViewModel.StatusViewModelFactory(StatusManager(PreferencesStorage(applicationContext),this))
        ViewModelProvider(this, factory)[StatusViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (AppsPrizeManager.get(applicationContext).isActive.not()){
            finish()
            return
        }
        blockViewModel.updateState(ActivityState.Opened, null)
        setContent {
            ScreenContent(sessionViewModel, blockViewModel, statusViewModel, ContentHolder.content)
        }
    }

    override fun onResume() {
        super.onResume()
        with(statusViewModel) { viewModelScope.launch { StatusRefreshTask(this@with) } }
    }

    override fun onStart() {
        super.onStart()
        AppsPrize.activityPresent.value = true
    }

    override fun onStop() {
        super.onStop()
        AppsPrize.activityPresent.value = false
    }
}
