// Stand-in for Xiaomi's receiver base (the SDK is not served here): the app subclasses it and
// declares it in its manifest for the action com.xiaomi.mipush.RECEIVE_MESSAGE; MiPushClient's
// stand-in broadcasts command results there, and a registration result goes to
// onReceiveRegisterResult.
package com.xiaomi.mipush.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

abstract class PushMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        @Suppress("DEPRECATION")
        val message = intent.getSerializableExtra(MiPushClient.EXTRA_COMMAND_MESSAGE) as? MiPushCommandMessage ?: return
        if (message.command == MiPushClient.COMMAND_REGISTER) onReceiveRegisterResult(context, message)
    }

    open fun onReceiveRegisterResult(context: Context, message: MiPushCommandMessage) {}
}
