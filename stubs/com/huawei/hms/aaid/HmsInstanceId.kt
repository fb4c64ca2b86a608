// Stand-in for Huawei's push token source (the SDK is not served here, no network): the token is
// derived from the app id, the scope and the device, on Huawei phones only.
package com.huawei.hms.aaid

import android.content.Context
import com.huawei.hms.api.HuaweiApiAvailability
import com.huawei.hms.common.ApiException
import stub.push.VendorDevice

class HmsInstanceId private constructor(private val context: Context) {
    fun getToken(appId: String, scope: String): String {
        val status = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context)
        if (status != HuaweiApiAvailability.SUCCESS) throw ApiException(status, "HMS Core is not available")
        if (appId.isBlank()) throw ApiException(INVALID_APP_ID, "app id is empty")
        return VendorDevice.registrationId("HMS", "$appId/$scope", context)
    }

    companion object {
        const val INVALID_APP_ID = 907135001

        @JvmStatic
        fun getInstance(context: Context): HmsInstanceId = HmsInstanceId(context.applicationContext)
    }
}
