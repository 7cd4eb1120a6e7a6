package com.fentavio.appsprize

/**
 * Container for a notification entry.
 */
data class AppsPrizeNotification(
    val id: Int,
    val campaignId: Int,
    val appName: String,
    val description: String,
    val hasRead: Boolean,
    val iconUrl: String?,
    val timestamp: Long?
)
