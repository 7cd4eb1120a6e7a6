package com.fentavio.appsprize

import android.app.Activity
import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.os.Process
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.fentavio.appsprize.config.AppsPrizeConfig
import com.fentavio.appsprize.config.style.AppsPrizeStyleConfig
import com.fentavio.appsprize.data.AppsPrizeManager
import com.fentavio.appsprize.ui.ContentHolder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder
import stubs.StandInServer

/** The host's part under Robolectric: the stand-in server, a listener that records, and screen reading. */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {
    val app get() = RuntimeEnvironment.getApplication()
    val manager get() = AppsPrizeManager.get(app)
    lateinit var server: StandInServer

    @Before
    fun start() {
        // Robolectric keeps statics between tests: each test starts with a new SDK state
        AppsPrizeManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        ContentHolder.content.value = emptyList()
        AppsPrize.activityPresent.value = false
        usageAccess(app, AppOpsManager.MODE_DEFAULT)
        server = StandInServer()
    }

    @After
    fun stop() = server.stop()

    fun startSdk(token: String = "token", style: AppsPrizeStyleConfig = AppsPrizeStyleConfig.Builder().build()) =
        Heard(false).also { AppsPrize.initialize(app, AppsPrizeConfig(token, "user", server.url, style), it); drain() }

    fun drain() = drain(app)

    fun tracked(path: String = "track") = server.calls.filter { it.first == path }.map { it.second }
}

class Heard(private val print: Boolean) : AppsPrizeListener, AppsPrizeRewardListener {
    val events = CopyOnWriteArrayList<String>()
    private fun add(event: String) = events.add(event).also { if (print) println("host heard: $event") }
    override fun onInitialize() { add("initialized") }
    override fun onInitializeFailed(errorMessage: String) { add("failed: $errorMessage") }
    override fun onNotification(notifications: List<AppsPrizeNotification>) = notifications.forEach { add(it.description) }
    override fun onReward(rewards: List<RewardLevel>) { add("rewards: ${rewards.map { "${it.points} ${it.currency}" }}") }
}

/** Waits until the SDK's background thread has run what is queued. */
fun drain(app: android.content.Context) {
    ShadowLooper.idleMainLooper()
    CountDownLatch(1).apply { AppsPrizeManager.get(app).dispatcher.post { countDown() } }.await()
}

fun usageAccess(app: android.content.Context, mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
    .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, mode)

/** Grants usage access and lets the app run in the foreground for some minutes. */
fun useApp(app: android.content.Context, packageName: String, minutes: Long) {
    usageAccess(app, AppOpsManager.MODE_ALLOWED)
    shadowOf(app.getSystemService(UsageStatsManager::class.java)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
        UsageStatsBuilder.newBuilder().setPackageName(packageName).setTotalTimeInForeground(minutes * 60_000).setFirstTimeStamp(1).setLastTimeStamp(2).build())
}

/** The semantics nodes of an activity's Compose screen. */
fun Activity.nodes(): List<SemanticsNode> {
    ShadowLooper.idleMainLooper()
    val content = findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
    fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { walk(it) }
    return walk((content.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode)
}

fun List<SemanticsNode>.texts() = flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
