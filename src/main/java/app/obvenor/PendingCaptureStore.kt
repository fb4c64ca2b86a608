/*
 * Keeps at most one pending capture request as JSON under a single ConfigStore key. Each read
 * parses the stored string again, and clearing writes null to that key.
 */
package app.obvenor

import android.content.Context
import app.billing.ConfigStore

object PendingCaptureStore {
    fun savePending(context: Context, request: CaptureRequest) {
        val map = mapOf("quick_bill.pending_capture_request_v2" to request.toJson().toString())
        // 保存数据到配置
        ConfigStore.updateConfig(context, map)
    }

    fun getPending(context: Context): CaptureRequest? {
        val json = ConfigStore.getString(context, "quick_bill.pending_capture_request_v2", null)
        return CaptureRequest.fromJson(json)
    }

    fun hasPending(context: Context): Boolean {
        return getPending(context) != null
    }

    fun clearPending(context: Context) {
        val map = mapOf("quick_bill.pending_capture_request_v2" to null)

        ConfigStore.updateConfig(context, map)
    }

    /**
     * Clears only when the id matches the stored request's id, so finishing an older request
     * leaves a newer pending one in place. A null or blank id does nothing.
     */
    fun clearIfMatches(context: Context, requestId: String?) {
        if (requestId == null) {
            return
        }
        if (requestId.isBlank()) return
        val pending = getPending(context)
        if (pending == null || requestId != pending.requestId) {
            return
        }
        clearPending(context)
    }
}
