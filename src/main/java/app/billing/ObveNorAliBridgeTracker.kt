/*
 * Delivers tracking events to an Aliyun Log Service logstore in one of two ways. sendTemplateEvent
 * fills a stored JSON template and writes it through a cached LogProducerClient on a single
 * background thread. sendViaBridge broadcasts the event and waits up to eight seconds for
 * handleAck. The log service credentials come from a short-lived preference cache or a config
 * request. Each pending bridge event is keyed by its track id and ends exactly once, either by an
 * acknowledgement or by its timeout on the main looper.
 */
package app.billing

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.aliyun.sls.android.producer.Log
import com.aliyun.sls.android.producer.LogProducerClient
import com.aliyun.sls.android.producer.LogProducerConfig
import com.aliyun.sls.android.producer.LogProducerResult
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object ObveNorAliBridgeTracker {
    /**
     * Renames the delegated property's private JVM getter so it does not clash with the public
     * getHttpClient() function below.
     */
    @get:JvmName("lazyHttpClient")
    private val httpClient: OkHttpClient by lazy {
        // The client is built on first use, with 15-second connect, read and write timeouts and no
        // automatic retry after a connection failure.
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .build()
    }

    /**
     * Template sends run on this single thread, one at a time and in the order they were queued.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Holds one producer client per endpoint, project, store and key id combination, so repeated
     * sends reuse the same client.
     */
    private val clientCache = ConcurrentHashMap<String, LogProducerClient>()
    /**
     * Ack timeouts are posted here, so onAckTimeout and its callbacks run on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Holds log service credentials and a target; the same JSON keys are used to cache it and to
     * read it from the config response.
     */
    data class SlsConfig(
        val endpoint: String,
        val accessKeyId: String,
        val accessKeySecret: String,
        val securityToken: String,
        val project: String,
        val store: String,
    ) {
        // The security token may be blank, which selects plain key authentication in getLogClient;
        // every other field must be non-blank.
        fun isValid(): Boolean {
            return !endpoint.isBlank() &&
                !accessKeyId.isBlank() &&
                !accessKeySecret.isBlank() &&
                !project.isBlank() &&
                !store.isBlank()
        }

        fun toJson(): JSONObject {
            return JSONObject().apply {
                put("endpoint", endpoint)
                put("access_key_id", accessKeyId)
                put("access_key_secret", accessKeySecret)
                put("security_token", securityToken)
                put("sls_project", project)
                put("sls_store", store)
            }
        }

        companion object {
            /**
             * Missing keys come back as empty strings from optString, so a partial object yields a
             * config that fails isValid instead of throwing.
             */
            fun fromJson(json: JSONObject): SlsConfig {
                return SlsConfig(
                    endpoint = json.optString("endpoint"),
                    accessKeyId = json.optString("access_key_id"),
                    accessKeySecret = json.optString("access_key_secret"),
                    securityToken = json.optString("security_token"),
                    project = json.optString("sls_project"),
                    store = json.optString("sls_store"),
                )
            }
        }
    }

    /**
     * Holds the callbacks and the timeout runnable for one broadcast event until it is
     * acknowledged or times out.
     */
    private data class PendingFlutterAliEvent(
        val bridgeTrackId: String,
        val eventId: String,
        val eventName: String,
        val onSuccess: (() -> Unit)?,
        val onFailed: ((String) -> Unit)?,
        val timeoutRunnable: Runnable,
    )

    /**
     * Keyed by bridge track id; both handleAck and onAckTimeout remove from it.
     */
    private val pendingEvents = ConcurrentHashMap<String, PendingFlutterAliEvent>()

    private fun ackKey(bridgeTrackId: String): String = "quick_bill_ali_bridge_ack_$bridgeTrackId"

    /**
     * The stored value must equal "success" exactly; a blank id is never treated as acknowledged.
     */
    fun isAckSuccess(bridgeTrackId: String): Boolean {
        if (bridgeTrackId.isBlank()) return false
        return BillPrefs.getStringPref(ackKey(bridgeTrackId), "") == "success"
    }

    fun handleAck(bridgeTrackId: String, success: Boolean, message: String?) {
        if (bridgeTrackId.isBlank()) return
        // The atomic remove means only one of handleAck and the timeout gets the entry, so
        // callbacks fire at most once; unknown or already-finished ids are ignored.
        val pending = pendingEvents.remove(bridgeTrackId) ?: return
        // Cancelling the posted timeout keeps it from running later for an entry that has already
        // been settled.
        mainHandler.removeCallbacks(pending.timeoutRunnable)
        if (success) {
            pending.onSuccess?.invoke()
        } else {
            pending.onFailed?.invoke(message ?: "flutter_ack_failed")
        }
    }

    /**
     * Builds a year-month-day string that is compared with the stored newerStateDate preference.
     */
    private fun todayDate(): String {
        val c = java.util.Calendar.getInstance()
        // Calendar months start at zero, so MONTH 2 becomes "03"; a day of 5 becomes "05"; the
        // year is not padded.
        return "${c.get(java.util.Calendar.YEAR)}-${(c.get(java.util.Calendar.MONTH) + 1).toString().padStart(2, '0')}-${c.get(java.util.Calendar.DAY_OF_MONTH).toString().padStart(2, '0')}"
    }

    // Clears the "newer" flag unless it was set today.
    private fun stripNewerState(obj: JSONObject) {
        if (BillPrefs.getStringPref("newerStateDate", "") == todayDate()) return
        // Only a value of exactly 1 is reset, and an absent key stays absent because optInt
        // returns 0 and nothing is written.
        obj.optInt("newer_state", 0).let { nst ->
            if (nst == 1) {
                obj.put("newer_state", 0)
            }
        }
        // The same flag is also reset inside the nested pub_prop object when that object is
        // present.
        obj.optJSONObject("pub_prop")?.let { pub ->
            pub.optInt("newer_state", 0).let { nst ->
                if (nst == 1) {
                    pub.put("newer_state", 0)
                }
            }
        }
    }

    fun getHttpClient(): OkHttpClient = httpClient

    private fun getLogClient(config: SlsConfig): LogProducerClient {
        // The secret and token are not part of the key, so configs that differ only in them share
        // one cached client.
        val cacheKey = "${config.endpoint}|${config.project}|${config.store}|${config.accessKeyId}"
        clientCache[cacheKey]?.let { return it }

        val producerConfig = LogProducerConfig()
        producerConfig.setEndpoint(config.endpoint)
        producerConfig.setProject(config.project)
        producerConfig.setLogstore(config.store)
        // A non-blank token switches to temporary-credential setup, which takes the key id, secret
        // and token together.
        if (!config.securityToken.isBlank()) {
            producerConfig.resetSecurityToken(config.accessKeyId, config.accessKeySecret, config.securityToken)
        } else {
            producerConfig.setAccessKeyId(config.accessKeyId)
            producerConfig.setAccessKeySecret(config.accessKeySecret)
        }
        producerConfig.setSource("examplecorp_tracker_sdk")
        producerConfig.setTopic("tracker_sdk_topic")
        producerConfig.addTag("company", "examplecorp")
        producerConfig.setDropDelayLog(0)
        producerConfig.setDropUnauthorizedLog(0)
        producerConfig.setPacketLogCount(10)
        producerConfig.setPacketTimeout(500)
        // 1024 * 1024 * 2000 = 2,097,152,000, which still fits in an Int.
        producerConfig.setMaxBufferLimit(1024 * 1024 * 2000)

        // Send results reported by the SDK are ignored.
        val client = LogProducerClient(producerConfig) { _, _, _, _, _ -> }
        // The get-then-put is not atomic, but the only caller is sendToSls on the single executor
        // thread.
        clientCache[cacheKey] = client
        return client
    }

    // Uses the cached config while it is younger than ten minutes, otherwise fetches a fresh one.
    private fun loadSlsConfig(context: Context): SlsConfig? {
        val cachedRaw = BillPrefs.getPrefOrDefault(
            "android.obveNorAliSlsConfig",
            null,
        ) as? String
        val cachedAt = BillPrefs.getPrefOrDefault(
            "android.obveNorAliSlsConfigCachedAt",
            0L,
        ) as? Long ?: 0L
        // A missing timestamp reads as 0, so the age is huge and a fetch happens; an unparsable or
        // invalid cached value also falls through to the fetch.
        if (cachedRaw != null && !cachedRaw.isBlank() && System.currentTimeMillis() - cachedAt <= 600000L) {
            kotlin.runCatching { SlsConfig.fromJson(JSONObject(cachedRaw)) }.getOrNull()?.let {
                if (it.isValid()) {
                    return it
                }
            }
        }

        val body = JSONObject().apply { put("app_id", "YOUR_APP_ID") }.toString()
        val request = Request.Builder()
            .url("https://sensor.examplecorp.example/v1/sdk/config")
            .post(body.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .addHeader("Content-Type", "application/json; charset=utf-8")
            .build()

        return try {
            // This is a blocking call; it is reached only from sendToSls on the background
            // executor.
            getHttpClient().newCall(request).execute().use { response ->
                if (!response.isSuccessful) return null
                val responseBody = response.body?.string().orEmpty()
                if (responseBody.isBlank()) return null
                val root = JSONObject(responseBody)
                // Credentials are read from a "data" object when the response has one, otherwise
                // from the top-level object.
                val data = if (root.has("data") && root.opt("data") is JSONObject) root.optJSONObject("data") ?: JSONObject() else root
                val parsed = SlsConfig.fromJson(data)
                if (!parsed.isValid()) return null
                // The config and its timestamp are written only after a valid parse, so a failed
                // fetch leaves the earlier cache untouched.
                BillPrefs.saveValue(
                    "android.obveNorAliSlsConfig",
                    parsed.toJson().toString(),
                )
                BillPrefs.saveValue(
                    "android.obveNorAliSlsConfigCachedAt",
                    System.currentTimeMillis(),
                )
                parsed
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun sendToSls(
        context: Context,
        eventId: String,
        eventName: String,
        onFailed: ((String) -> Unit)?,
        templateJson: String,
        eventProps: Map<String, Any?>,
        templateCachedAt: Long,
        debugSummary: String,
        onSending: (() -> Unit)?,
        onSuccess: (() -> Unit)?,
    ) {
        val config = loadSlsConfig(context)
        if (config == null) {
            onFailed?.invoke("config_missing")
            return
        }

        try {
            val eventTs = System.currentTimeMillis()
            val rootJson = JSONObject(templateJson)
            // The flag is cleared before the event fields are added, so only template content is
            // affected.
            stripNewerState(rootJson)
            // A new UUID is generated for each send, even when the same event id is sent again.
            rootJson.put("uni_id", UUID.randomUUID().toString())
            rootJson.put("evt_id", eventId)
            rootJson.put("evt_ts", eventTs)
            val evtProp = rootJson.optJSONObject("evt_prop") ?: JSONObject()
            // Keys in eventProps replace template keys with the same name inside evt_prop.
            eventProps.forEach { (key, value) -> evtProp.put(key, value) }
            rootJson.put("evt_prop", evtProp)
            // onSending fires after the event is built but before the producer client is created
            // or the log is added.
            onSending?.invoke()

            val client = getLogClient(config)
            val log = Log()
            val keys = rootJson.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = rootJson.opt(key)
                // Each top-level field becomes one string column; nested objects go in as their
                // JSON text, and null or JSONObject.NULL become an empty string.
                log.putContent(key, if (value == null || value == JSONObject.NULL) "" else value.toString())
            }
            val result = client.addLog(log)
            // Success is decided by addLog's return value; any other result is reported through
            // onFailed by its enum name.
            if (result == LogProducerResult.LOG_PRODUCER_OK) {
                onSuccess?.invoke()
            } else {
                onFailed?.invoke(result.name)
            }
        } catch (e: Exception) {
            // Errors from template parsing or from the client become a failure with the exception
            // message, or "exception" when there is none.
            onFailed?.invoke(e.message ?: "exception")
        }
    }

    private fun onAckTimeout(bridgeTrackId: String, debugSummary: String) {
        val pending = pendingEvents.remove(bridgeTrackId) ?: return
        // A success already recorded in preferences for this id still counts as success even
        // though handleAck never settled it.
        if (isAckSuccess(bridgeTrackId)) {
            pending.onSuccess?.invoke()
        } else {
            pending.onFailed?.invoke("flutter_ack_timeout")
        }
    }

    fun sendTemplateEvent(
        context: Context,
        eventName: String,
        eventId: String,
        templateKey: String,
        templateCachedAtKey: String,
        eventProps: Map<String, Any?>,
        debugSummary: String,
        onSending: (() -> Unit)? = null,
        onSuccess: (() -> Unit)? = null,
        onFailed: ((String) -> Unit)? = null,
    ): Boolean {
        // The template is read on the caller's thread, so a missing template fails right away,
        // before anything is queued.
        val templateJson = BillPrefs.getStringPref(templateKey, null)
        val templateCachedAt = BillPrefs.getLongPref(templateCachedAtKey, 0L)
        if (templateJson == null || templateJson.isBlank()) {
            onFailed?.invoke("template_missing")
            return false
        }

        executor.execute {
            sendToSls(
                context = context,
                eventId = eventId,
                eventName = eventName,
                onFailed = onFailed,
                templateJson = templateJson,
                eventProps = eventProps,
                templateCachedAt = templateCachedAt,
                debugSummary = debugSummary,
                onSending = onSending,
                onSuccess = onSuccess,
            )
        }
        // True only means the send was queued; delivery is reported later through the callbacks on
        // the executor thread.
        return true
    }

    fun sendViaBridge(
        context: Context,
        eventName: String,
        eventId: String,
        eventProps: Map<String, Any?>,
        debugSummary: String,
        bridgeTrackId: String?,
        onSuccess: (() -> Unit)?,
        onFailed: ((String) -> Unit)?,
    ): Boolean {
        // When disabled, nothing is registered and no callback runs.
        if (!AppConfig.isEnabled) return false

        // Declared outside the try so the catch block can remove an entry that was already
        // registered.
        var requestId = ""
        return try {
            // A blank or null track id is replaced by a random UUID, which is also sent in the
            // payload so the ack can be matched.
            requestId = (bridgeTrackId?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString())
            // For example, if the current time is 1,000 ms, the receiver is told the deadline is
            // 9,000 ms, which matches the 8000 ms timeout posted below.
            val ackDeadlineAt = System.currentTimeMillis() + 8000L
            val timeoutRunnable = Runnable {
                onAckTimeout(requestId, debugSummary)
            }
            // The entry is registered before the timeout is posted and before the broadcast, so an
            // acknowledgement that arrives early still finds it.
            pendingEvents[requestId] = PendingFlutterAliEvent(
                bridgeTrackId = requestId,
                eventId = eventId,
                eventName = eventName,
                onSuccess = onSuccess,
                onFailed = onFailed,
                timeoutRunnable = timeoutRunnable,
            )
            mainHandler.postDelayed(timeoutRunnable, 8000L)
            val payload = JSONObject().apply {
                put("type", "ali_track_event")
                put("eventName", eventName)
                put("eventId", eventId)
                put("bridgeTrackId", requestId)
                put("ackDeadlineAt", ackDeadlineAt)
                val props = JSONObject()
                eventProps.forEach { (key, value) -> props.put(key, value) }
                put("eventProps", props)
                put("timestamp", System.currentTimeMillis())
            }
            EventStore.broadcastEvent(context, payload)
            true
        } catch (e: Exception) {
            // On any exception, the entry is removed and its timeout cancelled, and the method
            // returns false without invoking either callback.
            pendingEvents.remove(requestId)?.let { pending ->
                mainHandler.removeCallbacks(pending.timeoutRunnable)
            }
            false
        }
    }
}
