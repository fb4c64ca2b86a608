// Stand-in for Honor's push client (the SDK is not served here, no network): push is supported on
// Honor phones only; init remembers that it ran.
package com.hihonor.push.sdk

import android.content.Context
import stub.push.VendorDevice

class HonorPushClient private constructor() {
    var isInitialized = false
        private set

    fun checkSupportHonorPush(context: Context): Boolean = VendorDevice.isVendor("honor")

    fun init(context: Context, isAutoInit: Boolean) {
        isInitialized = checkSupportHonorPush(context)
    }

    companion object {
        private val instance = HonorPushClient()

        @JvmStatic
        fun getInstance(): HonorPushClient = instance
    }
}
