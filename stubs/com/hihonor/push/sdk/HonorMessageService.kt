// Stand-in for Honor's messaging service base (the SDK is not served here): the app subclasses it and
// declares it in its manifest for the action com.hihonor.push.action.MESSAGING_EVENT;
// HonorPushClient's stand-in hands it the token.
package com.hihonor.push.sdk

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class HonorMessageService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    open fun onNewToken(token: String) {}
}
