/*
 * Tests CaptureRequest's JSON round trip, its action names and its defaults. It also tests how
 * ObveNorIntentFactory puts a request into activity and service intents and reads it back, and how
 * a saved pending request serves as the fallback until cleared by its own id.
 */
package app.obvenor

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CaptureRequestTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun jsonRoundTripActionsAndDefaults() {
        val request = CaptureRequest.createNotificationRequest()
        // A request written with toJson and read with fromJson compares equal to the original.
        assertEquals(request, CaptureRequest.fromJson(request.toJson().toString()))
        // Each action name maps to its own request: float ball 300, notification 101, the quick
        // tool entry "tile". An unknown name gives null.
        assertEquals(300, CaptureRequest.fromAction("float_ball_click")!!.sceneCode)
        assertEquals(101, CaptureRequest.fromAction("notification_click_screenshot")!!.sceneCode)
        assertEquals("tile", CaptureRequest.fromAction("quick_tool_click_screenshot")!!.entry)
        assertNull(CaptureRequest.fromAction("other"))
        // Blank or malformed JSON gives null instead of throwing.
        assertNull(CaptureRequest.fromJson(" "))
        assertNull(CaptureRequest.fromJson("not json"))
        // Only requestId is given, so sceneCode defaults to 100 and needPermissionRecovery to
        // true.
        val defaults = CaptureRequest.fromJson("""{"requestId":"r"}""")!!
        assertEquals(100, defaults.sceneCode)
        assertTrue(defaults.needPermissionRecovery)
    }

    @Test
    fun activityAndServiceIntentsCarryTheRequest() {
        val request = ObveNorIntentFactory.getTileRequest()
        val activity = ObveNorIntentFactory.createCaptureActivityIntent(app, request)
        assertEquals(request, ObveNorIntentFactory.readRequestFromIntent(activity))
        // The flags are exactly NEW_TASK plus CLEAR_TOP, nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, activity.flags)

        val consent = Intent("consent")
        // When granted, the service intent carries the result code and the consent intent under
        // EXTRA_INTENT, with the tile request's scene code of 100.
        val granted = ObveNorIntentFactory.createCaptureServiceIntent(app, request, true, -1, consent)
        assertEquals("screenshot", granted.getStringExtra("service_flag"))
        assertEquals(100, granted.getIntExtra("screenshot_scene_code", 0))
        assertEquals(-1, granted.getIntExtra("result_code", 0))
        assertEquals("consent", granted.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        // When refused, neither the result code nor the consent intent is added.
        val refused = ObveNorIntentFactory.createCaptureServiceIntent(app, request, false, 0, consent)
        assertTrue(!refused.hasExtra("result_code") && !refused.hasExtra(Intent.EXTRA_INTENT))
        assertNull(ObveNorIntentFactory.readRequestFromIntent(Intent()))
    }

    @Test
    fun thePendingRequestIsTheFallbackAndIsClearedOnlyByItsId() {
        // With nothing pending, a null request stays null.
        assertNull(ObveNorIntentFactory.orDefaultRequest(app, null))
        val request = ObveNorIntentFactory.getFloatBallRequest()
        ObveNorIntentFactory.savePendingRequest(app, request)
        assertEquals(request, ObveNorIntentFactory.orDefaultRequest(app, null))
        val other = ObveNorIntentFactory.getNotificationRequest()
        // A non-null request is returned as the same instance, ignoring the pending one.
        assertSame(other, ObveNorIntentFactory.orDefaultRequest(app, other))
        // Clearing with a different id, or with null, leaves the pending request in place; only
        // its own id clears it.
        ObveNorIntentFactory.clearPendingRequest(app, other.requestId)
        PendingCaptureStore.clearIfMatches(app, null)
        assertTrue(PendingCaptureStore.hasPending(app))
        ObveNorIntentFactory.clearPendingRequest(app, request.requestId)
        assertNull(PendingCaptureStore.getPending(app))
    }
}
