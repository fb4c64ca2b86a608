/*
 * Implements push through Huawei HMS. init reads HMS_APP_ID from the meta-data bundle, then on a
 * new thread checks HMS availability and requests a token for the HCM scope. Each path ends by
 * reporting to PushManager: onRegisterSuccess with the token and "HUAWEI", or onRegisterFail with
 * a message. Failures include a missing app ID, unavailable services, an empty token and any
 * exception.
 */
package com.norreria.push.core

import android.content.Context
import android.os.Bundle

import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.api.HuaweiApiAvailability
import com.huawei.hms.common.ApiException
import com.norreria.push.PushManager
import com.norreria.push.util.getStringSafe
import com.norreria.push.util.Logger

/**
 * 华为 HMS 推送实现
 */
class HmsPushInterface : BasePushInterface() {

    companion object {
        private const val TAG = "HmsPushInterface"
        private const val HMS_SCOPE = "HCM"
    }

    override fun getTag(): String = TAG

    override fun init(context: Context, bundle: Bundle) {
        Logger.i("$TAG: 开始初始化")

        val appId = bundle.getStringSafe("HMS_APP_ID")
        // Checked on the caller's thread, so this failure is reported before init returns. Every
        // other report comes from the worker thread.
        if (appId.isNullOrEmpty()) {
            val errorMsg = "华为推送初始化失败: 未找到 HMS_APP_ID，请在 AndroidManifest.xml 中配置"
            Logger.e("$TAG: $errorMsg")
            PushManager.onRegisterFail(errorMsg)
            return
        }

        // 在后台线程中初始化并获取 Token
        Thread {
            try {
                // 检查华为移动服务可用性
                val availability = HuaweiApiAvailability.getInstance()
                    .isHuaweiMobileServicesAvailable(context)
                // Any non-zero availability code counts as unavailable, and the code is included
                // in the message.
                if (availability != 0) {
                    val errorMsg = "华为推送初始化失败: 华为移动服务不可用，错误码=$availability"
                    Logger.e("$TAG: $errorMsg")
                    PushManager.onRegisterFail(errorMsg)
                    return@Thread
                }

                // 获取 Token
                val token = HmsInstanceId.getInstance(context).getToken(appId, HMS_SCOPE)
                // A null or empty token counts as failure rather than success with a blank ID.
                if (token.isNullOrEmpty()) {
                    val errorMsg = "华为推送初始化失败: Token 为空"
                    Logger.e("$TAG: $errorMsg")
                    PushManager.onRegisterFail(errorMsg)
                    return@Thread
                }

                Logger.i("$TAG: 获取 Token 成功")
                PushManager.onRegisterSuccess(token, getManufacturer())
            } catch (e: ApiException) {
                val errorMsg = "华为推送初始化异常: ${e.message}"
                Logger.e("$TAG: $errorMsg", e)
                PushManager.onRegisterFail(errorMsg)
            } catch (e: Exception) {
                val errorMsg = "华为推送初始化发生未知异常: ${e.message}"
                Logger.e("$TAG: $errorMsg", e)
                PushManager.onRegisterFail(errorMsg)
            }
        }.start()
    }

    override fun getManufacturer(): String = "HUAWEI"

    /**
     * Unlike init, this checks availability on the calling thread. It requires both a non-empty
     * app ID and an availability code of zero.
     */
    override fun supportPush(context: Context, bundle: Bundle): Boolean {
        val appId = bundle.getStringSafe("HMS_APP_ID")
        return !appId.isNullOrEmpty() && HuaweiApiAvailability.getInstance()
            .isHuaweiMobileServicesAvailable(context) == 0
    }
}
