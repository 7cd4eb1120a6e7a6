/*
 * Info, debug and error log wrappers that share one tag.
 */
package com.fentavio.appsprize.util

import android.util.Log

object Logger {
    private const val TAG = "[AppsPrize] "

    fun log(message: String) = Log.i(TAG, message)
    fun debug(message: String) = Log.d(TAG, message)
    fun error(message: String) = Log.e(TAG, message)
}
