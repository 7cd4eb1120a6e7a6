/*
 * Host callback that RewardTask calls with the reward levels the server returned.
 */
package com.fentavio.appsprize

interface AppsPrizeRewardListener {
    fun onReward(rewards: List<RewardLevel>)
}
