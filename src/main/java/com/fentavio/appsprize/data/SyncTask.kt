/*
 * Reports foreground minutes for campaign packages and forwards any returned notifications to the
 * manager's listener; without usage access it logs and sends nothing.
 */
package com.fentavio.appsprize.data

import android.app.usage.UsageStatsManager
import com.fentavio.appsprize.AppsPrizeNotification
import com.fentavio.appsprize.data.managers.network.map
import com.fentavio.appsprize.ui.ContentHolder
import com.fentavio.appsprize.util.Logger
import com.fentavio.appsprize.util.permissions.PermissionChecker
import org.json.JSONObject

class SyncTask(manager: AppsPrizeManager) : ManagerTask(manager) {
    override fun work() {
        if (!PermissionChecker.hasPermission(manager.context)) {
            Logger.log("SyncTask: no usage access")
            return
        }
        // Aggregates usage from time zero to now, keyed by package name.
        val stats = manager.context.getSystemService(UsageStatsManager::class.java)!!.queryAndAggregateUsageStats(0, System.currentTimeMillis())
        val usage = JSONObject()
        // Only loaded campaigns count, in whole minutes rounded down: 1,559,000 ms, which is 25
        // minutes 59 seconds, sends 25. Packages without stats are left out.
        ContentHolder.content.value.forEach { stats[it.packageName]?.run { usage.put(packageName, totalTimeInForeground / 60_000) } }
        val notifications = client.post("sync", JSONObject().put("usage", usage)).getJSONArray("notifications").map {
            // A missing iconUrl gives null and a missing timestamp gives 0.
            AppsPrizeNotification(it.getInt("id"), it.getInt("campaignId"), it.getString("appName"), it.getString("description"),
                it.getBoolean("hasRead"), it.optString("iconUrl", null), it.optLong("timestamp"))
        }
        // An empty list triggers no callback.
        if (notifications.isNotEmpty()) manager.listener?.onNotification(notifications)
    }
}
