/*
 * Drives FloatWindow, an overlay added to the window manager, through its analysis, success, error
 * and timeout states. Views are read by id and callbacks are recorded in RecordingCallback. setUp
 * allows overlays through ShadowSettings before building the window that most tests share. idle
 * advances the Robolectric main looper, so each timing check counts fake milliseconds, not real
 * time.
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
class FloatWindowTest {
    private val app = RuntimeEnvironment.getApplication()
    private val callback = RecordingCallback()
    private lateinit var window: FloatWindow

    /**
     * single() throws unless exactly one view is attached, so every read also checks that no
     * second overlay is left.
     */
    private fun root() = windowViews().single()
    private fun text(id: Int) = root().findViewById<TextView>(id).text.toString()

    @Before
    fun setUp() {
        ShadowSettings.setCanDrawOverlays(true)
        window = FloatWindow(app, false, callback)
    }

    private fun showSuccess() {
        window.showAnalysis()
        window.showSuccess("餐饮 - 午餐", "12.5", true, "1700000000000", null)
    }

    @Test
    fun analysisThenSuccessShowsTheSignedBillAndTheCountdownClosesIt() {
        window.showAnalysis()
        assertEquals(View.VISIBLE, root().findViewById<View>(R.id.h).visibility)
        assertEquals(View.GONE, root().findViewById<View>(R.id.i).visibility)
        window.showSuccess("餐饮 - 午餐", "12.5", true, "1700000000000", null)
        // The true flag gives the "-" sign, and false gives "+" further down. The millisecond
        // string is shown as yyyy-MM-dd HH:mm in the default locale.
        assertEquals("-12.5", text(R.id.o))
        assertEquals("餐饮 - 午餐", text(R.id.f))
        assertEquals(SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(1700000000000)), text(R.id.a))
        assertEquals(View.GONE, root().findViewById<View>(R.id.h).visibility)
        // At 4000 ms the label counts down to 1. By 5500 ms the overlay has closed by itself and
        // reported close once.
        idle(4000)
        assertEquals("知道了(1)", text(R.id.s))
        idle(1500)
        assertTrue(windowViews().isEmpty())
        assertEquals(1, callback.count("close"))
        // A closed window can be shown again; showSuccess re-adds the overlay.
        window.showSuccess("工资", "800", false, null, null)
        assertEquals("+800", text(R.id.o))
    }

    @Test
    fun incomeIsPlusAndNoOverlayWithoutPermission() {
        window.showSuccess("工资", "800", false, null, null)
        assertEquals("+800", text(R.id.o))
        window.hide()
        // Once overlay permission is withdrawn, showAnalysis adds no view.
        ShadowSettings.setCanDrawOverlays(false)
        window.showAnalysis()
        assertTrue(windowViews().isEmpty())
    }

    @Test
    fun eachErrorTypeShowsItsText() {
        val expected = mapOf(
            ErrorType.ERROR_LOCAL_TIMEOUT to "哎呀，网络断了，请稍后重试！",
            ErrorType.ERROR_NET to "哎呀，网络断了，请稍后重试！",
            ErrorType.ERROR_REPEAT to "这笔账单已经记过啦~",
            ErrorType.ERROR_NORMAL to "这里识别不出账单（挠头）",
            ErrorType.TOKEN_EXPIRED to "哎呀，登录过期了，去重新登录吧~",
            ErrorType.ERROR_CAPTURE_FAILED to "哎呀，截图出错了，再试试吧~",
            ErrorType.ERROR_CONTENT_ERROR to "哎呀，没有账单信息呀，再试试吧~",
            ErrorType.ERROR_USE_SERVER to "服务器的话",
        )
        // A fresh window per type keeps earlier state from carrying over. destroy at the end of
        // each pass leaves root() with only the next window's view.
        for ((type, message) in expected) {
            val overlay = FloatWindow(app, false, callback)
            // The server title and message are passed for every type, but only ERROR_USE_SERVER
            // shows them. ERROR_REPEAT has its own title, and every other type shares one title.
            // Timeout and network errors share one message.
            overlay.showError(type, "服务器标题", "服务器的话")
            assertEquals(type.name, message, text(R.id.j))
            val title = when (type) {
                ErrorType.ERROR_REPEAT -> "重复账单！"
                ErrorType.ERROR_USE_SERVER -> "服务器标题"
                else -> "出错啦！"
            }
            assertEquals(type.name, title, text(R.id.r))
            assertEquals(View.VISIBLE, root().findViewById<View>(R.id.n).visibility)
            overlay.destroy()
        }
    }

    @Test
    fun eachButtonFiresItsActionOnceAndTheThirdAfterTheClose() {
        showSuccess()
        val success = root().findViewById<Button>(R.id.s)
        // The second click adds nothing: only one "second" is recorded, and the overlay is gone
        // within 1000 ms.
        success.performClick()
        success.performClick()
        idle(1000)
        // close and shown are also recorded, so only the three action names are compared.
        assertEquals(listOf("second"), callback.calls.filter { it in listOf("first", "second", "third") })
        assertTrue(windowViews().isEmpty())

        callback.calls.clear()
        showSuccess()
        root().findViewById<Button>(R.id.t).performClick()
        idle(1000)
        // Button t reports close before third, so the action fires after the overlay is closed.
        assertEquals(listOf("close", "third"), callback.calls.filter { it != "shown" })

        callback.calls.clear()
        window.showError(ErrorType.ERROR_NET)
        root().findViewById<Button>(R.id.n).performClick()
        idle(1000)
        // On the error view, first is reported before close.
        assertEquals(listOf("first", "close"), callback.calls.filter { it != "shown" })
    }

    @Test
    fun analysisTimesOutTenSecondsAfterItsFirstShowUnlessTheOverlayIsHidden() {
        // The second showAnalysis at 9000 ms does not restart the timer. At 9900 ms the view with
        // id h is still visible, and at 10100 ms the timeout has switched to the error with the
        // network message.
        window.showAnalysis()
        idle(9000)
        window.showAnalysis()
        idle(900)
        assertEquals(View.VISIBLE, root().findViewById<View>(R.id.h).visibility)
        idle(200)
        assertEquals(View.VISIBLE, root().findViewById<View>(R.id.k).visibility)
        assertEquals("哎呀，网络断了，请稍后重试！", text(R.id.j))
        // The timeout error then removes itself within 5500 ms.
        idle(5500)
        assertTrue(windowViews().isEmpty())
        window.showAnalysis()
        // hide before the ten seconds pass stops the timeout, so nothing reappears 11000 ms later.
        // This gives two closes in all: one from the timed-out error and one from hide.
        window.hide()
        idle(11000)
        assertTrue(windowViews().isEmpty())
        assertEquals(2, callback.count("close"))
    }
}
