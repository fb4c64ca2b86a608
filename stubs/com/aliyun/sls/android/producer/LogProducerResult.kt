// Replacement for the log service's Android SDK (not served here): what addLog and a send answer.
package com.aliyun.sls.android.producer

enum class LogProducerResult {
    LOG_PRODUCER_OK,
    LOG_PRODUCER_INVALID,
    LOG_PRODUCER_DROP_ERROR,
    LOG_PRODUCER_SEND_NETWORK_ERROR,
    LOG_PRODUCER_SEND_SERVER_ERROR,
}
