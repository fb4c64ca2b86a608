// Stand-in for OPPO's push manager (the SDK is not served here, no network): push is supported on
// OPPO, OnePlus and realme phones; register answers with a registration id derived from the app key
// and the device.
package com.heytap.msp.push

import android.content.Context
import com.heytap.msp.push.callback.ICallBackResultService
import stub.push.VendorDevice

object HeytapPushManager {
    const val NOT_INITIALIZED = -2
    const val NOT_SUPPORTED = -1
    private var initialized = false

    /** The system's permission dialog is the host's part: nothing to ask here. */
    @JvmStatic
    fun requestNotificationPermission() {}

    @JvmStatic
    fun init(context: Context, needLog: Boolean) {
        initialized = true
    }

    @JvmStatic
    fun isSupportPush(context: Context): Boolean = VendorDevice.isVendor("oppo", "oneplus", "realme")

    @JvmStatic
    fun register(context: Context, appKey: String, appSecret: String, callback: ICallBackResultService) {
        when {
            !initialized -> callback.onRegister(NOT_INITIALIZED, null, null, null)
            !isSupportPush(context) -> callback.onRegister(NOT_SUPPORTED, null, null, null)
            else -> callback.onRegister(0, VendorDevice.registrationId("OPPO", appKey, context), null, null)
        }
    }
}
