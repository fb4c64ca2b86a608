/*
 * Registers with the HeyTap (OPPO) push SDK using OPPO_APP_KEY and OPPO_APP_SECRET from the
 * Bundle, and acts as its own ICallBackResultService. init requests notification permission,
 * checks the keys, then calls HeytapPushManager.init followed by register with this object as the
 * callback. The registration id arrives later in onRegister, which forwards success or failure to
 * PushManager. Every other callback only logs. supportPush needs both keys and the SDK's
 * isSupportPush.
 */
package com.norreria.push.core

import android.content.Context
import android.os.Bundle
import com.heytap.msp.push.HeytapPushManager
import com.heytap.msp.push.callback.ICallBackResultService
import com.norreria.push.PushManager
import com.norreria.push.util.Logger
import com.norreria.push.util.getStringSafe

/**
 * OPPO推送实现类
 *
 * <p>实现OPPO推送的初始化逻辑，处理注册回调。
 *
 * <h3>配置要求：</h3>
 * <p>在 AndroidManifest.xml 中需要配置以下 meta-data：
 * <ul>
 *   <li>OPPO_APP_KEY - OPPO 开放平台申请的 AppKey</li>
 *   <li>OPPO_APP_SECRET - OPPO 开放平台申请的 AppSecret</li>
 * </ul>
 *
 * <h3>注意事项：</h3>
 * <ul>
 *   <li>只需调用 OppoPushInterface.init()，不需要单独调用 HeytapPushManager.init()</li>
 * </ul>
 */
class OppoPushInterface : BasePushInterface(), ICallBackResultService {

    override fun getTag(): String {
        return "OppoPushInterface"
    }

    override fun getManufacturer(): String {
        return "OPPO"
    }

    override fun init(context: Context, bundle: Bundle) {
        Logger.i("$TAG: 开始初始化")

        // 申请通知权限
        HeytapPushManager.requestNotificationPermission()
        // The permission request above runs before this check, so it is made even when the keys
        // are missing and init then fails.
        val appKey = bundle.getStringSafe("OPPO_APP_KEY")
        val appSecret = bundle.getStringSafe("OPPO_APP_SECRET")

        // One message covers either key being missing, so the log does not say which key was
        // absent.
        if (appKey.isNullOrEmpty() || appSecret.isNullOrEmpty()) {
            val errorMessage = "OPPO 推送初始化失败: 未找到 OPPO_APP_KEY 或 OPPO_APP_SECRET，请在 AndroidManifest.xml 中配置"
            Logger.e("$TAG: $errorMessage")
            PushManager.onRegisterFail(errorMessage)
            return
        }

        // HeytapPushManager.init runs before register. Its debug flag follows
        // PushManager.debug.
        try {
            // 初始化 OPPO 推送管理器
            HeytapPushManager.init(context, PushManager.debug)

            // 注册推送服务
            HeytapPushManager.register(
                context.applicationContext,
                appKey,
                appSecret,
                this
            )
            // This log only means init and register returned without throwing. The actual outcome
            // is delivered to onRegister.
            Logger.i("$TAG: 注册成功，AppKey=$appKey")
        } catch (e: Exception) {
            val errorMessage = "OPPO 推送注册异常: " + e.message
            Logger.e("$TAG: $errorMessage", e)
            PushManager.onRegisterFail(errorMessage)
        }
    }

    override fun supportPush(context: Context, bundle: Bundle): Boolean {
        val appKey = bundle.getStringSafe("OPPO_APP_KEY")
        val appSecret = bundle.getStringSafe("OPPO_APP_SECRET")

        if (appKey.isNullOrEmpty() || appSecret.isNullOrEmpty()) {
            return false
        }
        // The key check comes first, so the SDK is asked about device support only when both keys
        // are present.
        return HeytapPushManager.isSupportPush(context)
    }

    /**
     * This only logs. An error reported here never reaches PushManager.onRegisterFail.
     */
    override fun onError(errorCode: Int, message: String?, extra1: String?, extra2: String?) {
        Logger.e("$TAG: onError errorCode=$errorCode, message=$message")
    }

    override fun onGetNotificationStatus(responseCode: Int, status: Int) {
        Logger.d("$TAG: onGetNotificationStatus responseCode=$responseCode, status=$status")
    }

    override fun onGetPushStatus(responseCode: Int, status: Int) {
        Logger.d("$TAG: onGetPushStatus responseCode=$responseCode, status=$status")
    }

    override fun onRegister(responseCode: Int, registerID: String?, extra1: String?, extra2: String?) {
        // Success needs both responseCode 0 and a non-empty id. For example, code 0 with a null id
        // takes the failure branch with the message "错误码=0".
        if (responseCode == 0 && !registerID.isNullOrEmpty()) {
            Logger.i("$TAG: 注册成功，RegId=$registerID")
            PushManager.onRegisterSuccess(registerID, "OPPO")
        } else {
            val errorMessage = "OPPO 推送注册失败，错误码=" + responseCode
            Logger.e("$TAG: $errorMessage")
            PushManager.onRegisterFail(errorMessage)
        }
        // This debug line runs after either branch, so every callback is logged once more with its
        // raw values.
        Logger.d("$TAG: onRegister responseCode=$responseCode, registerID=$registerID")
    }

    override fun onSetPushTime(responseCode: Int, status: String?) {
        Logger.d("$TAG: onSetPushTime errorCode=$responseCode, message=$status")
    }

    override fun onUnRegister(responseCode: Int, extra1: String?, extra2: String?) {
        Logger.d("$TAG: onUnRegister responseCode=$responseCode")
    }

    companion object {
        private const val TAG = "OppoPushInterface"
    }
}
