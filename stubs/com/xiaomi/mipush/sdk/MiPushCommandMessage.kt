// Stand-in for Xiaomi's command result (the SDK is not served here): which command ran, its
// arguments (for a registration, the regId), its result code and the reason of a failure.
package com.xiaomi.mipush.sdk

import java.io.Serializable

class MiPushCommandMessage(
    val command: String,
    val commandArguments: List<String>,
    val resultCode: Long,
    val reason: String?,
) : Serializable

object ErrorCode {
    const val SUCCESS = 0L
    const val SERVICE_UNAVAILABLE = 70000001L
}
