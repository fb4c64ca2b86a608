/*
 * Sends system broadcasts through the application to ObveNorBootReceiver and reads back the
 * restore state it stores as JSON under ObveNorStatus.STATE_KEY. Before each delivery both feature
 * switches and the overlay permission are set, so the result depends only on them and the action.
 * The service may start only when both switches are on and overlay drawing is allowed.
 */
package com.norreria.bai.receiver

import android.content.Intent
import app.billing.ConfigStore
import app.billing.EventStore
import app.billing.ObveNorStatus
import com.norreria.bai.ScreenshotService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class ObveNorBootReceiverTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Sets both switches to the same value, broadcasts the action and runs the main looper so the
     * receiver's work completes. It returns the stored state, or null if the receiver wrote none.
     */
    private fun deliver(action: String, switchesOn: Boolean, overlay: Boolean): JSONObject? {
        ConfigStore.updateConfig(app, mapOf("flutter.isFloatBill" to switchesOn, "flutter.isScreenshotBill" to switchesOn))
        ShadowSettings.setCanDrawOverlays(overlay)
        app.sendBroadcast(Intent(action))
        ShadowLooper.idleMainLooper()
        return ConfigStore.getString(app, ObveNorStatus.STATE_KEY, null)?.let { JSONObject(it) }
    }

    @Test
    fun bootWithSwitchesOnAndOverlayStartsTheServiceForAnUpdate() {
        // A boot with both switches on and overlay allowed must start the service with an update
        // command and record result 成功, service 运行中 and restoreReason boot_completed.
        val state = deliver(Intent.ACTION_BOOT_COMPLETED, switchesOn = true, overlay = true)!!
        val started = shadowOf(app).nextStartedService
        assertEquals(ScreenshotService::class.java.name, started.component!!.className)
        assertEquals("update", started.getStringExtra("service_flag"))
        assertEquals("成功", state.getString("result"))
        assertEquals("运行中", state.getString("screenshotService"))
        assertEquals("boot_completed", state.getString("restoreReason"))
        // The runtime_state event must be broadcast only to this app's package.
        val broadcast = shadowOf(app).broadcastIntents.last { it.action == EventStore.BROADCAST_ACTION }
        assertEquals(app.packageName, broadcast.`package`)
        assertEquals("runtime_state", JSONObject(broadcast.getStringExtra("extra_event_json")!!).getString("type"))
    }

    @Test
    fun restoreIsSkippedWhileASwitchIsOffAndFailsWithoutOverlayPermission() {
        // A package-replaced action with the switches off is skipped with trigger 升级恢复 and reason
        // 功能关闭.
        val skipped = deliver(Intent.ACTION_MY_PACKAGE_REPLACED, switchesOn = false, overlay = true)!!
        assertEquals("跳过", skipped.getString("result"))
        assertEquals("升级恢复", skipped.getString("trigger"))
        assertEquals("功能关闭", skipped.getString("reason"))
        // With overlay drawing refused, a boot fails with reason 权限丢失; the null check after it
        // covers both deliveries, since neither may start the service.
        val lost = deliver(Intent.ACTION_BOOT_COMPLETED, switchesOn = true, overlay = false)!!
        assertEquals("失败", lost.getString("result"))
        assertEquals("权限丢失", lost.getString("reason"))
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun otherActionsOnlyRefresh() {
        // A time-change action, handed straight to onReceive, writes no state and starts no
        // service.
        ObveNorBootReceiver().onReceive(app, Intent(Intent.ACTION_TIME_CHANGED))
        assertNull(ConfigStore.getString(app, ObveNorStatus.STATE_KEY, null))
        assertNull(shadowOf(app).nextStartedService)
    }
}
