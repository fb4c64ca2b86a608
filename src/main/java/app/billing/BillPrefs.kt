/*
 * Keeps app preferences in two SharedPreferences files, "AndroidSharedPreferences" and
 * "FlutterSharedPreferences". Both are opened lazily from the context saved by initialize(), which
 * must run before anything else touches them. The listen flag chosen at initialize decides where
 * some values go. With it on, config data, fetch time and OAID live in the Flutter file, and
 * savePref does nothing. With it off, they go through savePref and getPrefValue into the Android
 * file, backed by an in-memory cache. Several flags are read or written both in the Flutter file
 * and through ConfigStore, and quick-bill records are kept as one JSON array string capped at 100
 * entries.
 */
package app.billing

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * App偏好管理
 * 
 * 提供与Flutter端一致的数据读写方法
 */
object BillPrefs {

    /** Key变化监听器 */
    interface PrefChangeListener {
        /**
         * Receives the changed key and its value as read back from the Flutter file after the
         * change.
         */
        fun onChanged(key: String, value: Any?)
    }

    /**
     * Set only by initialize. The lazy opens check it through checkInitialized, but methods that
     * pass it straight to ConfigStore (isV2Style, the set*Enabled methods, hasAgreedPrivacy) throw
     * UninitializedPropertyAccessException if called first.
     */
    private lateinit var appContext: Context
    /**
     * The first access runs openAndroidPrefs, which throws IllegalStateException before
     * initialize; later accesses reuse the same instance.
     */
    val androidPrefs: SharedPreferences by lazy { openAndroidPrefs() }
    val flutterPrefs: SharedPreferences by lazy { openFlutterPrefs() }
    /**
     * Filled by getPrefValue on a file hit and by saveValue and savePref after writes. Once a key
     * is cached, getPrefValue never rereads the file, so writes to androidPrefs made any other way
     * are not seen through it.
     */
    private val cache: MutableMap<String, Any?> = mutableMapOf()
    
    /** 监听配置：Flutter SP 中变化时需要回调的 Key */
    private val syncKeys = setOf(
        "Device_OAID",
        "flutter.userInfo",
        "flutter.isAutoBill",
        "flutter.sceneRecognition",
        "quick_bill_start_ts",
        "flutter.appStyleType",
    )
    
