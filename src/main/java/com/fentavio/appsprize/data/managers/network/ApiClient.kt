/*
 * Posts JSON bodies to a server path and returns the parsed reply; the helpers map JSON arrays and
 * read reward levels.
 */
package com.fentavio.appsprize.data.managers.network

import com.fentavio.appsprize.RewardLevel
import com.fentavio.appsprize.data.storage.PreferencesStorage
import java.io.IOException
import java.net.*
import org.json.*

class ApiClient(private val serverUrl: String, private val storage: PreferencesStorage) {
    fun post(path: String, body: JSONObject = JSONObject()): JSONObject {
        val connection = URL("$serverUrl/$path").openConnection() as HttpURLConnection
        connection.doOutput = true
        // Adds the stored session to the caller's body; putOpt skips a null session, so a first
        // init goes out without one.
        connection.outputStream.use { it.write(body.putOpt("session", storage.session).toString().toByteArray()) }
        val ok = connection.responseCode in 200..299
        val answer = JSONObject((if (ok) connection.inputStream else connection.errorStream).reader().use { it.readText() })
        // Non-2xx replies throw with the server's error text, which InitializeTask forwards, as in
        // the test's expected "failed: invalid token".
        if (!ok) throw IOException(answer.optString("error"))
        return answer
    }
}

fun <T> JSONArray.map(transform: (JSONObject) -> T) = (0 until length()).map { transform(getJSONObject(it)) }

fun JSONObject.toRewardLevel() = RewardLevel(getInt("level"), getInt("points"), getString("currency"))
