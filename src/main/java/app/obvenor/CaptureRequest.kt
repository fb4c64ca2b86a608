/*
 * Holds one screenshot capture request and converts it to and from JSON so it can travel in intent
 * extras and in stored config. The companion builds three fixed request kinds: float ball,
 * notification and tile. Each gets a fresh id, the current time and permission recovery turned on.
 * The companion also maps action strings back to those kinds. fromJson returns null only for null,
 * blank or unparsable input, and fills missing fields with defaults.
 */
package app.obvenor

import java.util.UUID
import org.json.JSONObject

data class CaptureRequest(
    val requestId: String,
    val entry: String,
    val actionType: String, val sceneCode: Int,val createdAt: Long, val needPermissionRecovery: Boolean
) {

    override fun toString(): String {
        return "ObveNorCaptureRequest(requestId=$requestId, entry=$entry, actionType=$actionType, sceneCode=$sceneCode, createdAt=$createdAt, needPermissionRecovery=$needPermissionRecovery)"
    }

    fun toJson(): JSONObject {
        val json = JSONObject()

        json.put("requestId", requestId)
        json.put("entry", entry)
        json.put("actionType", actionType)
        json.put("sceneCode", sceneCode)
        json.put("createdAt", createdAt)
        json.put("needPermissionRecovery", needPermissionRecovery)

        return json
    }

    companion object CaptureRequestFactory {
        fun generateRequestId(): String {
            // The id is the epoch millis and a random UUID joined by an underscore, as in
            // "<millis>_<uuid>".
            val timePart = System.currentTimeMillis()
            val random = UUID.randomUUID()
            return "" + timePart + "_" + random
        }

        /**
         * Null or unknown actions give null. Each known string equals the actionType its factory
         * writes, so fromAction(createTileRequest().actionType) yields another tile request with a
         * new id.
         */
        fun fromAction(action: String?): CaptureRequest? {
            when (action) {
                "float_ball_click" -> return createFloatBallRequest()
                "notification_click_screenshot" -> return createNotificationRequest()
                "quick_tool_click_screenshot" -> return createTileRequest()
                else -> return null
            }
        }

        fun fromJson(json: String?): CaptureRequest? {
            if (json == null) {
                return null
            }
            if (json.isBlank()) return null

            try {
                // 从 JSON 字符串创建 JSONObject
                val jsonObject = JSONObject(json)

                // 从 JSONObject 中提取字段
                val requestId = jsonObject.optString("requestId")
                // optString turns a missing key into an empty string, so "{}" still parses into a
                // request with an empty requestId.
                val entry = jsonObject.optString("entry")
                val actionType = jsonObject.optString("actionType")
                // Defaults: sceneCode 100, the tile value; createdAt is the time of parsing;
                // permission recovery is true.
                val sceneCode = jsonObject.optInt("sceneCode", 100)
                val createdAt = jsonObject.optLong("createdAt", System.currentTimeMillis())
                val needPermissionRecovery = jsonObject.optBoolean("needPermissionRecovery", true)

                // 创建 CaptureRequest 对象
                return CaptureRequest(requestId, entry, actionType, sceneCode, createdAt, needPermissionRecovery)
            } catch (e: Exception) {
                // 如果解析失败，返回 null
                return null
            }
        }

        /**
         * Scene codes are fixed per entry: float ball 300, notification 101, tile 100.
         */
        fun createFloatBallRequest(): CaptureRequest {
            return CaptureRequest(
                generateRequestId(),
                "float_ball",
                "float_ball_click",
                300,
                System.currentTimeMillis(),
                true
            )
        }

        fun createNotificationRequest(): CaptureRequest {
            return CaptureRequest(
                generateRequestId(),
                "notification",
                "notification_click_screenshot",
                101,
                System.currentTimeMillis(),
                true
            )
        }

        fun createTileRequest(): CaptureRequest {
            return CaptureRequest(
                generateRequestId(),
                "tile",
                "quick_tool_click_screenshot",
                100,
                System.currentTimeMillis(),
                true
            )
        }
    }
}
