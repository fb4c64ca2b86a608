// Stand-in for Xiaomi's push client (the SDK is not served here, no network): registration checks its
// keys, and the aliases are kept per app.
package com.xiaomi.mipush.sdk

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

object MiPushClient {
    private val aliases = ConcurrentHashMap<String, MutableSet<String>>()

    @JvmStatic
    fun registerPush(context: Context, appId: String, appKey: String) {
        require(appId.isNotBlank() && appKey.isNotBlank()) { "appId and appKey are required" }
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
