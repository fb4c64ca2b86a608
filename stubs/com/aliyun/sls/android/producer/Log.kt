// Replacement for the log service's Android SDK (not served here): one log, its key-value contents.
package com.aliyun.sls.android.producer

class Log {
    val contents = LinkedHashMap<String, String>()

    fun putContent(key: String, value: String) {
        contents[key] = value
    }
}
