/*
 * A process-wide singleton picks one vendor push implementation from Build brand and manufacturer,
 * initializes it with the app's manifest meta-data, and passes registration and click events to
 * listener lists. Vendor code reports back through onRegisterSuccess, onRegisterFail and
 * onOpenNotification; register events are posted to the main thread, while click events run on the
 * caller's thread. An intent arriving before a vendor object exists is held in pendingIntent and
 * handled at the end of init. The last click payload is kept and delivered again when init runs,
 * so listeners should be added before init.
 */
package com.norreria.push

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.norreria.push.callback.OnOpenNotification
import com.norreria.push.callback.OnRegisterCallback
import com.norreria.push.core.BasePushInterface
import com.norreria.push.core.HmsPushInterface
import com.norreria.push.core.HonorPushInterface
import com.norreria.push.core.MiPushInterface
import com.norreria.push.core.NoPushInterface
import com.norreria.push.core.OppoPushInterface
import com.norreria.push.core.VivoPushInterface
import com.norreria.push.util.Logger
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 推送管理器
 * 负责统一管理多厂商推送服务的初始化、注册和事件处理
 */
object PushManager {

    // ==================== 核心组件 ====================
    
    /** 推送接口实现（根据设备品牌自动选择） */
    @Volatile
    private var pushInterface: BasePushInterface? = null
    
    /** 推送注册成功/失败回调监听器列表 */
    private val registerCallbackList = CopyOnWriteArrayList<OnRegisterCallback>()
    
    /** 通知点击回调监听器列表 */
    private val openNotificationList = CopyOnWriteArrayList<OnOpenNotification>()
    
    /** Handler，用于在主线程执行注册回调 */
    private val mHandler = Handler(Looper.getMainLooper())

    // ==================== 状态管理 ====================

    /** 缓存的 Intent（用于处理冷启动场景） */
    @Volatile
    private var pendingIntent: Intent? = null

    /** 缓存的通知数据（用于冷启动时的回调触发） */
    @Volatile
    @JvmStatic
    var lastOpenNotificationData: Any? = null
        /**
         * Written only by onOpenNotification, and always with the already converted value, so init
         * replays the converted form rather than the raw vendor data.
         */
        private set

    /**
     * 调试日志开关
     */
    @Volatile
    @JvmStatic
    @get:JvmName("isDebug")
    var debug = true
        /**
         * The getter name annotation exposes this to Java callers as isDebug(); only enableLog
         * changes it.
         */
        private set

    /**
     * 初始化状态
     * 初始化完成后为 true
     */
    @Volatile
    @JvmStatic
    var isInitialized = false
        /**
         * Becomes true only after the vendor init call returns without throwing, so a call that
         * failed on missing meta-data or an exception leaves it false and init can be tried again.
         */
        private set

    /**
     * 当前设备的推送令牌
     * 注册成功后可通过此字段获取
     */
    @Volatile
    @JvmStatic
    var regId: String? = null
        /**
         * Assigned in onRegisterSuccess before the callbacks are posted, so a listener that reads
         * regId sees the new token.
         */
        private set

    // ==================== 注册和通知回调管理 ====================

    /**
     * 添加推送注册监听器
     * 监听推送注册成功/失败事件，用于获取推送令牌
     * 
     * 设计原则：
     * - 同类替换：相同类的新监听器会替换旧的
     * - 自动去重：防止同一个监听器被重复添加
     * 
     * @param callback 注册回调监听器，监听推送注册结果
     */
    @JvmStatic
    fun addRegisterListener(callback: OnRegisterCallback?) {
        if (callback == null) {
            Logger.w("addRegisterListener: listener 为 null")
            return
        }

        // ========== 清理同类的旧实例 ==========
        val oldListenersToRemove = mutableListOf<OnRegisterCallback>()
        
        // Any other listener of exactly the same runtime class is evicted, so at most one instance
        // per class remains; subclasses do not match because whole Class objects are compared.
        // Example: with A1 of class A present, adding A1 again skips it here and then returns at
        // the contains check, while adding A2 of class A removes A1 and appends A2.
        for (existingListener in registerCallbackList) {
            // 跳过相同对象的引用
            if (existingListener === callback) {
                continue
            }
            
            // 检查是否为同一个类
            if (existingListener::class.java == callback::class.java) {
                oldListenersToRemove.add(existingListener)
            }
        }
        
        // 移除所有旧的同类监听器
        for (oldListener in oldListenersToRemove) {
            registerCallbackList.remove(oldListener)
            Logger.w("替换旧的注册回调监听: ${oldListener::class.java.simpleName}")
        }

        // ========== 自动去重 ==========
        if (registerCallbackList.contains(callback)) {
            Logger.d("注册回调监听已存在，跳过重复添加: ${callback::class.java.simpleName}")
            return
        }

        // ========== 添加新监听器 ==========
        registerCallbackList.add(callback)
        val size = registerCallbackList.size
        Logger.d("添加注册回调监听，当前数量: $size")
    }

