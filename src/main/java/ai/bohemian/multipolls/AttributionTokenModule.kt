/*
 * Exposes a React Native module whose getAttributionToken method always resolves its promise with
 * null, so JavaScript callers receive no token.
 */
package ai.bohemian.multipolls

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class AttributionTokenModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String = "AttributionTokenModule"

    @ReactMethod
    fun getAttributionToken(promise: Promise) {
        promise.resolve(null)
    }
}
