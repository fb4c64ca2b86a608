/*
 * Drives ScreenshotService's floating ball under Robolectric: each test starts the service with an
 * "update" command, takes the one window view it added and feeds it touch events. setUp grants
 * overlay drawing and turns the float-bill switch on in ConfigStore before any service is built,
 * so a test that wants the ball off must change that config before calling update. The drag test
 * also checks that the docked position saved through ConfigStore is restored when the service is
 * destroyed and built again.
 */
package com.norreria.bai

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import app.billing.ConfigStore
import app.billing.idle
import app.billing.windowViews
import app.obvenor.ObveNorIntentFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class FloatBallTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ShadowSettings.setCanDrawOverlays(true)
        ConfigStore.updateConfig(app, mapOf("flutter.isFloatBill" to true))
    }

    /**
     * Builds the service with service_flag "update" and runs onStartCommand with no flags and
     * start id 1; the tests rely on this command to make the service add or remove the ball.
     */
    private fun update(): ServiceController<ScreenshotService> =
        Robolectric.buildService(ScreenshotService::class.java, Intent().putExtra("service_flag", "update")).create().startCommand(0, 1)

    /**
     * single() fails the test unless exactly one window view exists, so every lookup also checks
     * that the ball was added once.
     */
    private fun ball() = windowViews().single() as ImageView
    private fun params() = ball().layoutParams as WindowManager.LayoutParams
    /**
     * Gives the resource id the ball's current drawable was made from, which tells the shown image
     * from the tucked ones.
     */
    private fun drawable(view: ImageView) = shadowOf(view.drawable).createdFromResId

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // The down time and the event time are the same value, so a gesture built from these calls
        // carries no elapsed time between its events.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    @Test
    fun dragAndReleaseDocksSavesAndTucksTheBall() {
        val service = update()
        val view = ball()
        val width = params().width
        // A new ball starts on the right edge: with a screen 480 wide and a ball 120 wide, x is
        // 360.
        assertEquals(app.resources.displayMetrics.widthPixels - width, params().x)
        touch(view, MotionEvent.ACTION_DOWN, 300f, 200f)
        assertEquals(R.drawable.ball_shown, drawable(view))
        touch(view, MotionEvent.ACTION_MOVE, 120f, 260f)
        touch(view, MotionEvent.ACTION_UP, 40f, 260f)
        // The release at x 40 is followed by a wait before the checks, which expect the ball
        // docked at x 0, the left-tucked image, DOCK_LEFT and 0 saved under KEY_X.
        idle(500)
        assertEquals(0, params().x)
        assertEquals(R.drawable.ball_tucked_left, drawable(view))
        assertEquals(ScreenshotService.DOCK_LEFT, ScreenshotService.getDockSide(service.get()))
        assertEquals(0L, ConfigStore.getLong(app, ScreenshotService.KEY_X, -1))
        val y = params().y
        // After AUTO_HIDE_MS the ball is half off screen: a ball 120 wide must sit at x -60.
        idle(ScreenshotService.AUTO_HIDE_MS)
        assertEquals(-width / 2, params().x)

        // Destroying the service must remove the ball, and a new service must place it at the
        // saved x 0 and the same y, not at the tucked -width/2.
        service.destroy()
        assertTrue(windowViews().isEmpty())
        update()
        assertEquals(0, params().x)
        assertEquals(y, params().y)
    }

    @Test
    fun aTapAsksForAFloatBallCapture() {
        update()
        // A down and an up only one pixel apart count as a tap, which must start
        // ScreenshotActivity with a request whose actionType is float_ball_click.
        touch(ball(), MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(ball(), MotionEvent.ACTION_UP, 11f, 10f)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ScreenshotActivity::class.java.name, started.component!!.className)
        assertEquals("float_ball_click", ObveNorIntentFactory.readRequestFromIntent(started)!!.actionType)
    }

    @Test
    fun noBallWhileFloatBillIsOff() {
        // Overrides setUp's switch before the service starts, so the update adds no ball.
        ConfigStore.updateConfig(app, mapOf("flutter.isFloatBill" to false))
        update()
        assertTrue(windowViews().isEmpty())
    }
}
