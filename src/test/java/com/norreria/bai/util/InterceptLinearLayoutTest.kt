/*
 * Checks InterceptLinearLayout's root click. One down and up on the layout calls onRootClick once,
 * but while childVisible is true neither an up event nor performClick reaches it. A back key down
 * is reported as handled.
 */
package com.norreria.bai.util

import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InterceptLinearLayoutTest {
    @Test
    fun aRootTapCountsOnceAndOnlyWhileNoChildIsShownAndBackIsConsumed() {
        val layout = InterceptLinearLayout(RuntimeEnvironment.getApplication())
        var taps = 0
        layout.onRootClick = { taps++ }
        val now = SystemClock.uptimeMillis()
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
        assertEquals(1, taps)
        layout.childVisible = true
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
        layout.performClick()
        assertEquals(1, taps)
        // A true result means the layout consumes the back key instead of passing it on.
        assertTrue(layout.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
    }
}
