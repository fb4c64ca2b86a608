/*
 * Persists recent billing-recognition events as a JSON array in a file beside the configuration
 * file and can announce them by an in-app broadcast. Public calls run under withFileLock, shared
 * for loadEvents and exclusive for saving, deleting and updating. Each writer reads the whole
 * array, changes it in memory and rewrites the file before the lock is released. buildEvent
 * produces the JSONObject that saveEvent stores, identified by its eventId string, which
 * deleteEvents and updateEvent match on. toMap turns loaded events into plain maps, and broadcasts
 * carry the event's JSON text as an extra and are sent after the lock is released.
 */
package app.billing

import android.content.Context
import android.content.Intent
import java.io.File
import java.io.RandomAccessFile
import java.nio.channels.FileLock
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

object EventStore {

    /**
     * Action of the intent sent by broadcastEvent; delivery is limited to this app's own package.
     */
    const val BROADCAST_ACTION = "com.norreria.bai.ACTION_QUICK_BILL_EVENT"

    fun getEventDir(context: Context): File {
        return File(context.filesDir, "quick_bill_bridge").apply {
            if (!exists()) mkdirs()
        }
    }

    fun getEventFile(context: Context): File = File(getEventDir(context), "events.json")

    /**
     * Entries that are not JSON objects are skipped.
     */
    fun loadEvents(context: Context): List<Map<String, Any?>> {
        val result = mutableListOf<Map<String, Any?>>()
        withFileLock(context, exclusive = false) { file, lock ->
            readEvents(result, file, lock)
        }
        return result
    }

    fun saveEvent(context: Context, event: JSONObject, broadcast: Boolean) {
        withFileLock(context, exclusive = true) { file, lock ->
            appendEvent(event, file, lock)
        }
        // The broadcast is sent after withFileLock has returned, so it happens outside the lock.
        if (broadcast) {
            broadcastEvent(context, event)
        }
    }

    fun deleteEvents(context: Context, eventIds: Set<String>) {
        // An empty set returns before taking the lock, sparing a rewrite that would change
        // nothing.
        if (eventIds.isEmpty()) return
        withFileLock(context, exclusive = true) { file, lock ->
            removeEvents(eventIds, file, lock)
        }
    }

    fun updateEvent(context: Context, eventId: String, fields: Map<String, Any?>, broadcast: Boolean) {
        if (eventId.isNullOrBlank() || fields.isEmpty()) return

        var updated: JSONObject? = null
        withFileLock(context, exclusive = true) { file, lock ->
            updated = mergeEventFields(eventId, fields, file, lock)
        }
        // updated is still null when no stored event has this id, and then nothing is broadcast.
        if (broadcast) {
            updated?.let { broadcastEvent(context, it) }
        }
    }

    fun buildEvent(
        isScreenShot: Boolean,
        isFloatBallObveNor: Boolean,
        category: String,
        amount: String,
        type: String,
        isSuccess: Boolean,
        errorReason: String,
        recognizedText: String,
    ): JSONObject {
        // The float ball wins over screenshot: both true gives "float", only isScreenShot gives
        // "screenshot", and neither gives "auto".
        val mode = when {
            isFloatBallObveNor -> "float"
            isScreenShot -> "screenshot"
            else -> "auto"
        }
        return JSONObject().apply {
            // The id joins the current millisecond time and a random UUID, so events built in the
            // same millisecond still get distinct ids; the timestamp field comes from a separate
            // clock read.
            put("eventId", "${System.currentTimeMillis()}_${UUID.randomUUID()}")
            put("timestamp", System.currentTimeMillis())
            put("isScreenShot", isScreenShot)
            put("isFloatBallObveNor", isFloatBallObveNor)
            put("mode", mode)
            put("category", category)
            put("amount", amount)
            put("type", type)
            put("isSuccess", isSuccess)
            put("errorReason", errorReason)
            put("recognizedText", recognizedText)
            // source always repeats mode.
            put("source", mode)
            put("version", 2)
            put("nativeReportState", "none")
            put("aliNativeReportState", "none")
        }
    }

    fun broadcastEvent(context: Context, event: JSONObject) {
        try {
            val intent = Intent(BROADCAST_ACTION).apply {
                setPackage(context.packageName)
                // The event travels as its JSON text under this extra, and any exception while
                // sending is swallowed.
                putExtra("extra_event_json", event.toString())
            }
            context.sendBroadcast(intent)
        } catch (_: Exception) {
            // ignore broadcast failure
        }
    }

