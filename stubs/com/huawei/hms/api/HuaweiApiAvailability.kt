// Stand-in for Huawei's HMS availability check (the SDK is not served here): HMS is there on Huawei phones only.
package com.huawei.hms.api

import android.content.Context
import stub.push.VendorDevice

class HuaweiApiAvailability private constructor() {
    fun isHuaweiMobileServicesAvailable(context: Context): Int =
        if (VendorDevice.isVendor("huawei")) SUCCESS else SERVICE_MISSING

    companion object {
        const val SUCCESS = 0
        const val SERVICE_MISSING = 1
        private val instance = HuaweiApiAvailability()

        @JvmStatic
        fun getInstance(): HuaweiApiAvailability = instance
    }
}