    /**
     * 移除指定的推送注册监听器
     * @param callback 要移除的注册回调监听器
     */
    @JvmStatic
    fun removeRegisterListener(callback: OnRegisterCallback?) {
        if (callback == null) {
            Logger.w("removeRegisterListener: listener 为 null")
            return
        }

        // remove returns false for a listener that was never added, and then nothing is logged.
        if (registerCallbackList.remove(callback)) {
            val size = registerCallbackList.size
            Logger.d("移除注册回调监听，剩余数量: $size")
        }
    }

    /**
     * 添加通知点击监听器
     * 监听用户点击推送通知事件，用于处理业务逻辑
     * 
     * 设计原则：
     * - 同类替换：相同类的新监听器会替换旧的
     * - 自动去重：防止同一个监听器被重复添加
     * 
     * @param notification 通知点击监听器，监听用户点击推送的事件
     */
    @JvmStatic
    fun addOpenNotificationListener(notification: OnOpenNotification?) {
        if (notification == null) {
            Logger.w("addOpenNotificationListener: listener 为 null")
            return
        }

        // ========== 清理同类的旧实例 ==========
        val oldListenersToRemove = mutableListOf<OnOpenNotification>()
        
        // Uses the same per-class replacement as addRegisterListener, applied to the
        // click-listener list.
        for (existingListener in openNotificationList) {
            // 跳过相同对象的引用
            if (existingListener === notification) {
                continue
            }
            
            // 检查是否为同一个类
            if (existingListener::class.java == notification::class.java) {
                oldListenersToRemove.add(existingListener)
            }
        }
        
        // 移除所有旧的同类监听器
        for (oldListener in oldListenersToRemove) {
            openNotificationList.remove(oldListener)
            Logger.w("替换旧的通知点击监听: ${oldListener::class.java.simpleName}")
        }

        // ========== 自动去重 ==========
        if (openNotificationList.contains(notification)) {
            Logger.d("通知点击监听已存在，跳过重复添加: ${notification::class.java.simpleName}")
            return
        }

        // ========== 添加新监听器 ==========
        openNotificationList.add(notification)
        val size = openNotificationList.size
        Logger.d("添加通知点击监听，当前数量: $size")
    }

    /**
     * 移除指定的通知点击监听器
     * @param notification 要移除的通知点击监听器
     */
    @JvmStatic
    fun removeNotificationListener(notification: OnOpenNotification?) {
        if (notification == null) {
            Logger.w("removeNotificationListener: listener 为 null")
            return
        }

        if (openNotificationList.remove(notification)) {
            val size = openNotificationList.size
            Logger.d("移除通知点击监听，剩余数量: $size")
        }
    }

    /**
     * 清空所有监听器
     */
    @JvmStatic
    fun clearAllListeners() {
        // Register callbacks already posted to mHandler read the list only when they run, so
        // clearing before they run means no listener is called.
        registerCallbackList.clear()
        openNotificationList.clear()
        Logger.i("已清空所有监听器")
    }

    /**
     * 开启/关闭调试日志
     * @param debug true 开启，false 关闭
     */
    @JvmStatic
    fun enableLog(debug: Boolean) {
        // The parameter shadows the property, so this. is needed to write the field.
        this.debug = debug
        Logger.i("日志已${if (debug) "开启" else "关闭"}")
    }

    /**
     * 获取手机厂商
     * @return 厂商名称，获取失败时返回 OTHER
     */
    @JvmStatic
    fun getPhoneManufacturer(): String {
        return try {
            // Returns OTHER when the field is null or reading it throws.
            Build.MANUFACTURER ?: "OTHER"
        } catch (e: Exception) {
            Logger.e("获取手机厂商失败: ${e.message}", e)
            "OTHER"
        }
    }

