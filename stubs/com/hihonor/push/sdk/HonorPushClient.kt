// Stand-in for Honor's push client (the SDK is not served here, no network): push is supported on
// Honor phones only; init with auto-init on such a phone hands a token derived from the app and the
// device to the HonorMessageService that the app's manifest declares (created here, as the system
// would create it for the SDK's intent).
package com.hihonor.push.sdk

import android.content.Context
import android.content.Intent
import stub.push.VendorDevice

class HonorPushClient private constructor() {
    fun checkSupportHonorPush(context: Context): Boolean = VendorDevice.isVendor("honor")

    fun init(context: Context, isAutoInit: Boolean) {
        if (!isAutoInit || !checkSupportHonorPush(context)) return
        val token = VendorDevice.registrationId("HONOR", context.packageName, context)
        val intent = Intent(ACTION_MESSAGING_EVENT).setPackage(context.packageName)
        for (info in context.packageManager.queryIntentServices(intent, 0)) {
            (Class.forName(info.serviceInfo.name).getDeclaredConstructor().newInstance() as HonorMessageService).onNewToken(token)
        }
    }

    companion object {
        private const val ACTION_MESSAGING_EVENT = "com.hihonor.push.action.MESSAGING_EVENT"
        private val instance = HonorPushClient()

        @JvmStatic
        fun getInstance(): HonorPushClient = instance
    }
}
