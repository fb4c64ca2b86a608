/*
 * Takes the Xiaomi registration result and hands it to PushManager. A success with a non-empty
 * first command argument reports that argument as the XIAOMI token and binds it as the alias
 * through MiPushInterface; anything else reports a failure message with the result code and
 * reason.
 */
package com.norreria.push.core

import android.content.Context
import com.norreria.push.PushManager
import com.norreria.push.util.Logger
import com.xiaomi.mipush.sdk.ErrorCode
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

/**
 * 小米推送消息接收器
 *
 * <p>接收 MiPushClient.registerPush 的注册结果：成功时上报 RegId 并绑定 alias，失败时上报原因。
 * 需在 AndroidManifest.xml 中声明（action: com.xiaomi.mipush.RECEIVE_MESSAGE）。
 */
class MiPushReceiver : PushMessageReceiver() {

    override fun onReceiveRegisterResult(context: Context, message: MiPushCommandMessage) {
        // The registration ID is the first command argument; an empty list gives null.
        val regId = message.commandArguments.firstOrNull()
        if (message.resultCode == ErrorCode.SUCCESS && !regId.isNullOrEmpty()) {
            Logger.i("$TAG: 注册成功")
            PushManager.onRegisterSuccess(regId, "XIAOMI")
            MiPushInterface.bindAlias(context, regId)
        } else {
            val errorMessage = "小米推送注册失败: 错误码=${message.resultCode}, 原因=${message.reason}"
            Logger.e("$TAG: $errorMessage")
            PushManager.onRegisterFail(errorMessage)
        }
    }

    companion object {
        private const val TAG = "MiPushReceiver"
    }
}
