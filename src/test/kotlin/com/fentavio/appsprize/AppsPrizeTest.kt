package com.fentavio.appsprize

import ai.bohemian.multipolls.AttributionTokenModule
import ai.bohemian.multipolls.AttributionTokenPackage
import android.app.Activity
import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.content.*
import android.os.Process
import android.provider.Settings
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.*
import androidx.startup.InitializationProvider
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.fentavio.appsprize.config.AppsPrizeConfig
import com.fentavio.appsprize.config.style.AppsPrizeStyleConfig
import com.fentavio.appsprize.data.AppsPrizeManager
import com.fentavio.appsprize.service.AppsPrizeInstallReceiver
import com.fentavio.appsprize.ui.AptActivity
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder
import stubs.StandInServer

@RunWith(RobolectricTestRunner::class)
class AppsPrizeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = StandInServer()

    @Before
    fun newProcess() { // Robolectric keeps statics between tests
        AppsPrizeManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        AppsPrize.activityPresent.value = false
        usageAccess(app, AppOpsManager.MODE_DEFAULT)
    }

    @After
    fun stop() {
        drain(app) // the frames left, else the next screen does not recompose
        server.stop()
    }

    private fun startSdk(token: String = "t", style: AppsPrizeStyleConfig = AppsPrizeStyleConfig.Builder().build()) =
        Heard().also { AppsPrize.initialize(app, AppsPrizeConfig(token, "user", server.url, style), it); drain(app) }

    private fun calls(path: String) = server.calls.filter { it.first == path }.map { it.second }

    private fun host() = Robolectric.buildActivity(Activity::class.java).setup()

    private fun screen(intent: Intent? = null) = Robolectric.buildActivity(AptActivity::class.java, intent).setup()

    @Test
    fun initialize() {
        assertEquals("[failed: invalid token]", "${startSdk("").events}")
        assertFalse(AppsPrizeManager.get(app).isActive)
        assertEquals("[initialized]", "${startSdk().events}")
        assertTrue(AppsPrizeManager.get(app).isReady())
    }

    @Test
    fun refreshOnReturn() {
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val host = host()
        startSdk()
        val loads = calls("campaigns").size
        drain(host.pause().stop().get())
        drain(host.start().resume().get())
        assertTrue(calls("campaigns").size > loads)
    }

    @Test
    fun syncNeedsUsageAccess() {
        startSdk()
        assertEquals(0, calls("sync").size)
        useApp(app, "com.example.puzzle", 25)
        assertEquals("[initialized, Level 1 reached: 10 coins, Level 2 reached: 20 coins]", "${startSdk().events}")
    }

    @Test
    fun rewardsAreHandedOnce() {
        useApp(app, "com.example.garden", 12)
        val heard = startSdk()
        repeat(2) { AppsPrize.doReward(app, heard) }
        drain(app)
        assertEquals("[initialized, Level 1 reached: 15 coins, rewards: [15], rewards: []]", "${heard.events}")
    }

    @Test
    fun permission() {
        val activity = host().get()
        assertFalse(AppsPrize.hasPermissions(activity) || AppsPrize.requestPermission(activity))
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS + " package:" + app.packageName, "${settings.action} ${settings.data}")
        useApp(app, "", 0)
        assertTrue(AppsPrize.hasPermissions(activity) && AppsPrize.requestPermission(activity))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun launchActivity() {
        val host = host().get()
        assertFalse(AppsPrize.getActivityIntent(host) != null || AppsPrize.launchActivity(host))
        startSdk()
        assertTrue(AppsPrize.launchActivity(host))
        assertEquals(AptActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
        screen()
        assertFalse(AppsPrize.launchActivity(host))
        drain(app)
        assertEquals("[OpenClicked, Opened, OpenClicked]", "${calls("track").map { it["state"] }}")
    }

    @Test
    fun openSelectsCampaign() {
        startSdk()
        val host = host().get()
        assertTrue(AppsPrize.open(host, 2))
        val selected = screen(shadowOf(host).nextStartedActivity).get().nodes().single { it.config.getOrNull(SemanticsProperties.Selected) == true }
        assertEquals("Word Garden · New", selected.children.texts()[0])
        assertEquals("[2]", "${calls("track")[0]["campaignIds"]}")
    }

    @Test
    fun screenShowsCampaignsAndOpensThem() {
        assertTrue(screen().get().isFinishing)
        startSdk()
        val garden = ComponentName("com.example.garden", "Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(garden)
        shadowOf(app.packageManager).addIntentFilterForActivity(garden, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val screen = screen()
        val activity = screen.get()
        fun click(text: String) = activity.nodes().first { it.children.texts().firstOrNull() == text }.config[SemanticsActions.OnClick].action!!()
        assertEquals("[Offers, Puzzle Quest · New, Level 1: 10 coins, Level 2: 20 coins, Level 3: 30 coins, Word Garden · Installed]",
            "${activity.nodes().texts().take(6)}")
        click("Puzzle Quest · New")
        click("Word Garden · Installed")
        assertEquals(garden, shadowOf(activity).nextStartedActivity.component)
        assertEquals("market://details?id=com.example.puzzle&referrer=s1", shadowOf(activity).nextStartedActivity.dataString)
        screen.pause().resume()
        click("Puzzle Quest · Clicked")
    }

    @Test
    fun styleSetsTitle() {
        startSdk(style = AppsPrizeStyleConfig.Builder().setOffersTitleText("Daily").build())
        assertEquals("Daily", screen().get().nodes().texts()[0])
    }

    @Test
    fun blockBroadcastHidesCampaign() {
        startSdk()
        AppsPrizeInstallReceiver.sendBlockBroadcast(app, app.packageName, listOf("com.example.garden"))
        app.sendBroadcast(Intent("other").setClassName(app, AppsPrizeInstallReceiver::class.java.name)
            .putStringArrayListExtra("package_names", arrayListOf("com.example.puzzle")))
        drain(app)
        assertEquals("[Puzzle Quest · New]", "${screen().get().nodes().texts().filter { "·" in it }}")
    }

    @Test
    fun reactPackageGivesModuleThatResolvesNull() {
        val module = AttributionTokenPackage().createNativeModules(ReactApplicationContext(app)).single() as AttributionTokenModule
        val answers = mutableListOf<Any?>(module.name)
        module.getAttributionToken(PromiseImpl({ answers.addAll(it) }, { answers.add("rejected") }))
        assertEquals("[AttributionTokenModule, null]", "$answers")
    }
}

// The host's part under Robolectric, shared with the example.

class Heard : AppsPrizeListener, AppsPrizeRewardListener {
    val events = mutableListOf<String>()
    override fun onInitialize() { events += "initialized" }
    override fun onInitializeFailed(errorMessage: String) { events += "failed: $errorMessage" }
    override fun onNotification(notifications: List<AppsPrizeNotification>) { notifications.mapTo(events) { it.description } }
    override fun onReward(rewards: List<RewardLevel>) { events += "rewards: ${rewards.map { it.points }}" }
}

/** Runs what the main looper holds, then waits until the SDK's thread has run what is queued. */
fun drain(context: Context) {
    ShadowLooper.idleMainLooper(1, SECONDS)
    CountDownLatch(1).apply { AppsPrizeManager.get(context).dispatcher.post { countDown() } }.await()
}

fun usageAccess(context: Context, mode: Int) =
    shadowOf(context.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName, mode)

/** Grants usage access and lets an app run in the foreground for some minutes. */
fun useApp(context: Context, packageName: String, minutes: Long) {
    usageAccess(context, AppOpsManager.MODE_ALLOWED)
    shadowOf(context.getSystemService(UsageStatsManager::class.java)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
        UsageStatsBuilder.newBuilder().setPackageName(packageName).setTotalTimeInForeground(minutes * 60_000).build())
}

/** The semantics nodes of the activity's Compose screen. */
fun Activity.nodes(): List<SemanticsNode> {
    drain(this)
    val composeView = findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
    fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
    return walk((composeView.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode)
}

fun List<SemanticsNode>.texts() = flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
