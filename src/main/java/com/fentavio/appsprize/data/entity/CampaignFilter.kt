/*
 * Campaign ids sent with a tracking event; a null filter sends an empty array.
 */
package com.fentavio.appsprize.data.entity

data class CampaignFilter(val campaignIds: List<Int>)
