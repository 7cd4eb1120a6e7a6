package com.fentavio.appsprize.data.managers.network

import com.fentavio.appsprize.RewardLevel
import com.fentavio.appsprize.data.storage.PreferencesStorage
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/** POSTs JSON with the stored session; a non-2xx answer throws with the server's error text. */
class ApiClient(private val serverUrl: String, private val storage: PreferencesStorage) {
    fun post(path: String, body: JSONObject = JSONObject()): JSONObject {
        val connection = URL("$serverUrl/$path").openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.outputStream.use { it.write(body.putOpt("session", storage.session).toString().toByteArray()) }
        val ok = connection.responseCode in 200..299
        val answer = JSONObject((if (ok) connection.inputStream else connection.errorStream).reader().use { it.readText() })
        if (!ok) throw IOException(answer.optString("error"))
        return answer
    }
}

fun <T> JSONArray.map(transform: (JSONObject) -> T) = (0 until length()).map { transform(getJSONObject(it)) }

fun JSONObject.toRewardLevel() = RewardLevel(getInt("level"), getInt("points"), getString("currency"))
