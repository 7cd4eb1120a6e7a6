package com.fentavio.appsprize

/**
 * Container for a reward level entry.
 */
data class RewardLevel(
    val level: Int,
    val points: Int,
    val currency: String
)
