/*
 * Replaces the shared campaign list with the server's list; if the request or parsing throws,
 * ManagerTask logs it and the old list stays.
 */
package com.fentavio.appsprize.data

import com.fentavio.appsprize.data.entity.Campaign
import com.fentavio.appsprize.data.managers.network.*
import com.fentavio.appsprize.ui.ContentHolder

class RefreshTask(manager: AppsPrizeManager) : ManagerTask(manager) {
    override fun work() {
        ContentHolder.content.value = client.post("campaigns").getJSONArray("campaigns").map {
            Campaign(it.getInt("id"), it.getString("packageName"), it.getString("appName"),
                it.getJSONArray("levels").map { level -> level.toRewardLevel() })
        }
    }
}
