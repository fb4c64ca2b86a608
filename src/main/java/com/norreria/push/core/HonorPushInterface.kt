/*
 * Implements push through the Honor SDK. init checks that the device supports Honor push, starts
 * the SDK, and sends each failure to PushManager.onRegisterFail on the calling thread. supportPush
 * requires both an HMS_APP_ID meta-data entry and SDK support.
 */
package com.norreria.push.core

import android.content.Context
import android.os.Bundle

import com.hihonor.push.sdk.HonorPushClient
import com.norreria.push.PushManager
import com.norreria.push.util.getStringSafe
import com.norreria.push.util.Logger

/**
 * 荣耀推送实现
 */
class HonorPushInterface : BasePushInterface() {

    companion object {
        private const val TAG = "HonorPushInterface"
    }

    override fun getTag(): String = TAG

    override fun init(context: Context, bundle: Bundle) {
        Logger.i("$TAG: 开始初始化")
        try {
            // Only failures are reported from here. The success branch just logs and sends no
            // register callback.
            // The SDK hands the token to HonorPushService, which reports the success.
            if (HonorPushClient.getInstance().checkSupportHonorPush(context)) {
                HonorPushClient.getInstance().init(context, true)
                Logger.i("$TAG: 初始化成功")
            } else {
                val errorMsg = "荣耀推送初始化失败: 当前设备不支持"
                Logger.e("$TAG: $errorMsg")
                PushManager.onRegisterFail(errorMsg)
            }
        } catch (e: Exception) {
            val errorMsg = "荣耀推送初始化异常: ${e.message}"
            Logger.e("$TAG: $errorMsg", e)
            PushManager.onRegisterFail(errorMsg)
        }
    }

    override fun getManufacturer(): String = "HONOR"

    override fun supportPush(context: Context, bundle: Bundle): Boolean {
        // Uses the same HMS_APP_ID meta-data key as HmsPushInterface, so a manifest that has only
        // that entry passes this check on a device that supports Honor push.
        val appId = bundle.getStringSafe("HMS_APP_ID")
        return !appId.isNullOrEmpty() && HonorPushClient.getInstance().checkSupportHonorPush(context)
    }
}
