/*
 * Campaign id whose offer row ScreenContent highlights.
 */
package com.fentavio.appsprize.data.entity.ui

data class CampaignSelection(val campaignId: Int)
