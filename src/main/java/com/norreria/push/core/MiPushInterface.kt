/*
 * Registers this device with the Xiaomi push SDK using MI_APP_KEY and MI_APP_ID from the passed
 * Bundle, and turns a tapped-notification Intent into a PushManager open event. init runs only in
 * the main process, then checks both keys and starts registration. Missing keys and thrown
 * exceptions are reported through PushManager.onRegisterFail. supportPush checks the same two keys
 * and nothing else. The static bindAlias asks the SDK to unset every other non-blank alias and to
 * set regId as the only alias, both under ALIAS_CATEGORY.
 */
package com.norreria.push.core

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.norreria.push.PushManager
import com.norreria.push.util.Logger
import com.norreria.push.util.getStringSafe
import com.xiaomi.mipush.sdk.MiPushClient
import com.xiaomi.mipush.sdk.MiPushMessage

/**
 * 小米推送实现类
 *
 * <p>实现小米推送的初始化逻辑，处理点击通知事件。
 *
 * <h3>配置要求：</h3>
 * <p>在 AndroidManifest.xml 中需要配置以下 meta-data：
 * <ul>
 *   <li>MI_APP_KEY - 小米开放平台申请的 AppKey</li>
 *   <li>MI_APP_ID - 小米开放平台申请的 AppId</li>
 * </ul>
 *
 * <h3>使用示例：</h3>
 * <pre>
 * // AndroidManifest.xml 配置示例
 * &lt;meta-data
 *     android:name="MI_APP_KEY"
 *     android:value="your_mi_app_key" /&gt;
 * &lt;meta-data
 *     android:name="MI_APP_ID"
 *     android:value="your_mi_app_id" /&gt;
 *
 * // Activity 中处理通知点击
 * &#64;Override
 * protected void onNewIntent(Intent intent) {
 *     super.onNewIntent(intent);
 *     MiPushInterface miPush = new MiPushInterface();
 *     miPush.processIntent(intent);
 * }
 * </pre>
 */
class MiPushInterface : BasePushInterface() {

    override fun getTag(): String {
        return "MiPushInterface"
    }

    override fun getManufacturer(): String {
        return "XIAOMI"
    }

