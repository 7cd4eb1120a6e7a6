package com.fentavio.appsprize.ui

import android.app.Activity
import java.lang.ref.WeakReference

class ActivityReference(activity: Activity) {
    private val reference = WeakReference(activity)

    fun get() = reference.get()
}
