// Stand-in for Xiaomi's push message (the SDK is not served here): the content of a notification.
package com.xiaomi.mipush.sdk

import java.io.Serializable

class MiPushMessage : Serializable {
    var content: String? = null
}
