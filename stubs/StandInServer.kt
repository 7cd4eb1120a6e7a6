// A plain stand-in of the offer-wall server (an ad service, not rebuilt here) for the example and the
// tests: it serves stubs/campaigns.json on a free loopback port; level L is reached at L*10 minutes of use.
package stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

class StandInServer {
    private val campaigns = JSONArray(File("stubs/campaigns.json").readText())
    private val reached = mutableSetOf<String>()
    private val rewards = mutableMapOf<String, JSONArray>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val calls = CopyOnWriteArrayList<Pair<String, JSONObject>>()
    val url = "http://localhost:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path.trim('/')
            val body = JSONObject(exchange.requestBody.reader().readText())
            println("stand-in: $path $body")
            calls += path to body
            val session = body.optString("session")
            val answer = if (path == "init") {
                if (body.optString("token").isBlank()) null else JSONObject().put("session", "s${calls.size}").also { rewards["s${calls.size}"] = JSONArray() }
            } else rewards[session]?.let { pending ->
                when (path) {
                    "campaigns" -> JSONObject().put("campaigns", campaigns)
                    "sync" -> JSONObject().put("notifications", sync(session, body.getJSONObject("usage"), pending))
                    "reward" -> JSONObject().put("rewards", pending).also { rewards[session] = JSONArray() }
                    else -> JSONObject()
                }
            }
            val bytes = (answer ?: JSONObject().put("error", if (path == "init") "invalid token" else "unknown session")).toString().toByteArray()
            exchange.sendResponseHeaders(if (answer == null) 401 else 200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun sync(session: String, usage: JSONObject, pending: JSONArray) = JSONArray().apply {
        for (i in 0 until campaigns.length()) {
            val campaign = campaigns.getJSONObject(i)
            val levels = campaign.getJSONArray("levels")
            for (j in 0 until levels.length()) {
                val level = levels.getJSONObject(j)
                val n = level.getInt("level")
                if (usage.optInt(campaign.getString("packageName")) >= n * 10 && reached.add("$session/${campaign["id"]}/$n")) {
                    pending.put(level)
                    put(JSONObject().put("id", reached.size).put("campaignId", campaign["id"]).put("appName", campaign["appName"])
                        .put("description", "Level $n reached: ${level["points"]} ${level["currency"]}").put("hasRead", false)
                        .put("iconUrl", JSONObject.NULL).put("timestamp", System.currentTimeMillis()))
                }
            }
        }
    }
}
