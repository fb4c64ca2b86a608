/*
 * Base for vendor push implementations. Subclasses supply the tag, init, manufacturer name and
 * support check, while notification-click handling is shared. processIntent builds a key-value map
 * from an intent's extras through extractNotificationData. If that map is non-null, it is passed
 * to PushManager.onOpenNotification. Any exception along the way is logged and not rethrown.
 */
package com.norreria.push.core

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.norreria.push.PushManager
import com.norreria.push.util.Logger

/**
 * 推送接口基类，定义标准推送动作
 * 子类需实现特定厂商的初始化和支持检测逻辑
 */
abstract class BasePushInterface {

    /** 获取自定义 Tag，供日志使用 */
    abstract fun getTag(): String

    /**
     * 初始化推送 SDK
     * @param context 应用上下文
     * @param bundle 清单中的 meta-data
     */
    abstract fun init(context: Context, bundle: Bundle)

    /** 获取厂商名称 */
    abstract fun getManufacturer(): String

    /** 检查当前设备是否支持该推送服务 */
    abstract fun supportPush(context: Context, bundle: Bundle): Boolean

    /**
     * 从 Intent 提取通知数据
     * @param intent 触发通知的 Intent
     * @return 通知数据 Map，无数据时返回 null
     */
    open fun extractNotificationData(intent: Intent): Any? {
        val extras = intent.extras
        if (extras == null) {
            Logger.w("${getTag()}: Intent extras 为空")
            return null
        }

        val data = mutableMapOf<String, Any?>()
        for (key in extras.keySet()) {
            // The untyped Bundle accessor is used, so each value keeps its original type in the
            // map.
            val value = extras.get(key)
            data[key] = value
            Logger.d("${getTag()}: 通知数据 key=$key, value=$value")
        }

        // A bundle with no keys is treated like missing extras, so processIntent reports no click.
        if (data.isEmpty()) return null

        return data
    }

    /**
     * 通用 Intent 处理逻辑
     * @param intent 触发通知的 Intent
     */
    open fun processIntent(intent: Intent) {
        try {
            val notificationData = extractNotificationData(intent)
            if (notificationData != null) {
                Logger.i("${getTag()}: 收到通知点击")
                PushManager.onOpenNotification(notificationData)
            } else {
                Logger.w("${getTag()}: 未提取到通知数据")
            }
        } catch (e: Exception) {
            Logger.e("${getTag()}: 处理 Intent 异常: ${e.message}", e)
        }
    }
}
