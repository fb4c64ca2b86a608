package app.billing

import android.os.Build
import java.util.UUID

/**
 * The device as ApiClient names it in its request headers.
 */
class DeviceInfo {
    /** The OAID that the Flutter side stores, else an id derived from the build. */
    fun deviceId(): String {
        val oaid = runCatching { BillPrefs.getOaid() }.getOrNull()
        if (!oaid.isNullOrBlank()) return oaid
        return UUID.nameUUIDFromBytes("${Build.BRAND}|${Build.MODEL}|${Build.FINGERPRINT}".toByteArray()).toString()
    }

    fun model(): String = Build.MODEL ?: ""

    fun osVersion(): String = Build.VERSION.RELEASE ?: ""
}