    /**
     * 初始化推送服务
     * 根据设备品牌自动选择对应的推送服务实现
     * 
     * 初始化流程：
     * 1. 触发缓存的通知回调（冷启动场景）
     * 2. 读取 MetaData
     * 3. 选择推送服务实现
     * 4. 执行初始化
     * 5. 处理缓存的 Intent
     * 
     * @param context 应用上下文
     */
    @JvmStatic
    @Synchronized
    fun init(context: Context) {
        // 检查是否已初始化
        if (isInitialized) {
            // Together with @Synchronized, this check makes concurrent or repeated calls no-ops
            // once one call has succeeded.
            Logger.w("推送服务已初始化，跳过重复初始化")
            return
        }

        Logger.i("========== 开始初始化推送服务 ==========")
        Logger.i("Android 版本: ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})")
        Logger.i("手机厂商: ${getPhoneManufacturer()}")

        try {
            // 处理缓存的通知数据（冷启动场景）
            if (lastOpenNotificationData != null) {
                Logger.i("检测到冷启动通知数据，准备触发回调")
                // This replay runs on every init attempt, including retries after a failure, so
                // listeners that already received this click receive it again. Converting the
                // stored value again yields an equal structure, because it holds only supported
                // types.
                onOpenNotification(lastOpenNotificationData)
            }

            // 获取 AndroidManifest.xml 中的配置信息
            val data = getMetaDataBundle(context.applicationContext)
            
            // On this early return pushInterface has not been chosen yet, so getManufacturer still
            // returns unknown and later intents keep being cached.
            if (data == null) {
                val errorMsg = "初始化失败: 无法获取 MetaData，请检查 AndroidManifest.xml 配置"
                Logger.e(errorMsg)
                onRegisterFail(errorMsg)
                return
            }

            // 初始化推送接口
            if (pushInterface == null) {
                // initPushInterface also guards against a non-null value, so a vendor chosen in an
                // earlier failed attempt is kept.
                initPushInterface()
            }

            // 验证设备是否支持当前推送服务
            if (pushInterface != null && !pushInterface!!.supportPush(context, data)) {
                Logger.w("${pushInterface?.javaClass?.simpleName} 不支持推送，切换到空推送实现")
                pushInterface = NoPushInterface()
            }

            Logger.i("当前使用推送服务: ${pushInterface?.javaClass?.simpleName}")

            // 执行实际的推送服务初始化
            pushInterface?.init(context.applicationContext, data)

            // 标记初始化完成
            isInitialized = true
            Logger.i("========== 推送服务初始化完成 ==========")

            // 处理缓存的 Intent（冷启动场景）
            if (pendingIntent != null) {
                // pendingIntent is cleared before it is handled, so it runs only once. An
                // exception from the vendor here reaches the catch below and is reported through
                // onRegisterFail, although isInitialized is already true.
                Logger.i("处理冷启动缓存的 Intent")
                val intent = pendingIntent!!
                pendingIntent = null
                pushInterface?.processIntent(intent)
            }
        } catch (e: Exception) {
            // Any exception from vendor support checks or init ends up here as a register failure,
            // and isInitialized stays false.
            val errorMsg = "推送服务初始化异常: ${e.message}"
            Logger.e(errorMsg, e)
            onRegisterFail("初始化异常: ${e.message}")
        }
    }

    /**
     * 根据设备品牌初始化对应的推送接口实现
     * 
     * 支持的推送服务：
     * - 小米 (Xiaomi/Redmi)
     * - 华为 (Huawei/HMS)
     * - 荣耀 (Honor)
     * - OPPO (OPPO/OnePlus/Realme)
     * - VIVO (VIVO)
     * - 其他设备 (使用空推送实现)
     */
    private fun initPushInterface() {
        if (pushInterface != null) {
            Logger.w("PushInterface 已初始化，跳过")
            return
        }

        // Locale.ROOT keeps lowercasing independent of the device locale, for example the Turkish
        // dotted and dotless i.
        val brand = Build.BRAND?.lowercase(Locale.ROOT) ?: ""
        val manufacturer = Build.MANUFACTURER?.lowercase(Locale.ROOT) ?: ""
        
        Logger.i("检测到设备品牌: $brand, 制造商: $manufacturer")

        // Branches are tested top to bottom and match substrings, so order settles overlaps. Brand
        // honor with manufacturer huawei gets HonorPushInterface because honor is checked first,
        // and brand redmi or manufacturer xiaomi both lead to MiPushInterface.
        pushInterface = when {
            // 荣耀推送
            brand.contains("honor") || manufacturer.contains("honor") -> {
                Logger.i("使用荣耀推送服务")
                HonorPushInterface()
            }

            // 华为推送
            brand.contains("huawei") || manufacturer.contains("huawei") -> {
                Logger.i("使用华为推送服务")
                HmsPushInterface()
            }

            // 小米推送
            brand.contains("redmi") || manufacturer.contains("redmi") ||
            brand.contains("xiaomi") || manufacturer.contains("xiaomi") -> {
                Logger.i("使用小米推送服务")
                MiPushInterface()
            }

            // OPPO 推送
            brand.contains("oneplus") || manufacturer.contains("oneplus") ||
            brand.contains("realme") || manufacturer.contains("realme") ||
            brand.contains("oppo") || manufacturer.contains("oppo") -> {
                Logger.i("使用 OPPO 推送服务")
                OppoPushInterface()
            }

            // VIVO 推送
            brand.contains("vivo") || manufacturer.contains("vivo") -> {
                Logger.i("使用 VIVO 推送服务")
                VivoPushInterface()
            }

            // 未识别的品牌
            else -> {
                Logger.w("未识别的设备品牌: $brand, 制造商: $manufacturer，使用空推送实现")
                NoPushInterface()
            }
        }
    }

