/*
 * Robolectric tests of the SDK's entry points against a local StandInServer, plus an example host
 * run. Each test resets the manager singleton and drains the main looper and dispatcher before
 * asserting, so asynchronous work has finished. Heard records callbacks as strings, so whole event
 * sequences compare as text; screen, nodes and texts build the SDK activity and read its Compose
 * semantics tree.
 */
package com.fentavio.appsprize

import ai.bohemian.multipolls.*
import android.app.*
import android.app.usage.UsageStatsManager
import android.content.*
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.*
import androidx.startup.InitializationProvider
import com.facebook.react.bridge.*
import com.fentavio.appsprize.config.AppsPrizeConfig
import com.fentavio.appsprize.config.style.AppsPrizeStyleConfig
import com.fentavio.appsprize.data.AppsPrizeManager
import com.fentavio.appsprize.service.AppsPrizeInstallReceiver
import com.fentavio.appsprize.ui.AptActivity
import java.util.concurrent.*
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
    /**
     * JUnit makes a new instance per test, so each test gets its own server, port, sessions and
     * rewards.
     */
    private val server = StandInServer()
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun newProcess() { // Robolectric keeps statics between tests
        // Clears the private singleton by reflection so the next get builds a manager with no
        // tracker or config.
        AppsPrizeManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        AppsPrize.activityPresent.value = false
        usageAccess(app, AppOpsManager.MODE_DEFAULT)
    }

    @After
    fun flush() = drain(app) // runs pending frames, else the next screen stalls

    /**
     * Initializes and drains, so the returned Heard already holds the outcome; a blank token makes
     * init fail.
     */
    private fun startSdk(token: String = "t", style: AppsPrizeStyleConfig = AppsPrizeStyleConfig.Builder().build()) =
        Heard().also { AppsPrize.initialize(app, AppsPrizeConfig(token, "user", server.url, style), it); drain(app) }

    private fun calls(path: String) = server.calls.count { it.first == path }

    @Test
    fun initialize() {
        // A blank token fails and leaves the manager inactive, since the tracker is never set.
        assertEquals("[failed: invalid token]", "${startSdk("").events}")
        assertFalse(AppsPrizeManager.get(app).isActive)
        assertEquals("[initialized]", "${startSdk().events}")
        // The test expects the campaign list to be loaded once initialize has drained, because
        // isReady needs it.
        assertTrue(AppsPrizeManager.get(app).isReady())
    }

    @Test
    fun refreshOnReturn() {
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val host = Robolectric.buildActivity(Activity::class.java).setup()
        startSdk()
        val loads = calls("campaigns")
        // Each lifecycle step is drained so queued work, such as a refresh, finishes before
        // counting.
        drain(host.pause().stop().get())
        drain(host.start().resume().get())
        assertTrue(calls("campaigns") > loads)
    }

    @Test
    fun syncNeedsUsageAccessAndEarnsRewardsOnce() {
        startSdk()
        // 25 minutes reaches levels 1 and 2 at StandInServer's 10 minutes per level, but not level
        // 3 at 30.
        useApp(app, "com.example.puzzle", 25)
        // Usage access came only after the first initialize, and SyncTask posts nothing without
        // it; the test expects one sync overall.
        val heard = startSdk()
        // The second reward call gets an empty list, because the server clears rewards once it has
        // returned them.
        repeat(2) { AppsPrize.doReward(app, heard) }
        drain(app)
        assertEquals("[initialized, Level 1 reached: 10 coins, Level 2 reached: 20 coins, rewards: [10, 20], rewards: []]", "${heard.events}")
        assertEquals(1, calls("sync"))
    }

    @Test
    fun permission() {
        // Without usage access both calls return false, and requesting starts an activity that
        // carries this app's package URI.
        assertFalse(AppsPrize.hasPermissions(host) || AppsPrize.requestPermission(host))
        assertEquals("package:${app.packageName}", shadowOf(host).nextStartedActivity.dataString)
        useApp(app, "", 0)
        assertTrue(AppsPrize.requestPermission(host))
    }

    @Test
    fun launchAndOpenOnCampaign() {
        assertFalse(AppsPrize.launchActivity(host))
        startSdk()
        // Opening campaign 2 returns true and starts the SDK screen, which is built here from that
        // intent.
        assertTrue(AppsPrize.open(host, 2))
        val screen = screen(shadowOf(host).nextStartedActivity).get()
        assertFalse(AppsPrize.launchActivity(host))
        // Exactly one row is selected: the one for the opened campaign.
        val selected = screen.nodes().single { it.config.getOrNull(SemanticsProperties.Selected) == true }
        assertEquals("Word Garden · New", selected.children.texts()[0])
        assertEquals("[(OpenClicked, [2]), (Opened, []), (OpenClicked, [])]", "${server.calls.mapNotNull { it.second.opt("state")?.to(it.second["campaignIds"]) }}")
    }

    @Test
    fun screenShowsCampaignsAndOpensThem() {
        assertTrue(screen().get().isFinishing)
        startSdk()
        val screen = screen()
        val nodes = screen.get().nodes()
        assertEquals("[Offers, Puzzle Quest · New, Level 1: 10 coins, Level 2: 20 coins, Level 3: 30 coins]", "${nodes.texts().take(5)}")
        // Invokes the row's click action directly, as a tap would.
        nodes.first { "Puzzle Quest · New" in it.children.texts() }.config[SemanticsActions.OnClick].action!!()
        // The app is not installed, so the store link opens, with referrer s1 because init was the
        // server's first request.
        assertEquals("market://details?id=com.example.puzzle&referrer=s1", shadowOf(screen.get()).nextStartedActivity.dataString)
        assertTrue("Puzzle Quest · Clicked" in screen.pause().resume().get().nodes().texts())
    }

    @Test
    fun styleTitleAndBlockedApps() {
        startSdk(style = AppsPrizeStyleConfig.Builder().setOffersTitleText("Daily").build())
        // Blocks a package through the receiver's broadcast; the drain lets the block be stored
        // before the screen reads it.
        AppsPrizeInstallReceiver.sendBlockBroadcast(app, app.packageName, listOf("com.example.garden"))
        drain(app)
        assertEquals("[Daily, Puzzle Quest · New, Level 1: 10 coins, Level 2: 20 coins, Level 3: 30 coins]", "${screen().get().nodes().texts()}")
    }

    @Test
    fun reactPackageGivesModuleThatResolvesNull() {
        val module = AttributionTokenPackage().createNativeModules(ReactApplicationContext(app)).single() as AttributionTokenModule
        val answers = mutableListOf<Any?>(module.name)
        module.getAttributionToken(PromiseImpl({ answers.addAll(it) }, { answers.add("rejected") }))
        // The module is named AttributionTokenModule and resolves null rather than rejecting.
        assertEquals("[AttributionTokenModule, null]", "$answers")
    }
}

