package ai.bohemian.multipolls

import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AttributionTokenPackageTest {
    @Test
    fun packageGivesModuleThatResolvesNull() {
        val modules = AttributionTokenPackage().createNativeModules(ReactApplicationContext(RuntimeEnvironment.getApplication()))
        val module = modules.single { it.name == "AttributionTokenModule" } as AttributionTokenModule
        val answers = mutableListOf<Any?>()
        module.getAttributionToken(PromiseImpl({ answers.addAll(it) }, { answers.add("rejected") }))
        assertEquals(listOf(null), answers)
    }
}
