// Replacement for the log service's Android SDK (not served here): addLog checks the config and the
// buffer limit and queues the log; a background sender posts each batch (packetLogCount logs, or what
// has waited packetTimeout ms) as JSON to {endpoint}/logstores/{logstore} and reports each send to the
// callback.
package com.aliyun.sls.android.producer

import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

/**
 * addLog refuses an incomplete config, then reserves the log's key and value character count
 * against maxBufferLimit and queues the log. A daemon thread takes a batch of up to packetLogCount
 * logs gathered within packetTimeout, releases that reservation, posts the batch as JSON and
 * reports the result's ordinal to the callback.
 */
class LogProducerClient(private val config: LogProducerConfig, private val callback: LogProducerCallback) {
    private val queue = LinkedBlockingQueue<Pair<Log, Int>>()
    private var bufferedBytes = 0L

    init {
        Thread(::sendLoop, "log-producer-sender").apply { isDaemon = true }.start()
    }

    fun addLog(log: Log): LogProducerResult {
        if (!config.isComplete()) return LogProducerResult.LOG_PRODUCER_INVALID
        val size = log.contents.entries.sumOf { it.key.length + it.value.length }
        synchronized(this) {
            if (bufferedBytes + size > config.maxBufferLimit) return LogProducerResult.LOG_PRODUCER_DROP_ERROR
            bufferedBytes += size
        }
        queue.put(log to size)
        return LogProducerResult.LOG_PRODUCER_OK
    }

    private fun sendLoop() {
        while (true) {
            val batch = mutableListOf(queue.take())
            val deadline = System.currentTimeMillis() + config.packetTimeout
            while (batch.size < config.packetLogCount) {
                val wait = deadline - System.currentTimeMillis()
                if (wait <= 0) break
                batch += queue.poll(wait, TimeUnit.MILLISECONDS) ?: break
            }
            val bytes = batch.sumOf { it.second }
            synchronized(this) { bufferedBytes -= bytes }
            send(batch.map { it.first }, bytes)
        }
    }

    private fun send(logs: List<Log>, bytes: Int) {
        val body = JSONObject().apply {
            put("__project__", config.project)
            put("__logstore__", config.logstore)
            put("__source__", config.source)
            put("__topic__", config.topic)
            put("__tags__", JSONObject(config.tags as Map<*, *>))
            put("__logs__", JSONArray(logs.map { JSONObject(it.contents as Map<*, *>) }))
        }.toString().toByteArray()
        val requestId = UUID.randomUUID().toString()
        val result = try {
            val base = if (config.endpoint.contains("://")) config.endpoint else "https://${config.endpoint}"
            val connection = URL("${base.trimEnd('/')}/logstores/${config.logstore}").openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("x-log-requestid", requestId)
            connection.setRequestProperty("x-acs-security-token", config.securityToken)
            connection.outputStream.use { it.write(body) }
            val code = connection.responseCode
            connection.disconnect()
            if (code in 200..299) LogProducerResult.LOG_PRODUCER_OK to null
            else LogProducerResult.LOG_PRODUCER_SEND_SERVER_ERROR to "HTTP $code"
        } catch (e: Exception) {
            LogProducerResult.LOG_PRODUCER_SEND_NETWORK_ERROR to (e.message ?: e.toString())
        }
        callback.onCall(result.first.ordinal, requestId, result.second, bytes, body.size)
    }
}
