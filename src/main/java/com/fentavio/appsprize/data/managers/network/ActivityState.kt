/*
 * Tracking event kinds; Tracker sends the constant's name as the state.
 */
package com.fentavio.appsprize.data.managers.network

enum class ActivityState { OpenClicked, Opened }
