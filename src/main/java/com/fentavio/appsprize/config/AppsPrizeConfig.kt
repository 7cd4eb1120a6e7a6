/*
 * Settings that InitializeTask sends and stores; style defaults to whatever a fresh builder
 * produces.
 */
package com.fentavio.appsprize.config

import com.fentavio.appsprize.config.style.AppsPrizeStyleConfig

data class AppsPrizeConfig(val token: String, val userId: String, val serverUrl: String, val style: AppsPrizeStyleConfig = AppsPrizeStyleConfig.Builder().build())
