/*
 * Tests ObveNorAliBridgeTracker's two delivery paths. One path is a template event posted over
 * HTTP to a log service whose config is read from BillPrefs. The other is a broadcast bridge whose
 * outcome is settled by handleAck, by an ack flag in flutterPrefs, or by an eight-second timeout.
 * setUp clears both stores so config, templates and acks from other tests do not leak in. Outcome
 * callbacks append to results, giving one ordered record.
 */
package app.billing

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ObveNorAliBridgeTrackerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val results = mutableListOf<String>()
    /**
     * success appends "ok" and failure appends its reason, so results lists each outcome as it
     * arrives.
     */
    private val success = { results += "ok" }
    private val failed = { reason: String -> results += reason }

    @Before
    fun setUp() {
        BillPrefs.flutterPrefs.edit().clear().commit()
        BillPrefs.androidPrefs.edit().clear().commit()
    }

    @Test
    fun aTemplateEventReachesTheConfiguredLogService() {
        val server = MockWebServer().apply { enqueue(MockResponse()) }
        // The config targets the MockWebServer's address; only project and store names are checked
        // later.
        val config = ObveNorAliBridgeTracker.SlsConfig("http://127.0.0.1:${server.port}", "id", "secret", "", "proj", "store")
        // The config is stored as JSON together with a cache time of now.
        BillPrefs.saveValue("android.obveNorAliSlsConfig", config.toJson().toString())
        BillPrefs.saveValue("android.obveNorAliSlsConfigCachedAt", System.currentTimeMillis())
        // The template is stored as flutter.tpl while the call passes "tpl", so the lookup adds
        // the flutter. prefix.
        BillPrefs.flutterPrefs.edit().putString("flutter.tpl", """{"evt_prop":{"a":1},"app":"x"}""").commit()
        val sent = CountDownLatch(1)
        // true is returned at once, but the post happens later, so the latch waits for onSuccess.
        assertTrue(ObveNorAliBridgeTracker.sendTemplateEvent(app, "bill", "evt1", "tpl", "tplAt", mapOf("b" to 2), "", onSuccess = { sent.countDown() }))
        assertTrue(sent.await(5, TimeUnit.SECONDS))
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        // The path is built from the store name, and the body carries the project and a __logs__
        // array.
        assertEquals("/logstores/store", request.path)
        val body = JSONObject(request.body.readUtf8())
        assertEquals("proj", body.getString("__project__"))
        val log = body.getJSONArray("__logs__").getJSONObject(0)
        assertEquals("evt1", log.getString("evt_id"))
        assertTrue(log.getString("uni_id").isNotEmpty() && log.getString("evt_ts").toLong() > 0)
        // evt_prop is the template's props merged with the passed map: {"a":1} plus {"b":2} gives
        // {"a":1,"b":2}.
        assertEquals(JSONObject("""{"a":1,"b":2}""").toString(), JSONObject(log.getString("evt_prop")).toString())
        server.shutdown()
    }

    @Test
    fun aMissingTemplateOrConfigFails() {
        // With no flutter.none template the call returns false and reports template_missing before
        // returning.
        assertFalse(ObveNorAliBridgeTracker.sendTemplateEvent(app, "bill", "e", "none", "noneAt", emptyMap(), "", onFailed = failed))
        assertEquals(listOf("template_missing"), results)
        // With a template present but no config, the call proceeds and fails later with
        // config_missing, so the test waits up to 20 s.
        BillPrefs.flutterPrefs.edit().putString("flutter.tpl", "{}").commit()
        val done = CountDownLatch(1)
        ObveNorAliBridgeTracker.sendTemplateEvent(app, "bill", "e", "tpl", "tplAt", emptyMap(), "", onFailed = { results += it; done.countDown() })
        assertTrue(done.await(20, TimeUnit.SECONDS))
        assertEquals("config_missing", results.last())
    }

    @Test
    fun theBridgeBroadcastsAndEndsOnTheAckOrAfterEightSeconds() {
        // The bridge returns true and broadcasts a JSON payload under extra_event_json carrying
        // the track id and the event props.
        assertTrue(ObveNorAliBridgeTracker.sendViaBridge(app, "bill", "e1", mapOf("k" to "v"), "", "t1", success, failed))
        val payload = JSONObject(shadowOf(app).broadcastIntents.last().getStringExtra("extra_event_json")!!)
        assertEquals("ali_track_event", payload.getString("type"))
        assertEquals("t1", payload.getString("bridgeTrackId"))
        assertEquals("v", payload.getJSONObject("eventProps").getString("k"))
        // An ack of true for t1 gives "ok", and an ack of false for t2 gives flutter_ack_failed,
        // both before any time passes.
        ObveNorAliBridgeTracker.handleAck("t1", true, null)
        ObveNorAliBridgeTracker.sendViaBridge(app, "bill", "e2", emptyMap(), "", "t2", success, failed)
        ObveNorAliBridgeTracker.handleAck("t2", false, null)
        ObveNorAliBridgeTracker.sendViaBridge(app, "bill", "e3", emptyMap(), "", "t3", success, failed)
        ObveNorAliBridgeTracker.sendViaBridge(app, "bill", "e4", emptyMap(), "", "t4", success, failed)
        // t3 is acked only through the flutterPrefs key flutter.quick_bill_ali_bridge_ack_t3 set
        // to "success". A blank id never counts as acked.
        BillPrefs.flutterPrefs.edit().putString("flutter.quick_bill_ali_bridge_ack_t3", "success").commit()
        assertTrue(ObveNorAliBridgeTracker.isAckSuccess("t3"))
        assertFalse(ObveNorAliBridgeTracker.isAckSuccess(" "))
        // At 7900 ms only the two handleAck results exist. By 8100 ms t3 resolves as "ok" from the
        // flag and t4, never acked, times out, in that order.
        idle(7900)
        assertEquals(listOf("ok", "flutter_ack_failed"), results)
        idle(200)
        assertEquals(listOf("ok", "flutter_ack_failed", "ok", "flutter_ack_timeout"), results)
    }
}
