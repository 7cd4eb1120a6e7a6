// A plain stand-in of the offer-wall server (an ad service, not rebuilt here), on a free loopback port:
// campaigns in stubs/campaigns.json; level L counts as reached at L*10 minutes of use.
package stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.json.*

class StandInServer {
    private val campaigns = JSONArray(File("stubs/campaigns.json").readText())
    private val sessions = mutableSetOf<String>()
    private val reached = mutableSetOf<String>()
    private var rewards = JSONArray()
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
    val calls = mutableListOf<Pair<String, JSONObject>>()
    val url = "http://localhost:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path.drop(1)
            val body = JSONObject(exchange.requestBody.reader().readText())
            println("stand-in: $path $body")
            calls += path to body
            val answer = when {
                path == "init" -> if (body.optString("token").isBlank()) null else JSONObject().put("session", "s${calls.size}".also { sessions += it })
                body.optString("session") !in sessions -> null
                path == "campaigns" -> JSONObject().put("campaigns", campaigns)
                path == "sync" -> JSONObject().put("notifications", sync(body.getJSONObject("usage")))
                path == "reward" -> JSONObject().put("rewards", rewards).also { rewards = JSONArray() }
                else -> JSONObject()
            } ?: JSONObject().put("error", if (path == "init") "invalid token" else "unknown session")
            val bytes = answer.toString().toByteArray()
            exchange.sendResponseHeaders(if (answer.has("error")) 401 else 200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    private fun sync(usage: JSONObject) = JSONArray().apply {
        for (i in 0 until campaigns.length()) with(campaigns.getJSONObject(i)) {
            val levels = getJSONArray("levels")
            for (j in 0 until levels.length()) {
                val level = levels.getJSONObject(j)
                val n = level.getInt("level")
                if (usage.optInt(getString("packageName")) < n * 10 || !reached.add("${get("id")}/$n")) continue
                rewards.put(level)
                put(JSONObject().put("id", reached.size).put("campaignId", get("id")).put("appName", get("appName")).put("hasRead", false)
                    .put("description", "Level $n reached: ${level["points"]} ${level["currency"]}").put("timestamp", System.currentTimeMillis()))
            }
        }
    }
}