    /**
     * 检测当前是否在主进程中运行
     *
     * @param context Android 应用上下文
     * @return true 表示在主进程中，false 表示在子进程中
     */
    private fun isMainProcess(context: Context): Boolean {
        // The result is true only when a running process has both the current pid and the name
        // from applicationInfo.processName. A second process with a different name therefore gets
        // false. If the check throws, the catch returns true, so init still goes ahead.
        return try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            // This return exits isMainProcess with false when the service or the process list is
            // null, so init is skipped rather than run.
            val processes = am?.runningAppProcesses ?: return false

            val mainProcessName = context.applicationInfo.processName
            val currentPid = android.os.Process.myPid()

            processes.any { it.pid == currentPid && it.processName == mainProcessName }
        } catch (e: Exception) {
            Logger.e("$TAG: 检查主进程失败: ${e.message}", e)
            true // 默认在主进程中执行初始化
        }
    }

    override fun init(context: Context, bundle: Bundle) {
        Logger.i("$TAG: 开始初始化")

        // 检测是否在主进程中
        if (!isMainProcess(context)) {
            // Skipping here reports nothing to PushManager, neither success nor failure.
            Logger.i("$TAG: 不在主进程，跳过初始化")
            return
        }

        // A null or empty value fails the same way. MI_APP_KEY is checked first, so when both keys
        // are missing only its message is reported.
        val appKey = bundle.getStringSafe("MI_APP_KEY")
        val appId = bundle.getStringSafe("MI_APP_ID")

        if (appKey.isNullOrEmpty()) {
            val errorMessage = "小米推送初始化失败: 未找到 MI_APP_KEY，请在 AndroidManifest.xml 中配置"
            Logger.e("$TAG: $errorMessage")
            PushManager.onRegisterFail(errorMessage)
            return
        }

        if (appId.isNullOrEmpty()) {
            val errorMessage = "小米推送初始化失败: 未找到 MI_APP_ID，请在 AndroidManifest.xml 中配置"
            Logger.e("$TAG: $errorMessage")
            PushManager.onRegisterFail(errorMessage)
            return
        }

        // registerPush is not awaited here. The success log only means the call did not throw.
        // The SDK hands the result to MiPushReceiver, which reports it to PushManager.
        try {
            // 注册小米推送
            MiPushClient.registerPush(context, appId, appKey)
            Logger.i("$TAG: 注册成功，AppId=$appId")
        } catch (e: Exception) {
            // e.message can be null, in which case the text "null" is appended to the message.
            val errorMessage = "小米推送注册异常: " + e.message
            Logger.e("$TAG: $errorMessage", e)
            PushManager.onRegisterFail(errorMessage)
        }
    }

    /**
     * Anything other than a MiPushMessage under "key_message", including no extra at all, only
     * logs a warning. Exceptions are logged and swallowed, so onOpenNotification is called at most
     * once per Intent.
     */
    override fun processIntent(intent: Intent) {
        try {
            val message = intent.getSerializableExtra("key_message")
            if (message is MiPushMessage) {
                val data = message.content
                Logger.i("$TAG: 收到通知点击，数据=$data")
                PushManager.onOpenNotification(data)
            } else {
                Logger.w("$TAG: Intent 中未找到小米推送消息")
            }
        } catch (e: Exception) {
            Logger.e("$TAG: 处理 Intent 异常: ${e.message}", e)
        }
    }

    /**
     * Unlike init, this does no process check and no device check. It returns true on any device
     * where both keys are non-empty.
     */
    override fun supportPush(context: Context, bundle: Bundle): Boolean {
        val appKey = bundle.getStringSafe("MI_APP_KEY")
        val appId = bundle.getStringSafe("MI_APP_ID")

        // 小米推送的 supportPush 只检查配置是否完整
        return !appKey.isNullOrEmpty() && !appId.isNullOrEmpty()
    }

    companion object {
        private const val TAG = "MiPushInterface"
        /**
         * The same category is passed to both unsetAlias and setAlias in bindAlias.
         */
        private const val ALIAS_CATEGORY = "push_regid"

        /**
         * 绑定新的 RegId，并解绑历史残留 alias。
         */
        @JvmStatic
        fun bindAlias(context: Context, regId: String) {
            // A blank regId returns before the SDK is queried, so any existing aliases stay bound.
            if (regId.isBlank()) {
                Logger.w("$TAG: RegId 为空，跳过绑定 alias")
                return
            }

            try {
                val appContext = context.applicationContext
                // A null result becomes an empty list, so nothing is unset and setAlias is then
                // called for regId.
                val allAlias = MiPushClient.getAllAlias(appContext) ?: emptyList()

                // Each unset has its own try, so one failure does not stop the rest or the bind
                // step. For example, with aliases [A, regId, ""], only A is unset, and setAlias is
                // then skipped because regId is already present.
                allAlias
                    .filter { it.isNotBlank() && it != regId }
                    .forEach { oldAlias ->
                        try {
                            MiPushClient.unsetAlias(appContext, oldAlias, ALIAS_CATEGORY)
                            Logger.i("$TAG: 已发起旧 alias 解绑，alias=$oldAlias, category=$ALIAS_CATEGORY")
                        } catch (e: Exception) {
                            Logger.e("$TAG: 解绑旧 alias 失败: ${e.message}", e)
                        }
                    }

                // This checks the list read before the unset calls, not a fresh query.
                if (allAlias.contains(regId)) {
                    Logger.i("$TAG: 当前 regId 已绑定为 alias，跳过重复绑定，alias=$regId")
                } else {
                    MiPushClient.setAlias(appContext, regId, ALIAS_CATEGORY)
                    Logger.i("$TAG: 已发起 alias 绑定，alias=$regId, category=$ALIAS_CATEGORY")
                }
            } catch (e: Exception) {
                Logger.e("$TAG: 绑定 alias 失败: ${e.message}", e)
            }
        }
    }
}
