// Shared by the push vendors' stand-ins in stubs/ (the vendors' SDKs are not served here): whose
// phone this is, by Build brand or manufacturer, and a registration id derived from the app id and
// the device. No network.
package stub.push

import android.content.Context
import android.os.Build
import java.util.Locale
import java.util.UUID

object VendorDevice {
    fun isVendor(vararg names: String): Boolean {
        val brand = (Build.BRAND ?: "").lowercase(Locale.ROOT)
        val manufacturer = (Build.MANUFACTURER ?: "").lowercase(Locale.ROOT)
        return names.any { brand.contains(it) || manufacturer.contains(it) }
    }

    fun registrationId(vendor: String, appId: String, context: Context): String =
        vendor + "-" + UUID.nameUUIDFromBytes("$vendor|$appId|${context.packageName}|${Build.MANUFACTURER}|${Build.MODEL}|${Build.FINGERPRINT}".toByteArray())
}