class Heard : AppsPrizeListener, AppsPrizeRewardListener {
    val events = mutableListOf<String>()
    override fun onInitialize() { events += "initialized" }
    override fun onInitializeFailed(errorMessage: String) { events += "failed: $errorMessage" }
    override fun onNotification(notifications: List<AppsPrizeNotification>) { notifications.mapTo(events) { it.description } }
    override fun onReward(rewards: List<RewardLevel>) { events += "rewards: ${rewards.map { it.points }}" }
}

/**
 * Runs up to one second of main looper work, then waits until every task queued on the dispatcher
 * before the latch has run.
 */
fun drain(context: Context) {
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    CountDownLatch(1).apply { AppsPrizeManager.get(context).dispatcher.post { countDown() } }.await()
}

fun usageAccess(context: Context, mode: Int) =
    shadowOf(context.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.packageName, mode)

fun useApp(context: Context, packageName: String, minutes: Long) {
    usageAccess(context, AppOpsManager.MODE_ALLOWED)
    // Minutes become milliseconds, so 25 becomes 1,500,000, in one INTERVAL_BEST entry.
    shadowOf(context.getSystemService(UsageStatsManager::class.java)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
        UsageStatsBuilder.newBuilder().setPackageName(packageName).setTotalTimeInForeground(minutes * 60_000).build())
}

fun screen(intent: Intent? = null) = Robolectric.buildActivity(AptActivity::class.java, intent).setup()

fun Activity.nodes(): List<SemanticsNode> {
    drain(this)
    // Assumes the content view's first child's first child is the Compose view root; otherwise the
    // cast throws.
    val root = (findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) as ViewRootForTest
    return root.semanticsOwner.getAllSemanticsNodes(false)
}

fun List<SemanticsNode>.texts() = flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }

/** The example: the host app's part. */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val host = Heard()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        fun offerWall() = AppsPrize.launchActivity(activity).let { screen(shadowOf(activity).nextStartedActivity).stop().get().nodes().texts() }
        useApp(app, "com.example.puzzle", 25)
        AppsPrize.initialize(app, AppsPrizeConfig("demo-token", "demo-user", StandInServer().url), host)
        drain(app)
        val offers = offerWall()
        AppsPrize.doReward(app, host)
        AppsPrizeInstallReceiver.sendBlockBroadcast(app, app.packageName, listOf("com.example.puzzle"))
        drain(app)
        // Shows what a host sees: the callbacks, the offers, and the offers after blocking Puzzle
        // Quest.
        println("host heard: ${host.events}\noffer wall: $offers\nafter blocking: ${offerWall()}")
        val module = AttributionTokenPackage().createNativeModules(ReactApplicationContext(app)).single() as AttributionTokenModule
        module.getAttributionToken(PromiseImpl({ println("${module.name} resolved: ${it.toList()}") }, null))
    }
}
