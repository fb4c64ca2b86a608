/*
 * Runs the screenshot bill flow under Robolectric against a local BillServer. A request goes from
 * ObveNorIntentFactory through ScreenshotActivity to ScreenshotService, and recognition results
 * from ApiService reach the service's window through BillInfoCallback. setUp points ApiUrls at the
 * server with a system property and logs in with a token. tearDown stops the server and clears
 * that property so neither carries into later tests. Outcomes are read from the only window view
 * and from the events EventStore records and broadcasts.
 */
package com.norreria.bai

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.widget.Button
import android.widget.TextView
import app.billing.ConfigStore
import app.billing.EventStore
import app.billing.idle
import app.billing.windowViews
import app.obvenor.ObveNorIntentFactory
import app.obvenor.PendingCaptureStore
import billserver.BillServer
import com.norreria.bai.api.ApiService
import config.ApiUrls
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class ScreenshotFlowTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built with each test instance, and JUnit creates a new instance for every test, so each test
     * gets its own server on a free port and stops it in tearDown.
     */
    private val server = BillServer().start()

    @Before
    fun setUp() {
        ShadowSettings.setCanDrawOverlays(true)
        System.setProperty(ApiUrls.BASE_URL_PROPERTY, server.baseUrl)
        login("abc")
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(ApiUrls.BASE_URL_PROPERTY)
    }

    /**
     * Writes the user info JSON that holds the token; the empty token used in one test makes
     * BillServer answer code 10006.
     */
    private fun login(token: String) =
        ConfigStore.updateConfig(app, mapOf("flutter.userInfo" to """{"user":{"token":"$token"}}"""))

    private fun style(v: String) = ConfigStore.updateConfig(app, mapOf("flutter.appStyleType" to v))

    /**
     * Recognition completes asynchronously, so this polls for up to 10 seconds, idling the looper
     * every 20 ms until at least count events exist. The final idle(200) lets the UI work after
     * the event run before views are read. It returns the newest event and throws if none was
     * recorded.
     */
    private fun lastEvent(count: Int): Map<String, Any?> {
        val deadline = System.currentTimeMillis() + 10000
        while (EventStore.loadEvents(app).size < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
        idle(200)
        return EventStore.loadEvents(app).last()
    }

    /**
     * Reads a TextView from the only window view; single() fails if an earlier result window was
     * not dismissed.
     */
    private fun text(id: Int) = windowViews().single().findViewById<TextView>(id).text.toString()

    /**
     * Skips the activity and calls fetchBillInfo directly with scene code 300 and a
     * BillInfoCallback bound to a newly created service; a given image is sent as the file part
     * the server counts.
     */
    private fun recognise(msg: String, image: ByteArray? = null): ScreenshotService {
        val service = Robolectric.buildService(ScreenshotService::class.java).create().get()
        ApiService.getInstance().fetchBillInfo(msg, 300, bs = image, callback = BillInfoCallback(service, 300, msg))
        return service
    }

    @Test
    fun aFloatBallRequestGoesThroughTheActivityAndARefusedConsentShowsCaptureFailed() {
        style("v1")
        val request = ObveNorIntentFactory.getFloatBallRequest()
        // Creating the activity with the float-ball request must save it as pending and start one
        // activity for a result, the consent screen that is refused next.
        val activity = Robolectric.buildActivity(ScreenshotActivity::class.java, ObveNorIntentFactory.createCaptureActivityIntent(app, request)).create().get()
        assertEquals(request.requestId, PendingCaptureStore.getPending(app)!!.requestId)
        val consent = shadowOf(activity).nextStartedActivityForResult
        // A refused consent must finish the activity, clear the pending request and start the
        // service with service_flag screenshot, scene code 300 and the screenshot extra false.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null)
        assertTrue(activity.isFinishing)
        assertNull(PendingCaptureStore.getPending(app))
        val serviceIntent = shadowOf(app).nextStartedService
        assertEquals("screenshot", serviceIntent.getStringExtra("service_flag"))
        assertEquals(300, serviceIntent.getIntExtra("screenshot_scene_code", 0))
        assertFalse(serviceIntent.getBooleanExtra("screenshot", true))

        // Running that service intent must show the capture-error text and record exactly one
        // failed event in float mode with reason 截图失败, which is also broadcast under
        // EventStore.BROADCAST_ACTION.
        val service = Robolectric.buildService(ScreenshotService::class.java, serviceIntent).create().startCommand(0, 1).get()
        assertEquals("哎呀，截图出错了，再试试吧~", text(R.id.j))
        val event = EventStore.loadEvents(app).single()
        assertEquals(false, event["isSuccess"])
        assertEquals("float", event["mode"])
        assertEquals("截图失败", event["errorReason"])
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == EventStore.BROADCAST_ACTION })

        // The tap intent of the service's foreground notification must carry a request of type
        // notification_click_screenshot.
        val tap = shadowOf(shadowOf(service).lastForegroundNotification.contentIntent).savedIntent
        assertEquals("notification_click_screenshot", ObveNorIntentFactory.readRequestFromIntent(tap)!!.actionType)
    }

    @Test
    fun anActivityWithNoRequestFinishes() {
        // An intent without a request makes the activity finish at once without asking any
        // activity for a result.
        val activity = Robolectric.buildActivity(ScreenshotActivity::class.java, Intent()).create().get()
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun aRecognisedBillShowsSuccessRecordsItAndItsViewButtonOpensTheApp() {
        style("v1")
        // Registers a launcher activity with the package manager so the view button has an app
        // entry to resolve; the test expects exactly this component to open.
        val launcher = ComponentName(app, "com.norreria.bai.LauncherActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(
            launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
        )
        // BillServer finds 35.5 in the text. It takes 餐饮, the first category with a word in the
        // text (餐), and finds no income word, so it answers an expense. The remark is the text
        // without the amount, 午餐外卖, which gives -35.5 and "餐饮 - 午餐外卖" on screen.
        recognise("午餐外卖 35.5")
        val event = lastEvent(1)
        assertEquals(true, event["isSuccess"])
        assertEquals("35.5", event["amount"])
        assertEquals("expense", event["type"])
        assertEquals("-35.5", text(R.id.o))
        assertEquals("餐饮 - 午餐外卖", text(R.id.f))

        // Clicking the view button must, after the wait, open the launcher with the bill JSON
        // under EXTRA_PENDING_BILL.
        windowViews().single().findViewById<Button>(R.id.t).performClick()
        idle(1000)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(launcher, opened.component)
        assertTrue(opened.getStringExtra(ScreenshotService.EXTRA_PENDING_BILL)!!.contains("35.5"))
    }

    @Test
    fun serverMessageTokenExpiryAndNetworkErrorEachShowTheirError() {
        // Empty text with a 3-byte image has no amount, so the server answers a message counting 0
        // characters and 3 bytes, which the app shows and records with reason 回复无账单内容.
        recognise("", byteArrayOf(1, 2, 3)).also { lastEvent(1) }
        assertEquals("收到 0 个字和 3 字节的图片，其中没有金额", text(R.id.H))
        assertEquals("回复无账单内容", EventStore.loadEvents(app).last()["errorReason"])
        // Dismisses every result window with its F button so that text(), which needs exactly one
        // window, works for the next case.
        windowViews().forEach { it.findViewById<Button>(R.id.F).performClick() }
        idle(1000)

        // An empty token makes the server answer code 10006, which must show the login-expired
        // text; lastEvent(2) waits for the second event.
        login("")
        recognise("午餐 12").also { lastEvent(2) }
        assertEquals("哎呀，登录过期了，去重新登录吧~", text(R.id.H))
        windowViews().forEach { it.findViewById<Button>(R.id.F).performClick() }
        idle(1000)

        login("abc")
        style("v1")
        // Points the API at port 1 on the loopback address, where the request is expected to fail
        // and show the network-error text as a failed event.
        System.setProperty(ApiUrls.BASE_URL_PROPERTY, "http://127.0.0.1:1")
        recognise("午餐 12").also { lastEvent(3) }
        assertEquals("哎呀，网络断了，请稍后重试！", text(R.id.j))
        assertEquals(false, EventStore.loadEvents(app).last()["isSuccess"])
    }
}
