package com.norreria.push.core

import com.hihonor.push.sdk.HonorMessageService
import com.norreria.push.PushManager
import com.norreria.push.util.Logger

/**
 * 荣耀推送消息服务
 *
 * <p>HonorPushClient.init(context, true) 自动获取 Token 后回调 onNewToken，在此上报注册成功。
 * 需在 AndroidManifest.xml 中声明（action: com.hihonor.push.action.MESSAGING_EVENT）。
 */
class HonorPushService : HonorMessageService() {

    override fun onNewToken(token: String) {
        Logger.i("$TAG: 收到新 Token")
        PushManager.onRegisterSuccess(token, "HONOR")
    }

    companion object {
        private const val TAG = "HonorPushService"
    }
}
