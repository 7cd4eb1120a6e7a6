package com.fentavio.appsprize.service

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import com.fentavio.appsprize.data.AppsPrizeManager
import com.fentavio.appsprize.data.BlockAppsAction
import com.fentavio.appsprize.util.Logger

class AppsPrizeInstallReceiver : BroadcastReceiver() {

    companion object {
        @JvmStatic
        fun sendBlockBroadcast(context: Context, packageName: String, blockIds: List<String>) {
            val intent = Intent()
            intent.component = ComponentName(packageName, AppsPrizeInstallReceiver::class.java.name)
            intent.action = "com.fentavio.appsprize.ACTION_BLOCK_APP"
            intent.putStringArrayListExtra("package_names", ArrayList(blockIds))
            context.sendBroadcast(intent)
        }

    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return
        if (context == null) return
        if (intent.action != "com.fentavio.appsprize.ACTION_BLOCK_APP") {
            Log.w("[AppsPrize] ", "AppsPrizeReceiver: Invalid action ${intent.action}")
            return
        }
        val packageNames = intent.getStringArrayListExtra("package_names")?.filterNotNull()
        Logger.log("AppsPrizeReceiver: try blocking $packageNames")
        if (packageNames != null) {
            val apm = AppsPrizeManager.get(context)
            apm.dispatcher.execute(
                BlockAppsAction(apm, packageNames)
            )
        }
    }

}
