// Stand-in for Honor's push client (the SDK is not served here, no network): push is supported on
// Honor phones only; init is accepted.
package com.hihonor.push.sdk

import android.content.Context
import stub.push.VendorDevice

class HonorPushClient private constructor() {
    fun checkSupportHonorPush(context: Context): Boolean = VendorDevice.isVendor("honor")

    fun init(context: Context, isAutoInit: Boolean) {}

    companion object {
        private val instance = HonorPushClient()

        @JvmStatic
        fun getInstance(): HonorPushClient = instance
    }
}
