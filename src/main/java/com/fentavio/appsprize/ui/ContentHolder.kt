/*
 * Process-wide campaign list that RefreshTask replaces; it is empty until then, so isReady is
 * false.
 */
package com.fentavio.appsprize.ui

import com.fentavio.appsprize.data.entity.Campaign
import kotlinx.coroutines.flow.MutableStateFlow

object ContentHolder {
    val content = MutableStateFlow<List<Campaign>>(emptyList())
}
