// A plain stand-in of the offer-wall server (an ad service, not rebuilt here) for the example and the tests,
// on a free loopback port: campaigns from stubs/campaigns.json; level L is reached at L*10 minutes of use.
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
    private val sessions = mutableSetOf<String>()
    private val reached = mutableSetOf<String>()
    private var pending = JSONArray()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val calls = CopyOnWriteArrayList<Pair<String, JSONObject>>()
    val url = "http://localhost:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path.trim('/')
            val body = JSONObject(exchange.requestBody.reader().readText())
            println("stand-in: $path $body")
            calls += path to body
            val answer = when {
                path == "init" -> if (body.optString("token").isBlank()) null else JSONObject().put("session", "s${calls.size}".also { sessions += it })
                body.optString("session") !in sessions -> null
                path == "campaigns" -> JSONObject().put("campaigns", campaigns)
                path == "sync" -> JSONObject().put("notifications", sync(body.getJSONObject("usage")))
                path == "reward" -> JSONObject().put("rewards", pending).also { pending = JSONArray() }
                else -> JSONObject()
            }
            val bytes = (answer ?: JSONObject().put("error", if (path == "init") "invalid token" else "unknown session")).toString().toByteArray()
            exchange.sendResponseHeaders(if (answer == null) 401 else 200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun sync(usage: JSONObject) = JSONArray().apply {
        for (i in 0 until campaigns.length()) campaigns.getJSONObject(i).run {
            val levels = getJSONArray("levels")
            for (j in 0 until levels.length()) levels.getJSONObject(j).let { level ->
                val n = level.getInt("level")
                if (usage.optInt(getString("packageName")) >= n * 10 && reached.add("${get("id")}/$n")) {
                    pending.put(level)
                    put(JSONObject().put("id", reached.size).put("campaignId", get("id")).put("appName", get("appName")).put("hasRead", false)
                        .put("description", "Level $n reached: ${level["points"]} ${level["currency"]}").put("timestamp", System.currentTimeMillis()))
                }
            }
        }
    }
}