    /**
     * Converts the object one level at a time: JSONObject.NULL becomes null and nested objects
     * recurse, while array elements are copied as they are, so objects inside arrays stay
     * JSONObject.
     */
    fun toMap(obj: JSONObject): Map<String, Any?> {
        val result = mutableMapOf<String, Any?>()
        val keys = obj.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            var value = obj.opt(key)
            if (value == JSONObject.NULL) {
                value = null
            } else if (value is JSONObject) {
                value = toMap(value)
            } else if (value is JSONArray) {
                val list = mutableListOf<Any?>()
                for (i in 0 until value.length()) {
                    list.add(value.opt(i))
                }
                value = list
            }
            result[key] = value
        }
        return result
    }

    /**
     * Blank or malformed text gives an empty array, so a damaged file reads as no events.
     */
    fun parseArray(text: String): JSONArray {
        return try {
            if (text.isNullOrBlank()) JSONArray() else JSONArray(text)
        } catch (_: Exception) {
            JSONArray()
        }
    }

    private fun readEvents(out: MutableList<Map<String, Any?>>, file: RandomAccessFile, lock: FileLock?) {
        val array = readArray(file, lock)
        for (i in 0 until array.length()) {
            val obj = array.optJSONObject(i) ?: continue
            out.add(toMap(obj))
        }
    }

    private fun appendEvent(event: JSONObject, file: RandomAccessFile, lock: FileLock?) {
        val array = readArray(file, lock)
        array.put(event)
        // Keep only the newest 200 events
        val max = 200
        // With 201 events after the append, start is 1 and indices 1 to 200 are kept, which drops
        // the oldest.
        val start = if (array.length() > max) array.length() - max else 0
        val trimmed = JSONArray()
        for (i in start until array.length()) {
            trimmed.put(array.optJSONObject(i))
        }
        writeArray(file, trimmed, lock)
    }

    private fun removeEvents(eventIds: Set<String>, file: RandomAccessFile, lock: FileLock?) {
        val array = readArray(file, lock)
        val updated = JSONArray()
        for (i in 0 until array.length()) {
            val obj = array.optJSONObject(i) ?: continue
            // An event without an eventId reads as an empty string and is kept unless the set
            // contains one.
            val eventId = obj.optString("eventId", "")
            if (!eventIds.contains(eventId)) {
                updated.put(obj)
            }
        }
        writeArray(file, updated, lock)
    }

    private fun mergeEventFields(
        eventId: String,
        fields: Map<String, Any?>,
        file: RandomAccessFile,
        lock: FileLock?,
    ): JSONObject? {
        val array = readArray(file, lock)
        var updated: JSONObject? = null
        for (i in 0 until array.length()) {
            val obj = array.optJSONObject(i) ?: continue
            // Only the first event with a matching id is changed.
            if (obj.optString("eventId", "") != eventId) continue
            for ((key, value) in fields) {
                if (value == null) {
                    // A null field is stored as JSONObject.NULL rather than removed, unlike
                    // ConfigStore.updateConfig; toMap turns it back into null.
                    obj.put(key, JSONObject.NULL)
                } else {
                    obj.put(key, value)
                }
            }
            updated = obj
            break
        }
        // The array is rewritten whether or not an event matched.
        writeArray(file, array, lock)
        return updated
    }

    /**
     * Reads the whole file from offset 0; an empty file or any read error gives an empty array.
     */
    private fun readArray(file: RandomAccessFile, lock: FileLock?): JSONArray {
        return try {
            file.seek(0)
            val length = file.length().toInt()
            val text = if (length <= 0) {
                ""
            } else {
                val bytes = ByteArray(length)
                file.read(bytes)
                String(bytes, Charsets.UTF_8)
            }
            parseArray(text)
        } catch (_: Exception) {
            JSONArray()
        }
    }

    private fun writeArray(file: RandomAccessFile, array: JSONArray, lock: FileLock?) {
        val text = array.toString()
        val bytes = text.toByteArray(Charsets.UTF_8)
        // Truncating first keeps leftover bytes of a longer old array from following the new JSON.
        file.setLength(0L)
        file.seek(0L)
        file.write(bytes)
    }

    // Synchronized because a file lock is held per process: a second overlapping lock from this
    // process throws instead of waiting.
    @Synchronized
    private fun withFileLock(context: Context, exclusive: Boolean, block: (RandomAccessFile, FileLock?) -> Unit) {
        val file = getEventFile(context)
        if (!file.exists()) {
            file.createNewFile()
        }
        // Read-only mode suits the shared lock and read-write mode suits the exclusive one, since
        // each lock kind needs that channel access.
        RandomAccessFile(file, if (exclusive) "rw" else "r").use { raf ->
            val channel = raf.channel
            var lock: FileLock? = null
            try {
                // If locking throws, lock stays null and the block still runs unlocked.
                lock = if (exclusive) channel.lock() else channel.lock(0L, Long.MAX_VALUE, true)
            } catch (_: Exception) {
                // ignore lock failure
            }
            try {
                block(raf, lock)
            } finally {
                try { lock?.release() } catch (_: Exception) {}
            }
        }
    }
}
