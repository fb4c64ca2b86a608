/*
 * Drives OverlayBillDialog through the same states as the floating window, with its own ids, texts
 * and callback names. setUp allows overlays and builds one dialog per test. Most shows are
 * followed by idle(100) before views are read. After a button press the tests let 1000 ms pass so
 * the delayed close and its callbacks have run before the recorded calls are compared.
 */
package app.billing

import android.view.View
import android.widget.Button
import android.widget.TextView
import app.accessibility.ErrorType
import com.norreria.bai.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class OverlayBillDialogTest {
    private val app = RuntimeEnvironment.getApplication()
    private val callback = RecordingCallback()
    private lateinit var dialog: OverlayBillDialog

    private fun root() = windowViews().single()
    private fun text(id: Int) = root().findViewById<TextView>(id).text.toString()
    private fun visibility(id: Int) = root().findViewById<View>(id).visibility
    /**
     * Presses the button, then lets 1000 ms pass so any delayed close runs before the next check.
     */
    private fun click(id: Int) {
        root().findViewById<Button>(id).performClick()
        idle(1000)
    }
    /**
     * shown is dropped so only actions and closes are compared.
     */
    private fun actions() = callback.calls.filter { it != "shown" }

    @Before
    fun setUp() {
        ShadowSettings.setCanDrawOverlays(true)
        dialog = OverlayBillDialog(app, false, callback)
    }

    @Test
    fun analysisThenSuccessShowsTheSignedBillAndTheCountdownClosesIt() {
        dialog.showAnalysisPanel()
        idle(100)
        assertEquals(View.VISIBLE, visibility(R.id.v))
        assertEquals(View.GONE, visibility(R.id.R))
        dialog.showSuccess("餐饮 - 午餐", "12.5", true, "1700000000000", null)
        assertEquals("-12.5", text(R.id.u))
        assertEquals("餐饮 - 午餐", text(R.id.z))
        assertEquals(SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(1700000000000)), text(R.id.A))
        // A successful bill also sets the title view with id r to the success heading.
        assertEquals("新鲜账单出炉了！", text(R.id.r))
        assertEquals(View.GONE, visibility(R.id.v))
        // The countdown matches the floating window: at 4000 ms the label shows 1, and by 5500 ms
        // the dialog is gone with one close.
        idle(4000)
        assertEquals("知道了(1)", text(R.id.P))
        idle(1500)
        assertTrue(windowViews().isEmpty())
        assertEquals(1, callback.count("close"))
        dialog.showSuccess("工资", "800", false, null, null)
        idle(100)
        assertEquals("+800", text(R.id.u))
    }

    @Test
    fun eachErrorTypeShowsItsTip() {
        // The timeout and network tips here differ from the floating window's; the other tips
        // match.
        val expected = mapOf(
            ErrorType.ERROR_LOCAL_TIMEOUT to "账单识别超时了，请重试一下喵～",
            ErrorType.ERROR_NET to "账单识别超时了，请重试一下喵～",
            ErrorType.ERROR_CAPTURE_FAILED to "哎呀，截图出错了，再试试吧~",
            ErrorType.ERROR_NORMAL to "这里识别不出账单（挠头）",
            ErrorType.ERROR_REPEAT to "这笔账单已经记过啦~",
            ErrorType.ERROR_CONTENT_ERROR to "哎呀，没有账单信息呀，再试试吧~",
            ErrorType.TOKEN_EXPIRED to "哎呀，登录过期了，去重新登录吧~",
            ErrorType.ERROR_USE_SERVER to "服务器的话",
        )
        for ((type, tip) in expected) {
            val overlay = OverlayBillDialog(app, false, callback)
            overlay.showError(type, "服务器标题", "服务器的话")
            idle(100)
            assertEquals(type.name, tip, text(R.id.H))
            val title = when (type) {
                ErrorType.ERROR_REPEAT -> "重复账单！"
                ErrorType.ERROR_USE_SERVER -> "服务器标题"
                else -> "出错啦！"
            }
            assertEquals(type.name, title, text(R.id.r))
            assertEquals(View.VISIBLE, visibility(R.id.F))
            overlay.destroy()
        }
    }

    @Test
    fun eachButtonFiresItsActionOnce() {
        dialog.showAnalysisPanel()
        idle(100)
        // Two buttons are pressed on the analysis panel, yet only one confirm and one close are
        // recorded.
        root().findViewById<Button>(R.id.I).performClick()
        click(R.id.S)
        assertEquals(listOf("confirm", "close"), actions())

        callback.calls.clear()
        dialog.showSuccess("餐饮", "3", true, null, null)
        idle(100)
        // Button Q reports close before dismissed.
        click(R.id.Q)
        assertEquals(listOf("close", "dismissed"), actions())

        callback.calls.clear()
        dialog.showError(ErrorType.ERROR_NET)
        idle(100)
        // Button F on the error view reports tertiary, then close.
        click(R.id.F)
        assertEquals(listOf("tertiary", "close"), actions())

        callback.calls.clear()
        dialog.showSuccess("餐饮", "3", true, null, null)
        idle(100)
        // Button P on the success view reports confirm, then close.
        click(R.id.P)
        assertEquals(listOf("confirm", "close"), actions())
    }

    @Test
    fun analysisTimesOutAndTheRootRequestStopsTheTimeout() {
        dialog.showAnalysisPanel()
        idle(100)
        assertEquals(View.VISIBLE, visibility(R.id.v))
        // Ten seconds after the panel is shown, the timeout replaces it with the timeout tip. 5500
        // ms later the dialog has removed itself.
        idle(10000)
        assertEquals("账单识别超时了，请重试一下喵～", text(R.id.H))
        idle(5500)
        assertTrue(windowViews().isEmpty())
        dialog.showAnalysisPanel()
        idle(100)
        // requestDismiss removes the dialog once the looper runs, and the pending timeout never
        // brings it back. This gives two closes in all.
        dialog.requestDismiss()
        idle()
        assertTrue(windowViews().isEmpty())
        idle(11000)
        assertTrue(windowViews().isEmpty())
        assertEquals(2, callback.count("close"))
    }
}
