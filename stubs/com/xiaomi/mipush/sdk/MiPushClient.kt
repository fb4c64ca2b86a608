// Stand-in for Xiaomi's push client (the SDK is not served here, no network): registration checks its
// keys and broadcasts its result to the app's PushMessageReceiver (a regId derived from the app id
// and the device on Xiaomi phones, a failure elsewhere); the aliases are kept per app.
package com.xiaomi.mipush.sdk

import android.content.Context
import android.content.Intent
import java.util.concurrent.ConcurrentHashMap
import stub.push.VendorDevice

object MiPushClient {
    const val COMMAND_REGISTER = "register"
    internal const val ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE"
    internal const val EXTRA_COMMAND_MESSAGE = "command_message"
    private val aliases = ConcurrentHashMap<String, MutableSet<String>>()

    @JvmStatic
    fun registerPush(context: Context, appId: String, appKey: String) {
        require(appId.isNotBlank() && appKey.isNotBlank()) { "appId and appKey are required" }
        val message = if (VendorDevice.isVendor("xiaomi", "redmi")) {
            MiPushCommandMessage(COMMAND_REGISTER, listOf(VendorDevice.registrationId("XIAOMI", appId, context)), ErrorCode.SUCCESS, null)
        } else {
            MiPushCommandMessage(COMMAND_REGISTER, emptyList(), ErrorCode.SERVICE_UNAVAILABLE, "Xiaomi push service is unavailable on this device")
        }
        context.sendBroadcast(Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.packageName).putExtra(EXTRA_COMMAND_MESSAGE, message))
    }

    @JvmStatic
    fun getAllAlias(context: Context): List<String> = aliases[context.packageName]?.toList() ?: emptyList()

    @JvmStatic
    fun setAlias(context: Context, alias: String, category: String?) {
        aliases.getOrPut(context.packageName) { java.util.Collections.synchronizedSet(LinkedHashSet()) }.add(alias)
    }

    @JvmStatic
    fun unsetAlias(context: Context, alias: String, category: String?) {
        aliases[context.packageName]?.remove(alias)
    }
}
