package com.fentavio.appsprize

/**
 * Implemented by the host to receive the levels earned and not yet claimed.
 */
interface AppsPrizeRewardListener {
    fun onReward(rewards: List<RewardLevel>)
}
