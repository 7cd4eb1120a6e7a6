/*
 * Fetches pending reward levels and hands them to the given listener, even when the list is empty.
 */
package com.fentavio.appsprize.data

import com.fentavio.appsprize.AppsPrizeRewardListener
import com.fentavio.appsprize.data.managers.network.*

class RewardTask(manager: AppsPrizeManager, private val rewardListener: AppsPrizeRewardListener) : ManagerTask(manager) {
    override fun work() = rewardListener.onReward(client.post("reward").getJSONArray("rewards").map { it.toRewardLevel() })
}
