package com.fentavio.appsprize.util

import android.app.Activity
import android.content.*

fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
