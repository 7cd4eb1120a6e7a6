/*
 * One offer: server id, target package, display name and its reward levels.
 */
package com.fentavio.appsprize.data.entity

import com.fentavio.appsprize.RewardLevel

data class Campaign(val id: Int, val packageName: String, val appName: String, val levels: List<RewardLevel>)