    /**
     * 获取 AndroidManifest.xml 中的 MetaData 配置信息
     * 
     * @param context 应用上下文
     * @return MetaData Bundle，获取失败返回 null
     */
    private fun getMetaDataBundle(context: Context): Bundle? {
        // Only NameNotFoundException is caught. ApplicationInfo.metaData is null when the manifest
        // declares no meta-data, and init treats that as a failure.
        return try {
            // 获取应用信息
            val packageManager = context.packageManager
            val packageName = context.packageName
            val applicationInfo = packageManager.getApplicationInfo(
                packageName,
                PackageManager.GET_META_DATA
            )

            applicationInfo.metaData
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.e("获取 MetaData 失败: ${e.message}", e)
            null
        }
    }

    /**
     * 推送注册成功回调
     * 
     * 执行流程：
     * 1. 缓存推送令牌
     * 2. 触发所有注册监听器
     * 3. 保证回调在主线程执行
     * 
     * @param token 设备推送令牌，用于推送服务器识别设备
     * @param manufacturer 推送服务厂商名称
     */
    @JvmStatic
    fun onRegisterSuccess(token: String, manufacturer: String) {
        Logger.i("========== 推送注册成功 ==========")
        Logger.i("厂商: $manufacturer")
        Logger.i("Token: $token")

        // 如果 token 为空，跳过回调
        if (TextUtils.isEmpty(token)) {
            // An earlier regId is kept, and listeners are not told.
            Logger.w("Token 为空，跳过回调")
            return
        }

        // 缓存注册结果
        regId = token

        // 在主线程执行回调
        mHandler.post {
            // The list is read when the posted runnable runs on the main thread, so it uses the
            // listeners present at that moment. A listener that throws is logged and does not stop
            // the rest.
            for (callback in registerCallbackList) {
                try {
                    callback.onRegisterSuccess(token, manufacturer)
                } catch (e: Exception) {
                    Logger.e("回调注册成功失败: ${e.message}", e)
                }
            }
        }
    }

    /**
     * 推送注册失败回调
     * 
     * 执行流程：
     * 1. 记录错误信息
     * 2. 触发所有注册监听器
     * 3. 保证回调在主线程执行
     * 
     * @param errorMsg 错误描述信息
     */
    @JvmStatic
    fun onRegisterFail(errorMsg: String) {
        // Unlike the success path, this changes no cached state and leaves regId unchanged.
        Logger.e("========== 推送注册失败 ==========")
        Logger.e("错误信息: $errorMsg")

        // 在主线程执行回调
        mHandler.post {
            for (callback in registerCallbackList) {
                try {
                    callback.onRegisterFail(errorMsg)
                } catch (e: Exception) {
                    Logger.e("回调注册失败失败: ${e.message}", e)
                }
            }
        }
    }

    /**
     * 用户点击通知回调
     * 
     * 执行流程：
     * 1. 记录通知数据
     * 2. 转换为 Flutter 可识别的类型
     * 3. 缓存最后一条通知（用于冷启动）
     * 4. 触发所有点击监听器
     * 
     * @param data 通知数据
     */
    @JvmStatic
    fun onOpenNotification(data: Any?) {
        // Listeners run on the calling thread, not through mHandler, and before init they still
        // run if any have been added.
        Logger.i("========== 通知被点击 ==========")
        Logger.i("数据: $data")

        // 转换为 Flutter 可识别的类型
        val flutterData = convertToFlutterType(data)
        
        // 缓存最后一条通知（用于冷启动场景）
        lastOpenNotificationData = flutterData

        // 触发所有通知点击监听器
        for (callback in openNotificationList) {
            // Each listener has its own try, so one throwing listener does not keep the others
            // from running.
            try {
                callback.onOpenNotification(flutterData)
            } catch (e: Exception) {
                Logger.e("回调通知点击失败: ${e.message}", e)
            }
        }
    }

