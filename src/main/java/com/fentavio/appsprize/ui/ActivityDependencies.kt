/*
 * Gives an activity's view models the manager built on the application context.
 */
package com.fentavio.appsprize.ui

import android.app.Activity
import com.fentavio.appsprize.data.AppsPrizeManager

class ActivityDependencies(activity: Activity) {
    val manager = AppsPrizeManager.get(activity)
}
