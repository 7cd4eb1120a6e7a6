/*
 * Keeps the session, blocked packages and clicked campaign ids in a private preferences file;
 * apply writes to disk later, but the next read already sees the new value.
 */
package com.fentavio.appsprize.data.storage

import android.content.Context

class PreferencesStorage(context: Context) {
    private val preferences = context.getSharedPreferences("appsprize", Context.MODE_PRIVATE)

    var session: String?
        get() = preferences.getString("session", null)
        set(value) = preferences.edit().putString("session", value).apply()

    /**
     * Missing keys read as an empty set; a caller's += builds a new set and stores it whole.
     */
    var blockedApps: Set<String>
        get() = preferences.getStringSet("blocked_apps", null).orEmpty()
        set(value) = preferences.edit().putStringSet("blocked_apps", value).apply()

    var clickedCampaigns: Set<String>
        get() = preferences.getStringSet("clicked_campaigns", null).orEmpty()
        set(value) = preferences.edit().putStringSet("clicked_campaigns", value).apply()
}
