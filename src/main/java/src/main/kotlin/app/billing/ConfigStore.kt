/*
 * Keeps a small key-value configuration as one JSON object in a file under the app's files
 * directory, shared between processes through file locks. Every public accessor goes through
 * withFileLock, which opens the file, takes a shared lock for reads or an exclusive lock for
 * writes, and hands the open file to a private helper. Readers parse the whole file and fall back
 * to the caller's default when the key is absent or the text is unreadable. updateConfig merges a
 * patch into the current object and rewrites the file while it holds the exclusive lock.
 */
package app.billing

import android.content.Context
import java.io.File
import java.io.RandomAccessFile
import java.nio.channels.FileLock
import org.json.JSONObject

object ConfigStore {

    /**
     * The directory is created on first use and is the same one EventStore uses for its event
     * file.
     */
    fun getConfigDir(context: Context): File {
        return File(context.filesDir, "quick_bill_bridge").apply {
            if (!exists()) mkdirs()
        }
    }

    fun getConfigFile(context: Context): File = File(getConfigDir(context), "config.json")

    /**
     * Reading, merging and rewriting all happen inside one exclusive lock, so two concurrent
     * patches cannot overwrite each other's keys.
     */
    fun updateConfig(context: Context, patch: Map<String, Any?>) {
        withFileLock(context, exclusive = true) { file, lock ->
            writeConfig(patch, file, lock)
        }
    }

    /**
     * Blank or malformed text yields an empty object, so readers return their defaults and the
     * next write replaces the unreadable content.
     */
    fun parseConfig(text: String): JSONObject {
        return try {
            if (text.isNullOrBlank()) JSONObject() else JSONObject(text)
        } catch (_: Exception) {
            JSONObject()
        }
    }

    fun getBoolean(context: Context, key: String, default: Boolean): Boolean {
        // withFileLock returns Unit, so the value is passed out through this captured variable.
        var result = default
        withFileLock(context, exclusive = false) { file, lock ->
            result = readBoolean(key, default, file, lock)
        }
        return result
    }

    fun getDouble(context: Context, key: String, default: Double): Double {
        var result = default
        withFileLock(context, exclusive = false) { file, lock ->
            result = readDouble(key, default, file, lock)
        }
        return result
    }

    fun getLong(context: Context, key: String, default: Long): Long {
        var result = default
        withFileLock(context, exclusive = false) { file, lock ->
            result = readLong(key, default, file, lock)
        }
        return result
    }

    fun getString(context: Context, key: String, default: String?): String? {
        var result = default
        withFileLock(context, exclusive = false) { file, lock ->
            result = readString(key, default, file, lock)
        }
        return result
    }

    private fun readString(key: String, default: String?, file: RandomAccessFile, lock: FileLock?): String? {
        val text = readConfigText(file, lock)
        val json = parseConfig(text)
        return if (json.has(key)) json.optString(key, default) else default
    }

    /**
     * Reads the whole file from offset 0; an empty file or any I/O error gives an empty string,
     * which parseConfig turns into an empty object.
     */
    private fun readConfigText(file: RandomAccessFile, lock: FileLock?): String {
        return try {
            file.seek(0)
            val length = file.length().toInt()
            if (length > 0) {
                val bytes = ByteArray(length)
                file.read(bytes)
                String(bytes, Charsets.UTF_8)
            } else {
                ""
            }
        } catch (_: Exception) {
            ""
        }
    }

    private fun readBoolean(key: String, default: Boolean, file: RandomAccessFile, lock: FileLock?): Boolean {
        val json = parseConfig(readConfigText(file, lock))
        return if (json.has(key)) json.optBoolean(key, default) else default
    }

    private fun readDouble(key: String, default: Double, file: RandomAccessFile, lock: FileLock?): Double {
        val json = parseConfig(readConfigText(file, lock))
        return if (json.has(key)) {
            // Numbers and numeric strings are both accepted: 2 gives 2.0 and "3.5" gives 3.5,
            // while "abc" or a boolean gives the default.
            when (val value = json.opt(key)) {
                is Number -> value.toDouble()
                is String -> value.toDoubleOrNull() ?: default
                else -> default
            }
        } else {
            default
        }
    }

    private fun readLong(key: String, default: Long, file: RandomAccessFile, lock: FileLock?): Long {
        val json = parseConfig(readConfigText(file, lock))
        return if (json.has(key)) json.optLong(key, default) else default
    }

    private fun writeConfig(patch: Map<String, Any?>, file: RandomAccessFile, lock: FileLock?) {
        val text = try {
            file.seek(0)
            val length = file.length().toInt()
            if (length > 0) {
                val bytes = ByteArray(length)
                file.read(bytes)
                String(bytes, Charsets.UTF_8)
            } else {
                ""
            }
        } catch (_: Exception) {
            ""
        }
        val json = parseConfig(text)
        // A null value in the patch removes the key
        for ((key, value) in patch) {
            if (value == null) {
                json.remove(key)
            } else {
                json.put(key, value)
            }
        }
        val result = json.toString()
        val bytes = result.toByteArray(Charsets.UTF_8)
        // Truncating first keeps bytes of a longer old document from trailing after the new JSON.
        file.setLength(0L)
        file.seek(0L)
        file.write(bytes)
    }

    // Synchronized because a file lock is held per process: a second overlapping lock from this
    // process throws instead of waiting.
    @Synchronized
    private fun withFileLock(context: Context, exclusive: Boolean, block: (RandomAccessFile, FileLock?) -> Unit) {
        val file = getConfigFile(context)
        if (!file.exists()) {
            file.createNewFile()
        }
        // Shared locks need a readable channel and exclusive locks need a writable one, so the
        // open mode follows the lock kind.
        RandomAccessFile(file, if (exclusive) "rw" else "r").use { raf ->
            val channel = raf.channel
            var lock: FileLock? = null
            try {
                // If locking throws, lock stays null and the block still runs.
                lock = if (exclusive) channel.lock() else channel.lock(0L, Long.MAX_VALUE, true)
            } catch (_: Exception) {
            }
            try {
                block(raf, lock)
            } finally {
                // The lock is released before use closes the file, and a release failure is
                // ignored so it cannot hide an exception thrown by the block.
                try { lock?.release() } catch (_: Exception) {}
            }
        }
    }
}
