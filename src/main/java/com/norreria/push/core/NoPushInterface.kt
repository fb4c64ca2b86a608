/*
 * Fallback with no push backend: init always reports a failure to PushManager.onRegisterFail,
 * supportPush always returns false, and processIntent only logs.
 */
package com.norreria.push.core

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.norreria.push.PushManager
import com.norreria.push.util.Logger

/**
 * 空推送实现
 *
 * <p>不执行任何推送初始化，初始化时通过 PushManager.onRegisterFail 报告不支持推送功能，
 * 也不处理通知点击事件。
 */
class NoPushInterface : BasePushInterface() {

    override fun getTag(): String {
        return "NoPushInterface"
    }

    override fun getManufacturer(): String {
        return "OTHER"
    }

    override fun init(context: Context, bundle: Bundle) {
        Logger.i("$TAG: 使用空推送实现，不执行任何推送初始化")
        // Each call to init produces one failure callback, so a registration result is still
        // reported rather than none.
        PushManager.onRegisterFail("当前使用空推送实现，不支持推送功能")
    }

    override fun processIntent(intent: Intent) {
        // 空实现，不处理任何通知点击事件
        Logger.d("$TAG: processIntent - 空实现，不处理通知点击")
    }

    override fun supportPush(context: Context, bundle: Bundle): Boolean {
        // 空实现始终返回 false，表示不支持推送
        return false
    }

    companion object {
        private const val TAG = "NoPushInterface"
    }
}
