// Replacement for the log service's Android SDK (not served here): where logs go and how they are batched.
package com.aliyun.sls.android.producer

class LogProducerConfig {
    var endpoint = ""
        private set
    var project = ""
        private set
    var logstore = ""
        private set
    var accessKeyId = ""
        private set
    var accessKeySecret = ""
        private set
    var securityToken = ""
        private set
    var source = ""
        private set
    var topic = ""
        private set
    val tags = LinkedHashMap<String, String>()
    var packetLogCount = 1024
        private set
    var packetTimeout = 3000
        private set
    var maxBufferLimit = 64 * 1024 * 1024
        private set

    fun setEndpoint(value: String) { endpoint = value }

    fun setProject(value: String) { project = value }

    fun setLogstore(value: String) { logstore = value }

    fun setAccessKeyId(value: String) { accessKeyId = value }

    fun setAccessKeySecret(value: String) { accessKeySecret = value }

    fun resetSecurityToken(keyId: String, keySecret: String, token: String) {
        accessKeyId = keyId
        accessKeySecret = keySecret
        securityToken = token
    }

    fun setSource(value: String) { source = value }

    fun setTopic(value: String) { topic = value }

    fun addTag(key: String, value: String) { tags[key] = value }

    /** Accepted: nothing here is dropped for lateness or authorisation. */
    fun setDropDelayLog(value: Int) {}

    fun setDropUnauthorizedLog(value: Int) {}

    fun setPacketLogCount(value: Int) { packetLogCount = value }

    fun setPacketTimeout(value: Int) { packetTimeout = value }

    fun setMaxBufferLimit(value: Int) { maxBufferLimit = value }

    /** Endpoint, project, logstore and credentials are all set. */
    fun isComplete(): Boolean =
        listOf(endpoint, project, logstore, accessKeyId, accessKeySecret).none { it.isBlank() }
}
