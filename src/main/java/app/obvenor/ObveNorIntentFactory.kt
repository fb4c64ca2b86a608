/*
 * Builds and reads the intents that carry a capture request to the screenshot activity and
 * service, and passes pending-request calls through to PendingCaptureStore. A request travels as a
 * JSON string extra. Reading prefers that extra and falls back to an action-type extra mapped by
 * CaptureRequest.fromAction. The service intent also copies the scene code. For system-screen
 * captures it adds the given result code and data intent.
 */
package app.obvenor

import android.content.Context
import android.content.Intent
import android.os.Build
import com.norreria.bai.ScreenshotActivity
import com.norreria.bai.ScreenshotService

object ObveNorIntentFactory {
    fun readRequestFromIntent(intent: Intent?): CaptureRequest? {
        if (intent == null) {
            return null
        }
        // A missing or unparsable JSON extra falls through to the action extra. Null results from
        // both give null.
        val requestJson = intent.getStringExtra("extra_capture_request_json")
        val request = CaptureRequest.fromJson(requestJson)
        if (request != null) {
            return request
        }
        val action = intent.getStringExtra("quick_bill_action_type")
        return CaptureRequest.fromAction(action)
    }

    fun putRequestExtra(intent: Intent, request: CaptureRequest): Intent {
        intent.putExtra("extra_capture_request_json", request.toJson().toString())
        return intent
    }

    fun createCaptureActivityIntent(context: Context, request: CaptureRequest): Intent {
        val intent = Intent(context, ScreenshotActivity::class.java)
        putRequestExtra(intent, request)
        val flags: Int
        // Both branches add NEW_TASK so the activity can start from a non-activity context. From
        // API 34 it adds CLEAR_TOP; older versions add NO_ANIMATION instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        } else {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
        }
        intent.flags = flags
        return intent
    }

    fun createCaptureServiceIntent(
        context: Context,
        request: CaptureRequest,
        captureSystemScreen: Boolean,
        resultCode: Int,
        data: Intent?
    ): Intent {
        val intent = Intent(context, ScreenshotService::class.java)
        intent.putExtra("service_flag", "screenshot")
        intent.putExtra("screenshot_scene_code", request.sceneCode)
        intent.putExtra("screenshot", captureSystemScreen)
        putRequestExtra(intent, request)
        // For non-system captures the result code and data extras are left out entirely, not
        // written as defaults.
        if (captureSystemScreen) {
            intent.putExtra("result_code", resultCode)
            intent.putExtra(Intent.EXTRA_INTENT, data)
        }
        return intent
    }

    fun clearPendingRequest(context: Context, requestId: String?) {
        PendingCaptureStore.clearIfMatches(context, requestId)
    }

    fun getFloatBallRequest(): CaptureRequest {
        return CaptureRequest.createFloatBallRequest()
    }

    fun getNotificationRequest(): CaptureRequest {
        return CaptureRequest.createNotificationRequest()
    }

    fun getTileRequest(): CaptureRequest {
        return CaptureRequest.createTileRequest()
    }

    /**
     * A null request falls back to the stored pending one, which may itself be null.
     */
    fun orDefaultRequest(context: Context, request: CaptureRequest?): CaptureRequest? {
        if (request == null) {
            return PendingCaptureStore.getPending(context)
        }
        return request
    }

    fun savePendingRequest(context: Context, request: CaptureRequest) {
        PendingCaptureStore.savePending(context, request)
    }
}
