/*
 * Checks FloatToast's timing against the window manager's views. A second show before the first
 * ends replaces the text in the same single view and restarts the five-second removal from that
 * second show.
 */
package app.billing

import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FloatToastTest {
    @Test
    fun aShowIsRestartedByTheNextAndRemovedFiveSecondsAfterIt() {
        val toast = FloatToast(RuntimeEnvironment.getApplication())
        toast.show("一")
        idle(3000)
        toast.show("二")
        idle()
        val shown = windowViews().single() as FrameLayout
        assertEquals("二", (shown.getChildAt(0) as TextView).text.toString())
        // This is 7900 ms after the first show, past its five seconds, yet the view remains, so
        // the first removal was cancelled. After another 200 ms, 5100 ms past the second show, it
        // is gone.
        idle(4900)
        assertEquals(1, windowViews().size)
        idle(200)
        assertTrue(windowViews().isEmpty())
    }
}
