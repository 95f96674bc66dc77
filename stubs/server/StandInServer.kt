// Stand-in for the app's server, a small working replacement that the launcher and the tests start on this
// machine. It serves data.json's courses, banner course, banners and price tiers, and the placeholder cover
// and video under files/; logs users in by WeChat auth code (sign-in stand-in: a code gives a user, the same
// code the same user, never a VIP); returns user info; keeps each user's uploaded history; answers an order
// with an unpaid WeChat order (billing stand-in); refuses every VIP code and coupon (licence stand-in).
// Unknown keys, users and tiers, and bad input, get a 400 answer; unknown paths a 404.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

object StandInServer {
    private const val DIR = "stubs/server"
    private val gson = Gson()
    private var base: String? = null
    private val users = HashMap<String, String>()
    val histories = HashMap<String, String>()

    class BadInput(msg: String) : Exception(msg)

    /** Starts once, on a free port of this machine's loopback; returns the base address. */
    @Synchronized
    fun start(): String {
        base?.let { return it }
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        val url = "http://127.0.0.1:${server.address.port}/"
        val data = JsonParser.parseString(File("$DIR/data.json").readText().replace("{base}", url)).asJsonObject
        server.createContext("/") { exchange ->
            try {
                answer(exchange, 200, route(exchange, data))
            } catch (e: BadInput) {
                answer(exchange, 400, mapOf("code" to 400, "msg" to e.message))
            } catch (e: NoSuchElementException) {
                answer(exchange, 404, mapOf("code" to 404, "msg" to "not found"))
            }
        }
        server.start()
        base = url
        return url
    }

    private fun route(exchange: HttpExchange, data: com.google.gson.JsonObject): Any {
        val path = exchange.requestURI.path.trimStart('/')
        val query = params(exchange.requestURI.rawQuery)
        val form = params(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        fun key() {
            if (query["key"] != data["key"].asString) throw BadInput("unknown key")
        }
        fun user() = form["userId"] ?: query["userId"] ?: throw BadInput("no user")
        fun knownUser() = user().also { if (it !in users.values) throw BadInput("unknown user") }
        fun ok(vararg pairs: Pair<String, Any?>) = mapOf("code" to 0, *pairs)
        return when (path) {
            "course/list" -> key().let { ok("dataList" to mapOf("data" to data["courses"])) }
            "course/banner" -> key().let { ok("data" to data["bannerCourse"]) }
            "ad/banner" -> ok("data" to data["banners"])
            "price/list" -> ok("data" to data["prices"])
            "user/login" -> {
                val code = form["code"]?.takeIf { it.isNotBlank() } ?: throw BadInput("no code")
                val userId = synchronized(users) { users.getOrPut(code) { "u${users.size + 1}" } }
                ok("isVip" to false, "isAllOneVip" to false, "data" to mapOf("userId" to userId))
            }
            "user/info" -> ok("isVip" to false, "isAllOneVip" to false, "data" to mapOf("userId" to knownUser()))
            "history" -> {
                val json = form["json"] ?: throw BadInput("no history")
                if (!JsonParser.parseString(json).isJsonArray) throw BadInput("history is not a list")
                histories[knownUser()] = json
                ok()
            }
            "order" -> {
                val userId = knownUser()
                val tier = data["prices"].asJsonArray.firstOrNull { it.asJsonObject["afpId"].asString == form["priceId"] } ?: throw BadInput("unknown tier")
                form["price"]?.toDoubleOrNull() ?: throw BadInput("bad price")
                val order = "$userId-${tier.asJsonObject["afpId"].asString}-${System.nanoTime()}"
                ok("timeStamp" to System.currentTimeMillis() / 1000, "data" to mapOf("appid" to "YOUR_WECHAT_APP_ID",
                    "noncestr" to order.hashCode().toString(16), "partnerid" to "stand-in", "prepayid" to "unpaid-$order", "sign" to "unsigned"))
            }
            "vip/convert", "coupon/convert" -> {
                knownUser()
                if (form["code"].isNullOrBlank()) throw BadInput("no code")
                mapOf("code" to 1, "msg" to "兑换码无效")
            }
            else -> {
                if (!path.startsWith("files/")) throw NoSuchElementException()
                File(DIR, path).takeIf { it.isFile && "/.." !in path } ?: throw NoSuchElementException()
            }
        }
    }

    private fun params(text: String?) = text.orEmpty().split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    private fun answer(exchange: HttpExchange, status: Int, body: Any) {
        val bytes = if (body is File) body.readBytes() else gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", if (body is File) "application/octet-stream" else "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
