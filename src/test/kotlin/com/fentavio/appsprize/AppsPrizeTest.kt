package com.fentavio.appsprize

import android.app.Activity
import android.app.AppOpsManager
import android.provider.Settings
import androidx.startup.InitializationProvider
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

class AppsPrizeTest : SdkTest() {
    @Test
    fun initialize() {
        assertEquals(listOf("failed: invalid token"), startSdk("").events)
        assertFalse(manager.isActive)
        assertEquals(listOf("initialized"), startSdk().events)
        assertTrue(manager.isReady())
    }

    @Test
    fun refreshOnReturn() {
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val host = Robolectric.buildActivity(Activity::class.java).setup()
        startSdk()
        val loads = tracked("campaigns").size
        host.pause().stop()
        ShadowLooper.idleMainLooper(1, SECONDS)
        host.start().resume()
        drain()
        assertTrue(tracked("campaigns").size > loads)
    }

    @Test
    fun syncNeedsUsageAccessAndNotifiesLevelsReached() {
        startSdk()
        assertEquals(emptyList<Any>(), tracked("sync"))
        useApp(app, "com.example.puzzle", 25)
        assertEquals(listOf("initialized", "Level 1 reached: 10 coins", "Level 2 reached: 20 coins"), startSdk().events)
    }

    @Test
    fun rewardsAreHandedOnce() {
        useApp(app, "com.example.garden", 12)
        val heard = startSdk()
        AppsPrize.doReward(app, heard)
        AppsPrize.doReward(app, heard)
        drain()
        assertEquals(listOf("initialized", "Level 1 reached: 15 coins", "rewards: [15 coins]", "rewards: []"), heard.events)
    }

    @Test
    fun permission() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertFalse(AppsPrize.hasPermissions(activity))
        assertFalse(AppsPrize.requestPermission(activity))
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
        usageAccess(app, AppOpsManager.MODE_ALLOWED)
        assertTrue(AppsPrize.hasPermissions(activity))
        assertTrue(AppsPrize.requestPermission(activity))
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