    /** Flutter SP 监听器实例 */
    private val prefListener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
        if (prefs == flutterPrefs && key != null && key.isNotEmpty() && key in syncKeys) {
            // Only changes in the Flutter file to a non-empty key listed in syncKeys get here. The
            // value is read fresh, so a removed key is reported as null.
            val value = readRaw(flutterPrefs, key)
            // Without a listener from initialize, the change is dropped.
            changeListener?.onChanged(key, value)
        }
    }
    /**
     * Fixed by initialize; it selects the Flutter or Android side in the save/get pairs, so a
     * value written under one setting is not found under the other.
     */
    private var listenEnabled: Boolean = false
    private var changeListener: PrefChangeListener? = null

    /** 打开 Android 原生 SharedPreferences */
    private fun openAndroidPrefs(): SharedPreferences {
        checkInitialized()
        return appContext.getSharedPreferences("AndroidSharedPreferences", Context.MODE_PRIVATE)
    }

    /** 打开 Flutter SharedPreferences */
    private fun openFlutterPrefs(): SharedPreferences {
        checkInitialized()
        return appContext.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
    }

    /** 读取任意类型值 */
    fun readRaw(prefs: SharedPreferences, key: String): Any? {
        return try {
            // getAll returns every entry, so any stored type comes back as is. Null means either a
            // missing key or a failed read.
            prefs.all[key]
        } catch (e: Exception) {
            null
        }
    }

    /** 获取当前是否为 V2 版本样式 */
    fun isV2Style(): Boolean {
        // The Flutter file's value, defaulting to "v2", is passed as ConfigStore's fallback, and a
        // null result becomes "v2". Anything but exactly "v1" counts as V2, so "v3" or "" gives
        // true.
        val styleType = ConfigStore.getString(appContext, "flutter.appStyleType", flutterPrefs.getString("flutter.appStyleType", "v2")) ?: "v2"
        return styleType != "v1"
    }

    /**
     * 初始化
     * @param context Application Context
     * @param listen 是否启用监听模式
     * @param listener 监听模式下 Key 变化回调
     */
    fun initialize(context: Context, listen: Boolean, listener: PrefChangeListener?) {
        // Stores the application context, not the caller's, since this object lives for the whole
        // process.
        appContext = context.applicationContext
        listenEnabled = listen
        changeListener = listener
        if (listen) {
            // This first touch of flutterPrefs opens the file, so it must come after appContext is
            // set. prefListener is kept in a field, which holds the reference SharedPreferences
            // needs for a registered listener.
            flutterPrefs.registerOnSharedPreferenceChangeListener(prefListener)
        }
    }

    
    /**
     * 解析记录列表 (JSON 数组或使用 "|" 分隔符)
     */
    fun parseLegacyList(data: String): List<Map<String, Any>> {
        // Blank input gives an empty list without any parsing.
        if (data.isBlank()) return emptyList()
        
        // Leading whitespace is ignored when picking the format: "[" means one JSON array,
        // anything else means objects joined by "|".
        val array: JSONArray = if (data.trim().startsWith("[")) {
            JSONArray(data)
        } else {
            // 使用 "|" 分隔的对象列表
            val arr = JSONArray()
            // Empty pieces, as from "||" or a trailing "|", are skipped. A piece that is not valid
            // JSON throws JSONException to the caller.
            data.split("|").filter { it.isNotEmpty() }.forEach { item ->
                arr.put(JSONObject(item))
            }
            arr
        }
        // Only object elements survive, reduced to the nine record fields.
        return array.toMapList()
    }

    /**
     * 记录快捷记账数据
     * @param isScreenShot 是否为截图记账
     * @param isFloatBallObveNor 是否为悬浮球记账
     * @param category 记账分类
     * @param amount 记账金额
     * @param type 记账类型
     * @param isSuccess 是否成功
     * @param errorReason 错误原因（失败时）
     * @param recognizedText 识别的文本（成功或失败时都保存）
     */
    fun recordObveNor(
        isScreenShot: Boolean,
        isFloatBallObveNor: Boolean,
        category: String,
        amount: String,
        type: String,
        isSuccess: Boolean,
        errorReason: String,
        recognizedText: String
    ) {
        // Outside listen mode nothing is recorded, just as getObveNorData reads nothing.
        if (!listenEnabled) return
        val record = mapOf(
            "timestamp" to System.currentTimeMillis(),
            "isScreenShot" to isScreenShot,
            "isFloatBallObveNor" to isFloatBallObveNor,
            "category" to category,
            "amount" to amount,
            "type" to type,
            "isSuccess" to isSuccess,
            "errorReason" to errorReason,
            "recognizedText" to recognizedText
        )
        
        // If the stored string fails to parse, getObveNorData clears it and returns empty, so the
        // new record starts a fresh list.
        val currentData = getObveNorData()
        val mutableList = currentData.toMutableList()
        mutableList.add(record)
        // At most one oldest entry is dropped. With 100 stored plus 1 new, that gives 101, and
        // entries 2 to 101 are kept, so the list holds at 100.
        val finalList = if (mutableList.size > 100) mutableList.drop(1) else mutableList
        
        val jsonArray = JSONArray()
        finalList.forEach { item -> jsonArray.put(JSONObject(item)) }
        val dataStr = jsonArray.toString()
        
        val editor = flutterPrefs.edit()
        editor.putString("flutter.obveNorData", dataStr)
        // apply updates the in-memory values at once, so the next getObveNorData call already sees
        // this record.
        editor.apply()
    }



    /**
     * Unlike savePref, this writes to the Android file whatever the listen flag is, and it updates
     * the cache whatever commit() returns. A value of an unsupported type returns early, so
     * nothing is stored or cached.
     */
    fun saveValue(key: String, value: Any?) {
        try {
            val editor = androidPrefs.edit()
            when (value) {
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                is String -> editor.putString(key, value)
                is Set<*> -> @Suppress("UNCHECKED_CAST") editor.putStringSet(key, value as Set<String>)
                // Null removes the key, and the cache entry is removed with it below.
                null -> editor.remove(key)
                else -> return
            }
            editor.commit()
            if (value == null) cache.remove(key) else cache[key] = value
        } catch (_: Exception) {
        }
    }


    fun saveConfig(config: String) {
        // With listening on, the string goes to the Flutter file; otherwise savePref writes it to
        // the Android file and the cache. getConfig reads from the same side.
        if (listenEnabled) {
            val e = flutterPrefs.edit()
            e.putString("ac_config_data", config)
            e.apply()
        } else savePref("ac_config_data", config)
    }
    fun saveLastFetchTime(time: Long) {
        // Same routing as saveConfig; getLastFetchTime reads it back with a default of 0.
        if (listenEnabled) {
            val e = flutterPrefs.edit()
            e.putLong("ac_last_fetch_time", time)
            e.apply()
        } else savePref("ac_last_fetch_time", time)
    }

    /**
     * Only sets the flag to true; this object has no method that clears it.
     */
    fun setQuickFlag() { val e = flutterPrefs.edit(); e.putBoolean("flutter.quickflag", true); e.apply() }
    fun setAutoBillEnabled(enabled: Boolean) {
        // Each set*Enabled method writes the flag to the Flutter file and gives the same key to
        // ConfigStore.updateConfig, the two places the matching is* getter consults.
        flutterPrefs.edit().putBoolean("flutter.isAutoBill", enabled).apply()
        ConfigStore.updateConfig(appContext, mapOf("flutter.isAutoBill" to enabled))
    }
    fun setFloatBillEnabled(enabled: Boolean) {
        flutterPrefs.edit().putBoolean("flutter.isFloatBill", enabled).apply()
        ConfigStore.updateConfig(appContext, mapOf("flutter.isFloatBill" to enabled))
    }
    fun setScreenshotBillEnabled(enabled: Boolean) {
        flutterPrefs.edit().putBoolean("flutter.isScreenshotBill", enabled).apply()
        ConfigStore.updateConfig(appContext, mapOf("flutter.isScreenshotBill" to enabled))
    }
    fun setObveNorStartTs(ts: Long) {
        // The key has no "flutter." prefix, matching its syncKeys entry, so in listen mode this
        // write also reaches the change listener.
        flutterPrefs.edit().putLong("quick_bill_start_ts", ts).apply()
        ConfigStore.updateConfig(appContext, mapOf("quick_bill_start_ts" to ts))
    }

    fun savePref(key: String, value: Any?) {
        // In listen mode this does nothing, so values from saveConfig and saveLastFetchTime are
        // not duplicated into the Android file.
        if (listenEnabled) return
        try {
            val editor = androidPrefs.edit()
            when (value) {
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                is String -> editor.putString(key, value)
                is Set<*> -> @Suppress("UNCHECKED_CAST") editor.putStringSet(key, value as Set<String>)
                null -> editor.remove(key)
                else -> return
            }
            // The cache follows the store only when commit() succeeds. An unsupported type is
            // neither stored nor cached.
            if (editor.commit()) {
                if (value == null) cache.remove(key) else cache[key] = value
            }
        } catch (_: Exception) {}
    }
    
    /**
     * JSONArray转换为List<Map>
     */
    fun JSONArray.toMapList(): List<Map<String, Any>> {
        val list = mutableListOf<Map<String, Any>>()
        for (i in 0 until length()) {
            // Non-object elements are skipped. Missing fields become 0, false or "" from the opt
            // getters, so every map has all nine keys.
            optJSONObject(i)?.let { obj ->
                list.add(mapOf(
                    "timestamp" to obj.optLong("timestamp"),
                    "isScreenShot" to obj.optBoolean("isScreenShot"),
                    "isFloatBallObveNor" to obj.optBoolean("isFloatBallObveNor"),
                    "category" to obj.optString("category"),
                    "amount" to obj.optString("amount"),
                    "type" to obj.optString("type"),
                    "isSuccess" to obj.optBoolean("isSuccess"),
                    "errorReason" to obj.optString("errorReason"),
                    "recognizedText" to obj.optString("recognizedText")
                ))
            }
        }
        return list
    }
    
    /** 检查是否已初始化 */
    fun checkInitialized() {
        // Checks the lateinit field through its property reference, so it tests without triggering
        // the uninitialized-access exception.
        if (!BillPrefs::appContext.isInitialized) {
            throw IllegalStateException("SPUtil未初始化，请先调用initialize()")
        }
    }
    
    /** 获取带默认值的偏好值 */
    fun getPrefOrDefault(key: String, defaultValue: Any?): Any? {
        return try {
            // Reads the file directly, bypassing the cache. A missing key gives defaultValue.
            androidPrefs.all[key] ?: defaultValue
        } catch (_: Exception) {
            defaultValue
        }
    }
    
    /** 获取Long类型Flutter偏好 */
    fun getLongPref(key: String, defaultValue: Long): Long {
        return try {
            // Adds the prefix unless present: "count" becomes "flutter.count". A stored value of
            // another type makes getLong throw, and the catch returns defaultValue.
            val flutterKey = if (!key.startsWith("flutter.")) "flutter.$key" else key
            flutterPrefs.getLong(flutterKey, defaultValue)
        } catch (_: Exception) {
            defaultValue
        }
    }
    
    /** 获取String类型Flutter偏好 */
    fun getStringPref(key: String, defaultValue: String?): String? {
        return try {
            val flutterKey = if (!key.startsWith("flutter.")) "flutter.$key" else key
            // Same prefixing as getLongPref, and a stored non-String also falls back to
            // defaultValue.
            flutterPrefs.getString(flutterKey, defaultValue)
        } catch (_: Exception) {
            defaultValue
        }
    }
    
    /**
     * Each is* getter passes the Flutter file's value, false if absent, as ConfigStore's default.
     */
    fun hasAgreedPrivacy(): Boolean = ConfigStore.getBoolean(appContext, "flutter.agreedPrivacyPolicy", flutterPrefs.getBoolean("flutter.agreedPrivacyPolicy", false))
    fun isAutoBill(): Boolean = ConfigStore.getBoolean(appContext, "flutter.isAutoBill", flutterPrefs.getBoolean("flutter.isAutoBill", false))
    fun isFloatBill(): Boolean = ConfigStore.getBoolean(appContext, "flutter.isFloatBill", flutterPrefs.getBoolean("flutter.isFloatBill", false))
    fun isScreenshotBill(): Boolean = ConfigStore.getBoolean(appContext, "flutter.isScreenshotBill", flutterPrefs.getBoolean("flutter.isScreenshotBill", false))

    fun getConfig(): String? {
        // Listen mode gives "" when absent. Otherwise a non-String cached or stored value yields
        // null through the safe cast.
        return if (listenEnabled) flutterPrefs.getString("ac_config_data", "")
        else getPrefValue("ac_config_data", "") as? String
    }
    fun getLastFetchTime(): Long {
        return if (listenEnabled) flutterPrefs.getLong("ac_last_fetch_time", 0L)
        else getPrefValue("ac_last_fetch_time", 0L) as Long
    }

    /**
     * 获取OAID
     * key: "Device_OAID"
     */
    fun getOaid(): String? {
        // Listen mode gives null when absent, like the Android-side getPrefValue default.
        return if (listenEnabled) flutterPrefs.getString("Device_OAID", null)
        else getPrefValue("Device_OAID") as? String
    }


    /**
     * 获取快捷记账数据列表
     * @param readAndClear 是否读取后立即清除数据，默认false
     * @return 记账数据列表
     */
    fun getObveNorData(readAndClear: Boolean = false): List<Map<String, Any>> {
        // Outside listen mode no history is read, matching recordObveNor.
        if (!listenEnabled) return emptyList()
        // A null from getString becomes "", so both count as no data.
        val dataStr = flutterPrefs.getString("flutter.obveNorData", "") ?: ""
        if (dataStr.isEmpty()) return emptyList()
        
        return try {
            parseLegacyList(dataStr).also {
                if (readAndClear) {
                    // Clearing stores an empty string rather than removing the key, which the
                    // check above treats as no data.
                    flutterPrefs.edit().putString("flutter.obveNorData", "").apply()
                }
            }
        } catch (_: Exception) {
            // Any parse failure throws away the stored string, so the bad data is not parsed
            // again.
            flutterPrefs.edit().putString("flutter.obveNorData", "").apply()
            emptyList()
        }
    }



    /**
     * Returns "" rather than null outside listen mode.
     */
    fun getScreenshotBillTs(): String? { if (!listenEnabled) return ""; return flutterPrefs.getString("flutter.screenshotBillTs", "") }

    /**
     * 获取用户信息 JSON 字符串
     */
    fun getUserInfo(): String? { val v = ConfigStore.getString(appContext, "flutter.userInfo", null); if (!v.isNullOrEmpty()) return v; return flutterPrefs.getString("flutter.userInfo", null) }

    /**
     * 从缓存或SP获取偏好值
     */
    fun getPrefValue(key: String, defaultValue: Any? = null): Any? {
        // A cached hit ignores defaultValue. Cached values are never null, because null writes
        // remove the key.
        if (cache.containsKey(key)) {
            return cache[key]
        }
        val raw = readRaw(androidPrefs, key)
        // Only non-null values are cached, so a missing key is read from the file again on each
        // call.
        if (raw != null) cache[key] = raw
        return raw ?: defaultValue
    }
    
    /**
     * 获取场景识别配置
     */
    fun getSceneRecognition(): String = ConfigStore.getString(appContext, "flutter.sceneRecognition", flutterPrefs.getString("flutter.sceneRecognition", "")) ?: ""
    
    /** 获取自动记账时间戳 */
    fun getAutoBillTs(): String? { if (!listenEnabled) return ""; return flutterPrefs.getString("flutter.autoBillTs", "") }
}
