// Replacement for the log service's Android SDK (not served here): the report of one batch's send.
package com.aliyun.sls.android.producer

fun interface LogProducerCallback {
    fun onCall(resultCode: Int, reqId: String?, errorMessage: String?, logBytes: Int, compressedBytes: Int)
}
