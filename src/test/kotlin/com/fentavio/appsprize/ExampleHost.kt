package com.fentavio.appsprize

import ai.bohemian.multipolls.AttributionTokenModule
import ai.bohemian.multipolls.AttributionTokenPackage
import android.app.Activity
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.fentavio.appsprize.config.AppsPrizeConfig
import com.fentavio.appsprize.service.AppsPrizeInstallReceiver
import com.fentavio.appsprize.ui.AptActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import stubs.StandInServer

/** The example: a host app's part, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val server = StandInServer()
        useApp(app, "com.example.puzzle", 25)
        val host = Heard()
        AppsPrize.initialize(app, AppsPrizeConfig("demo-token", "demo-user", server.url), host)
        drain(app)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        fun offerWall() = AppsPrize.launchActivity(activity).let {
            Robolectric.buildActivity(AptActivity::class.java, shadowOf(activity).nextStartedActivity).setup().stop().get().nodes().texts()
        }
        println("host heard: ${host.events}\noffer wall: ${offerWall()}")
        AppsPrize.doReward(app, host)
        AppsPrizeInstallReceiver.sendBlockBroadcast(app, app.packageName, listOf("com.example.puzzle"))
        drain(app)
        println("host heard: ${host.events.last()}\noffer wall after blocking com.example.puzzle: ${offerWall()}")
        val module = AttributionTokenPackage().createNativeModules(ReactApplicationContext(app)).single() as AttributionTokenModule
        module.getAttributionToken(PromiseImpl({ println("${module.name} resolved: ${it.toList()}") }, null))
        server.stop()
    }
}
