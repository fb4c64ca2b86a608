// Stand-in for the bill server that ApiService.fetchBillInfo posts to (its recognition can't be had
// here): a small HTTP server on this machine that computes each answer from the request. An empty
// Authorization token answers 10006; an amount in msg answers a bill built from that text; text or an
// image without an amount answers a message; neither answers no reply.
package billserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject

class BillServer(port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** The base URL to give ApiUrls (its quickbill.api.base setting). */
    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/bill/recognize") { exchange -> exchange.use { respond(it) } }
    }

    fun start(): BillServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun respond(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes()
        val contentType = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        val fields = if (contentType.startsWith("multipart/")) multipart(body, contentType) else form(String(body, Charsets.UTF_8))
        val token = exchange.requestHeaders.getFirst("Authorization").orEmpty()
        val answer = answer(token, fields["msg"].orEmpty(), fields["file"]?.length ?: 0)
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        private val AMOUNT = Regex("""(\d+(?:\.\d{1,2})?)""")
        private val INCOME_WORDS = listOf("收入", "收到", "工资", "退款", "转入", "income", "salary", "refund")
        private val CATEGORIES = linkedMapOf(
            "餐饮" to listOf("餐", "饭", "外卖", "咖啡", "奶茶", "lunch", "dinner", "coffee"),
            "交通" to listOf("打车", "地铁", "公交", "加油", "taxi", "bus"),
            "购物" to listOf("超市", "淘宝", "京东", "购物", "shop"),
            "工资" to listOf("工资", "salary"),
        )

        /** The answer to a request with this token, text and image size (bytes). */
        fun answer(token: String, msg: String, imageBytes: Int): JSONObject {
            if (token.isBlank()) return JSONObject().put("code", 10006).put("message", "token expired").put("data", JSONObject.NULL)
            val replys = JSONArray()
            val amount = AMOUNT.find(msg)?.value
            when {
                amount != null -> replys.put(bill(msg, amount))
                msg.isNotBlank() || imageBytes > 0 -> replys.put(
                    JSONObject().put("msg_type", 0).put(
                        "content",
                        JSONObject().put("title", "没有找到账单").put("text", "收到 ${msg.length} 个字和 $imageBytes 字节的图片，其中没有金额")
                    )
                )
            }
            return JSONObject().put("code", 1).put("message", "ok").put("data", JSONObject().put("replys", replys))
        }

        private fun bill(msg: String, amount: String): JSONObject {
            val lower = msg.lowercase()
            val income = INCOME_WORDS.any { lower.contains(it) }
            val category = CATEGORIES.entries.firstOrNull { (_, words) -> words.any { lower.contains(it) } }?.key ?: "其他"
            val remark = msg.replace(amount, "").trim().ifEmpty { category }
            val detail = JSONObject()
                .put("amount_str", amount)
                .put("type", if (income) 1 else 2)
                .put("remark", remark)
                .put("record_ts", System.currentTimeMillis())
            val ledger = JSONObject()
                .put("category", JSONObject().put("name", category).put("icon", JSONObject().put("img_url", JSONObject.NULL)))
                .put("detail", detail)
            return JSONObject()
                .put("msg_type", 1)
                .put("content", JSONObject().put("title", "记账成功").put("text", "$category $amount"))
                .put("ledger_detail", ledger)
        }

        private fun form(text: String): Map<String, String> =
            text.split('&').filter { it.contains('=') }.associate {
                val (key, value) = it.split('=', limit = 2)
                URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
            }

        /** Text parts by name; a file part's value is its content as ISO-8859-1 text (one char a byte). */
        private fun multipart(body: ByteArray, contentType: String): Map<String, String> {
            val boundary = contentType.substringAfter("boundary=").trim('"')
            val text = String(body, Charsets.ISO_8859_1)
            return text.split("--$boundary").mapNotNull { part ->
                val headerEnd = part.indexOf("\r\n\r\n")
                if (headerEnd < 0) return@mapNotNull null
                val headers = part.substring(0, headerEnd)
                val name = Regex("""name="([^"]*)"""").find(headers)?.groupValues?.get(1) ?: return@mapNotNull null
                val raw = part.substring(headerEnd + 4).removeSuffix("\r\n")
                val value = if (headers.contains("filename=")) raw else String(raw.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
                name to value
            }.toMap()
        }
    }
}
