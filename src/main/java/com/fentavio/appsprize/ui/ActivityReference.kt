/*
 * Weak activity handle, so SessionViewModel does not keep a finished activity alive.
 */
package com.fentavio.appsprize.ui

import android.app.Activity
import java.lang.ref.WeakReference

class ActivityReference(activity: Activity) : WeakReference<Activity>(activity)
