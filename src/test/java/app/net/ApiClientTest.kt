/*
 * Posts through ApiClient to a MockWebServer and checks how each reply reaches ApiCallback. A code
 * of 1 with data is parsed into the model given by the TypeToken. Other codes, HTTP errors, an
 * empty body and missing data become failures with their own codes. The server is shut down after
 * each test.
 */
package app.net

import com.google.gson.reflect.TypeToken
import com.norreria.bai.model.BillInfoModel
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private val server = MockWebServer()
    /**
     * Tells the client to parse the reply's data into a BillInfoModel.
     */
    private val type = object : TypeToken<BillInfoModel>() {}.type

    @After
    fun tearDown() = server.shutdown()

    /** Posts to the server answering [body] with [status]; the callback's result as text. */
    private fun post(client: ApiClient, status: Int, body: String): String {
        server.enqueue(MockResponse().setResponseCode(status).setBody(body))
        // The callback runs off the test thread, so the latch blocks until it has set answer.
        var answer = ""
        val done = CountDownLatch(1)
        client.post(server.url("/bill").toString(), mapOf("msg" to "m"), responseType = type, callback = object : ApiCallback {
            override fun onSuccess(result: Any?) { answer = "ok:$result"; done.countDown() }
            override fun onFailure(code: Int, error: String) { answer = "$code:$error"; done.countDown() }
        })
        assertTrue(done.await(5, TimeUnit.SECONDS))
        return answer
    }

    @Test
    fun answersAreParsedIntoSuccessOrTheirFailureCode() {
        val client = ApiClient().apply { init(RuntimeEnvironment.getApplication()) }
        assertTrue(post(client, 200, """{"code":1,"message":"ok","data":{"replys":[]}}""").startsWith("ok:BillInfoModel"))
        // With HTTP 200 but a code of 10006, the server's code and message come back as the
        // failure.
        assertEquals("10006:token expired", post(client, 200, """{"code":10006,"message":"token expired"}"""))
        // An HTTP 500 is reported with its status as the code and a formatted text.
        assertEquals("500:HTTP Error: 500 - Server Error", post(client, 500, "{}"))
        // An empty body fails with -4, and a reply with code 1 but no data fails with -5.
        assertEquals("-4:Empty response", post(client, 200, ""))
        assertEquals("-5:Data is null", post(client, 200, """{"code":1}"""))
        // The first request shows the map sent form-encoded, with an Authorization header present
        // but empty and a style header of v2.
        val request = server.takeRequest()
        assertEquals("msg=m", request.body.readUtf8())
        assertEquals("", request.getHeader("Authorization"))
        assertEquals("v2", request.getHeader("Client-Style-Version"))
    }

    @Test
    fun anUninitialisedClientFailsAtOnce() {
        var failure = 0
        // No init was called, and the failure is checked right after post with no latch, so -1 is
        // reported before post returns.
        ApiClient().post("http://127.0.0.1:1/", null, responseType = type, callback = object : ApiCallback {
            override fun onSuccess(result: Any?) {}
            override fun onFailure(code: Int, error: String) { failure = code }
        })
        assertEquals(-1, failure)
    }
}
