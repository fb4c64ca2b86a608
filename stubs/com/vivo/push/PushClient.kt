// Stand-in for vivo's push client (the SDK is not served here, no network): supported on vivo phones;
// checkManifest wants the app_id and api_key meta-data; once initialised with the privacy statement
// agreed and turned on, it answers a registration id derived from app_id and the device.
package com.vivo.push

import android.content.Context
import android.content.pm.PackageManager
import com.vivo.push.listener.IPushQueryActionListener
import com.vivo.push.util.VivoPushException
import java.util.concurrent.ConcurrentHashMap
import stub.push.VendorDevice

class PushClient private constructor(private val context: Context) {
    private var config: PushConfig? = null
    private var turnedOn = false

    val isSupport: Boolean
        get() = VendorDevice.isVendor("vivo")

    private fun metaData(key: String): String? =
        @Suppress("DEPRECATION")
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData?.get(key)?.toString()

    fun checkManifest() {
        for (key in listOf("app_id", "api_key")) {
            if (metaData(key).isNullOrBlank()) throw VivoPushException(MISSING_META_DATA, "meta-data $key is missing")
        }
    }

    fun initialize(config: PushConfig) {
        this.config = config
    }

    fun turnOnPush(listener: IPushActionListener) {
        turnedOn = config?.agreePrivacyStatement == true && isSupport
        listener.onStateChanged(if (turnedOn) 0 else NOT_READY)
    }

    fun getRegId(listener: IPushQueryActionListener) {
        val appId = metaData("app_id")
        if (!turnedOn || appId.isNullOrBlank()) listener.onFail(NOT_READY) else listener.onSuccess(VendorDevice.registrationId("VIVO", appId, context))
    }

    companion object {
        const val NOT_READY = 101
        const val MISSING_META_DATA = 10002
        private val clients = ConcurrentHashMap<String, PushClient>()

        @JvmStatic
        fun getInstance(context: Context): PushClient =
            clients.getOrPut(context.packageName) { PushClient(context.applicationContext) }
    }
}
