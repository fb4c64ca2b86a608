/*
 * Connects a Flutter method channel named "push" to PushManager. Dart calls are dispatched by
 * method name. Registration results and notification clicks reported by PushManager are sent back
 * to Dart. The plugin registers itself as both PushManager listeners when it attaches to the
 * engine, and cleanup removes them when it detaches. An "initPush" call stores its Result, which
 * stays pending until onRegisterSuccess or onRegisterFail answers it and clears it. The activity's
 * launching intent and each later new intent go to PushManager.processIntent, and clicks reported
 * back through onOpenNotification reach Dart as "onNotificationClick".
 */
package com.norreria.push

import android.content.Context
import android.content.Intent
import android.os.Build

import com.norreria.push.callback.OnOpenNotification
import com.norreria.push.callback.OnRegisterCallback
import com.norreria.push.util.Logger

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry

class PushPlugin : FlutterPlugin, MethodCallHandler, OnRegisterCallback, PluginRegistry.NewIntentListener,
    OnOpenNotification, ActivityAware {

    /**
     * Null before attachment and after cleanup. onOpenNotification uses a safe call, so a click
     * that arrives then is dropped silently.
     */
    private var channel: MethodChannel? = null
    /**
     * Holds the application context from the binding, which initPush needs. After cleanup nulls
     * it, initPush answers NOT_INITIALIZED.
     */
    private var context: Context? = null

    /**
     * Holds the pending Result of the latest initPush call. It is volatile because registration
     * callbacks can come from other threads, such as the worker thread that HmsPushInterface
     * starts.
     */
    @Volatile
    private var initPushResult: Result? = null

    /**
     * Gates onOpenNotification. It is true only between onAttachedToEngine and
     * onDetachedFromEngine.
     */
    @Volatile
    private var isAttachedToEngine = false

    // FlutterPlugin
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        Logger.d("PushPlugin: onAttachedToEngine")
        context = flutterPluginBinding.applicationContext
        // The Dart side must create its MethodChannel with the same "push" name to reach this
        // handler.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "push").apply {
            setMethodCallHandler(this@PushPlugin)
        }
        PushManager.addRegisterListener(this)
        PushManager.addOpenNotificationListener(this)
        // Set last, after the channel and both listeners exist.
        isAttachedToEngine = true
        Logger.i("PushPlugin 已附加到 Flutter 引擎")
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Logger.d("PushPlugin: onDetachedFromEngine")
        // Unregisters the listeners and drops any pending initPush Result without answering it.
        cleanup()
        isAttachedToEngine = false
        Logger.i("PushPlugin 已从 Flutter 引擎分离")
    }

    // ActivityAware
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        Logger.d("PushPlugin: onAttachedToActivity")
        binding.addOnNewIntentListener(this)
        // A notification tap can be what launched the activity, so the launching intent is checked
        // once here. Later taps arrive through onNewIntent.
        PushManager.processIntent(binding.activity.intent)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        Logger.d("PushPlugin: onDetachedFromActivityForConfigChanges")
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        Logger.d("PushPlugin: onReattachedToActivityForConfigChanges")
        // Registers the new-intent listener again on the recreated activity. The launching intent
        // is not processed a second time.
        binding.addOnNewIntentListener(this)
    }

    override fun onDetachedFromActivity() {
        Logger.d("PushPlugin: onDetachedFromActivity")
    }

    // MethodCallHandler
    override fun onMethodCall(call: MethodCall, result: Result) {
        Logger.d("MethodChannel call: ${call.method}")
        try {
            when (call.method) {
                "getPlatformVersion" -> handleGetPlatformVersion(result)
                "enableLog" -> handleEnableLog(call, result)
                "getManufacturer" -> handleGetManufacturer(result)
                "initPush" -> handleInitPush(result)
                "getRegId" -> handleGetRegId(result)
                else -> result.notImplemented()
            }
        } catch (e: Exception) {
            Logger.e("MethodCall 处理异常: ${e.message}", e)
            // An exception thrown by any handler, for example while reading arguments, reaches
            // Dart as INVALID_ARGUMENT with the exception message.
            result.error("INVALID_ARGUMENT", e.message, null)
        }
    }

    // PluginRegistry.NewIntentListener
    override fun onNewIntent(intent: Intent): Boolean {
        Logger.d("PushPlugin: onNewIntent")
        PushManager.processIntent(intent)
        // Returns true for every intent, whether or not it carried notification data.
        return true
    }

    // OnOpenNotification
    override fun onOpenNotification(msg: Any?) {
        Logger.d("PushPlugin: onOpenNotification")
        if (!isAttachedToEngine) {
            Logger.w("PushPlugin 未附加到引擎，无法发送通知点击事件")
            return
        }
        try {
            // msg is passed on unchanged, so it must be a type the standard method codec can
            // encode, such as the Map built by extractNotificationData.
            channel?.invokeMethod("onNotificationClick", msg)
        } catch (e: Exception) {
            Logger.e("发送通知点击事件异常: ${e.message}", e)
        }
    }

    // OnRegisterCallback
    override fun onRegisterSuccess(token: String, manufacturer: String) {
        Logger.d("PushPlugin: onRegisterSuccess")
        // Answers only if an initPush is pending. The finally block clears the Result even when
        // success() throws, so a later callback cannot answer it a second time.
        initPushResult?.let {
            try {
                it.success(
                    mapOf(
                        "regId" to token,
                        "manufacturer" to manufacturer
                    )
                )
            } catch (e: Exception) {
                Logger.e("回调注册成功异常: ${e.message}", e)
            } finally {
                initPushResult = null
            }
        }
    }

    override fun onRegisterFail(errorMsg: String) {
        Logger.d("PushPlugin: onRegisterFail")
        initPushResult?.let {
            try {
                // Uses the same single-use handling as onRegisterSuccess. Dart receives the error
                // with code PUSH_INIT_FAILED and the vendor message.
                it.error("PUSH_INIT_FAILED", errorMsg, null)
            } catch (e: Exception) {
                Logger.e("回调注册失败异常: ${e.message}", e)
            } finally {
                initPushResult = null
            }
        }
    }

    // 处理方法调用
    private fun handleGetPlatformVersion(result: Result) {
        result.success("Android ${Build.VERSION.RELEASE}")
    }

    private fun handleEnableLog(call: MethodCall, result: Result) {
        // Accepts any argument through toString(). Only "true" in any letter case gives true, so
        // Boolean true gives "true" and then true, 1 gives "1" and then false, and null gives
        // false.
        val enable = call.arguments?.toString()?.toBoolean() ?: false
        PushManager.enableLog(enable)
        result.success(null)
    }

    private fun handleGetManufacturer(result: Result) {
        result.success(PushManager.getManufacturer())
    }

    private fun handleInitPush(result: Result) {
        val ctx = context
        if (ctx == null) {
            result.error("NOT_INITIALIZED", "Context 未初始化", null)
            return
        }
        // Stored before PushManager.init, so a failure reported synchronously still finds it. One
        // example is HmsPushInterface reporting a missing HMS_APP_ID inline. No answer is sent
        // here.
        initPushResult = result
        PushManager.init(ctx)
    }

    private fun handleGetRegId(result: Result) {
        // Returns whatever PushManager currently holds and does not start registration.
        result.success(PushManager.regId)
    }

    // 清理资源
    private fun cleanup() {
        Logger.d("PushPlugin: cleanup")
        // Removing the handler stops further Dart calls from reaching this instance.
        channel?.setMethodCallHandler(null)
        channel = null
        PushManager.removeRegisterListener(this)
        PushManager.removeNotificationListener(this)
        initPushResult = null
        context = null
    }
}
