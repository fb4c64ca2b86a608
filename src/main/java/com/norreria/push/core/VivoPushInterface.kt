/*
 * Registers with the vivo push SDK in a chain of steps: init checks device support, verifies the
 * manifest, initializes with the privacy statement agreed, and turns push on. Only when the
 * turnOnPush state is 0 does it request the RegId, passing this object as the
 * IPushQueryActionListener. onSuccess and onFail then report to PushManager. init never reads the
 * Bundle, while supportPush reads app_id and api_key from it.
 */
package com.norreria.push.core

import android.content.Context
import android.os.Bundle
import com.norreria.push.PushManager
import com.norreria.push.util.Logger
import com.norreria.push.util.getStringSafe
import com.vivo.push.PushClient
import com.vivo.push.PushConfig
import com.vivo.push.listener.IPushQueryActionListener
import com.vivo.push.util.VivoPushException

/**
 * vivo推送实现类
 *
 * <p>实现vivo推送的初始化逻辑，处理注册回调。
 *
 * <h3>配置要求：</h3>
 * <p>在 AndroidManifest.xml 中需要配置以下 meta-data：
 * <ul>
 *   <li>app_id - vivo 开放平台申请的 AppId</li>
 *   <li>api_key - vivo 开放平台申请的 ApiKey</li>
 * </ul>
 *
 * <h3>注意事项：</h3>
 * <ul>
 *   <li>初始化前会先调用 PushClient.getInstance(context).checkManifest() 进行配置检查</li>
 * </ul>
 */
class VivoPushInterface : BasePushInterface(), IPushQueryActionListener {

    override fun getTag(): String {
        return "VivoPushInterface"
    }

    override fun getManufacturer(): String {
        return "VIVO"
    }

    override fun init(context: Context, bundle: Bundle) {
        Logger.i("$TAG: 开始初始化")

        try {
            // 检查设备是否支持
            if (!PushClient.getInstance(context).isSupport) {
                // An unsupported device returns here, before checkManifest or initialize runs.
                val errorMessage = "VIVO 推送初始化失败: 当前设备不支持"
                Logger.e("$TAG: $errorMessage")
                PushManager.onRegisterFail(errorMessage)
                return
            }

            // 检查配置
            PushClient.getInstance(context).checkManifest()

            // 配置 vivo 推送
            PushClient.getInstance(context).initialize(
                PushConfig.Builder()
                    .agreePrivacyStatement(true)
                    .build()
            )
            // Reaching this line means checkManifest and initialize returned without throwing.
            // Registration has not happened yet.
            Logger.i("$TAG: SDK 初始化成功")

            // 开启推送
            PushClient.getInstance(context).turnOnPush { state ->
                if (state != 0) {
                    // Any non-zero state is treated as failure. For example, state 1 produces
                    // "错误码=1", and getRegId is never called.
                    val errorMessage = "VIVO 推送开启失败，错误码=" + state
                    Logger.e("$TAG: $errorMessage")
                    PushManager.onRegisterFail(errorMessage)
                } else {
                    // onSuccess or onFail can only follow this branch, because the RegId request
                    // is made only after push is turned on.
                    Logger.i("$TAG: 推送已开启，开始获取 RegId")
                    PushClient.getInstance(context).getRegId(this)
                }
            }

        } catch (e: VivoPushException) {
            // Both catch blocks report through onRegisterFail. VivoPushException gets its own
            // message prefix, and any other exception falls to the second block.
            val errorMessage = "VIVO 推送初始化异常: " + e.message
            Logger.e("$TAG: $errorMessage", e)
            PushManager.onRegisterFail(errorMessage)
        } catch (e: Exception) {
            val errorMessage = "VIVO 推送初始化发生未知异常: " + e.message
            Logger.e("$TAG: $errorMessage", e)
            PushManager.onRegisterFail(errorMessage)
        }
    }

    override fun supportPush(context: Context, bundle: Bundle): Boolean {
        // Both values must be non-empty before the device check. If either is null or empty, the
        // result is false without asking PushClient.
        val appId = bundle.getStringSafe("app_id")
        val apiKey = bundle.getStringSafe("api_key")

        if (appId.isNullOrEmpty() || apiKey.isNullOrEmpty()) {
            return false
        }

        // 配置完整时再检查设备是否支持
        return PushClient.getInstance(context).isSupport
    }

    /**
     * vivo 获取 RegId 失败回调
     *
     * @param error 错误码
     */
    override fun onFail(error: Int?) {
        // The code is nullable, so a null value appears as "错误码=null" in the message.
        val errorMessage = "VIVO 推送注册失败，错误码=" + error
        Logger.e("$TAG: $errorMessage")
        PushManager.onRegisterFail(errorMessage)
    }

    /**
     * vivo 获取 RegId 成功回调
     *
     * @param regId 推送 RegId
     */
    override fun onSuccess(regId: String?) {
        // A null or empty RegId counts as failure, so PushManager never receives an empty id from
        // this class.
        if (!regId.isNullOrEmpty()) {
            Logger.i("$TAG: 注册成功，RegId=$regId")
            PushManager.onRegisterSuccess(regId, "VIVO")
        } else {
            val errorMessage = "VIVO 推送注册失败: RegId 为空"
            Logger.e("$TAG: $errorMessage")
            PushManager.onRegisterFail(errorMessage)
        }
    }

    companion object {
        private const val TAG = "VivoPushInterface"
    }
}