    /**
     * 处理通知点击的 Intent
     * 
     * 执行流程：
     * 1. 验证 Intent 不为空
     * 2. 如果推送接口尚未创建，缓存 Intent
     * 3. 否则直接处理
     * 
     * @param intent 推送通知的 Intent，可能为 null
     */
    @JvmStatic
    fun processIntent(intent: Intent?) {
        if (intent == null) {
            Logger.w("Intent 为 null，跳过处理")
            return
        }

        // 推送服务未初始化时，缓存 Intent 待后续处理
        if (pushInterface == null) {
            // Only the latest intent is kept: a second intent that arrives before a vendor is
            // chosen overwrites the first.
            Logger.i("推送服务未初始化，缓存 Intent 等待后续处理")
            pendingIntent = intent
            return
        }

        // 推送服务已初始化，立即处理 Intent
        try {
            Logger.i("处理通知点击事件")
            // Vendor exceptions here are only logged and are not passed to the register listeners.
            pushInterface?.processIntent(intent)
        } catch (e: Exception) {
            Logger.e("处理 Intent 异常: ${e.message}", e)
        }
    }

    /**
     * 将 Android 数据类型转换为 Flutter 可识别的类型
     * 
     * 支持的类型转换：
     * - 基本类型：Boolean、Int、Long、Double、Float、String → 直接返回
     * - 基本类型数组：ByteArray、IntArray、LongArray、DoubleArray → 直接返回
     * - List、Array → 转换为 List
     * - Map、Bundle → 转换为 Map
     * 
     * 不支持的类型：
     * - 其他类型 → 转换为字符串
     * 
     * @param value 待转换的值
     * @return 转换后的值
     */
    private fun convertToFlutterType(value: Any?): Any? {
        // Recursive, so nested Bundles, Lists, Maps and object arrays are converted at every
        // depth. Example: a Bundle {a=1, b=Bundle{c=arrayOf("x","y")}} becomes {a=1, b={c=[x,
        // y]}}. Types not listed, such as Short, Char, FloatArray or Set, fall through to the
        // string branch.
        return when (value) {
            null -> null
            
            // 基本类型直接返回
            is Boolean, is Int, is Long, is Double, is Float -> value
            
            // 字符串类型直接返回
            is String -> value
            
            // 基本类型数组（已被 Flutter 支持）
            is ByteArray, is IntArray, is LongArray, is DoubleArray -> value
            
            // Bundle 转换为 Map<String, Any?>
            is Bundle -> {
                val map = mutableMapOf<String, Any?>()
                for (key in value.keySet()) {
                    // Each value is fetched untyped and converted recursively, so a nested Bundle
                    // becomes a nested map.
                    val convertedValue = convertToFlutterType(value.get(key))
                    map[key] = convertedValue
                }
                map
            }
            
            // List 转换为 List<Any?>
            is List<*> -> {
                value.map { convertToFlutterType(it) }
            }
            
            // Map 转换为 Map<Any?, Any?>（只保留 String 键）
            is Map<*, *> -> {
                // Entries whose key is not a String are dropped without logging; for example
                // mapOf(1 to "a", "k" to 2) becomes {k=2}.
                val map = mutableMapOf<Any?, Any?>()
                for ((k, v) in value) {
                    if (k is String) {
                        map[k] = convertToFlutterType(v)
                    }
                }
                map
            }
            
            // 数组转换为 List<Any?>
            is Array<*> -> {
                value.map { convertToFlutterType(it) }
            }

            // 其他类型转换为字符串
            else -> {
                Logger.w("不支持的类型 ${value::class.java.name}，转换为字符串")
                // For example setOf("a") becomes the string "[a]", and a Short 3 becomes "3".
                value.toString()
            }
        }
    }

    /**
     * 获取当前推送服务厂商
     * @return 厂商名称，未初始化时返回 unknown
     */
    @JvmStatic
    fun getManufacturer(): String {
        // Returns unknown until init has chosen an implementation, including after a failure on
        // missing meta-data.
        return pushInterface?.getManufacturer() ?: "unknown"
    }
}
