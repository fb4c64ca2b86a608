/*
 * Builds one JSON record of the quick-bill runtime state from sixteen string fields, plus a type
 * tag and a timestamp. It stores the record's text in ConfigStore under STATE_KEY, then broadcasts
 * the same object through EventStore.
 */
package app.billing

import android.content.Context
import org.json.JSONObject

/**
 * The quick-bill runtime state that ObveNorBootReceiver reports: kept in ConfigStore, where the
 * Flutter side reads shared state, and broadcast like an event.
 */
object ObveNorStatus {
    /**
     * AppLauncher reads this key after BOOT_COMPLETED to print the state.
     */
    const val STATE_KEY = "quick_bill.runtime_state"

    fun reportRuntimeState(
        context: Context,
        feature: String,
        scene: String,
        trigger: String,
        result: String,
        component: String,
        autoBill: String,
        screenshotBill: String,
        floatBill: String,
        reason: String,
        errorCode: String,
        errorMessage: String,
        userActionNeeded: String,
        accessibilityService: String,
        screenshotService: String,
        overlayPermission: String,
        restoreReason: String,
    ) {
        // Each JSON key matches its parameter's name. Every value is a string except timestamp,
        // which is epoch milliseconds.
        val state = JSONObject().apply {
            put("type", "runtime_state")
            put("feature", feature)
            put("scene", scene)
            put("trigger", trigger)
            put("result", result)
            put("component", component)
            put("autoBill", autoBill)
            put("screenshotBill", screenshotBill)
            put("floatBill", floatBill)
            put("reason", reason)
            put("errorCode", errorCode)
            put("errorMessage", errorMessage)
            put("userActionNeeded", userActionNeeded)
            put("accessibilityService", accessibilityService)
            put("screenshotService", screenshotService)
            put("overlayPermission", overlayPermission)
            put("restoreReason", restoreReason)
            put("timestamp", System.currentTimeMillis())
        }
        // ConfigStore holds the serialized text, so readers get a string to parse, while the
        // broadcast carries the JSONObject itself.
        ConfigStore.updateConfig(context, mapOf(STATE_KEY to state.toString()))
        EventStore.broadcastEvent(context, state)
    }
}
