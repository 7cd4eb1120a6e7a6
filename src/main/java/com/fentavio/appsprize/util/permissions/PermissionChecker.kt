/*
 * Reads this app's usage-stats app op; only an explicit allow counts, so the default mode gives
 * false.
 */
package com.fentavio.appsprize.util.permissions

import android.app.AppOpsManager
import android.content.Context
import android.os.Process

object PermissionChecker {
    fun hasPermission(context: Context) = context.getSystemService(AppOpsManager::class.java)!!
        .checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName) == AppOpsManager.MODE_ALLOWED
}
