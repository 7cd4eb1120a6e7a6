/*
 * track returns at once and the request runs later on the dispatcher; it is skipped if the manager
 * is inactive, and a null details value is omitted.
 */
package com.fentavio.appsprize.data.managers.network

import com.fentavio.appsprize.data.*
import com.fentavio.appsprize.data.entity.CampaignFilter
import org.json.*

class Tracker(private val manager: AppsPrizeManager) {
    fun track(state: ActivityState, filter: CampaignFilter?, details: String?) = manager.dispatcher.post(object : ManagerTask(manager) {
        override fun work() {
            client.post("track", JSONObject().put("state", state.name).put("campaignIds", JSONArray(filter?.campaignIds.orEmpty())).putOpt("details", details))
        }
    })
}
