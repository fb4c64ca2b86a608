/*
 * Checks WakeLockHelper against Robolectric's PowerManager shadow. A repeated acquire takes the
 * lock only once, release frees it, and a set timeout ends the hold without release.
 */
package app.billing

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager

@RunWith(RobolectricTestRunner::class)
class WakeLockHelperTest {
    @Test
    fun acquiresOnceWhileHeldAndReleases() {
        val helper = WakeLockHelper(RuntimeEnvironment.getApplication())
        helper.acquire()
        // The second acquire while held does not take the lock again; timesHeld stays 1.
        helper.acquire()
        val lock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(lock.isHeld)
        assertEquals(1, shadowOf(lock).timesHeld)
        helper.release()
        assertFalse(lock.isHeld)
    }

    @Test
    fun aTimeoutEndsTheHold() {
        val helper = WakeLockHelper(RuntimeEnvironment.getApplication())
        helper.setTimeout(1000)
        helper.acquire()
        val lock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(lock.isHeld)
        // Moving the main looper 1100 ms past a 1000 ms timeout is enough for the lock to stop
        // being held.
        idle(1100)
        assertFalse(lock.isHeld)
    }
}
