/*
 * Handles boot completion and replacement of the app package by trying to restart
 * ScreenshotService as a foreground service, and reports each outcome through
 * ObveNorStatus.reportRuntimeState. onReceive first initializes BillPrefs, and restoreObveNor then
 * reads the saved switches from it. The service is started only when the screenshot and floating
 * switches are both on and overlay permission is held. Otherwise a skip or failure status is
 * reported and the method returns early.
 */
package com.norreria.bai.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.core.content.ContextCompat
import app.billing.BillPrefs
import app.billing.ObveNorStatus
import com.norreria.bai.ScreenshotService

class ObveNorBootReceiver : BroadcastReceiver() {

    // 处理刷新快捷记账悬浮窗业务
    fun refreshFloatingWindow(context: Context) {
        try {
            val appContext = context.applicationContext
            // Initializes BillPrefs before restoreObveNor reads it. A failure is swallowed, and
            // the later runCatching reads then fall back to false.
            BillPrefs.initialize(appContext, false, null)
        } catch (_: Exception) {
        }
    }

    // 处理恢复快捷记账业务
    fun restoreObveNor(context: Context, restoreReason: String) {
        // Each read falls back to false if BillPrefs throws, for example after a failed
        // initialization, which leads into the skip branch below.
        val savedScreenshotEnabled = runCatching { BillPrefs.isScreenshotBill() }.getOrDefault(false)
        val savedFloatEnabled = runCatching { BillPrefs.isFloatBill() }.getOrDefault(false)
        // If either switch is off, the restore is reported as skipped with "功能关闭" and the
        // switches' real states, and no service is started.
        if (!savedScreenshotEnabled || !savedFloatEnabled) {
            // Any reason other than "boot_completed", including "package_replaced", gets the label
            // "升级恢复".
            val restoreLabel = if (restoreReason == "boot_completed") "开机恢复" else "升级恢复"
            // 读取自动记账开关，读取失败时按关闭处理。
            val autoTriggerEnabled = runCatching { BillPrefs.isAutoBill() }.getOrDefault(false)
            ObveNorStatus.reportRuntimeState(
                context,
                "悬浮记账",
                "开机恢复",
                restoreLabel,
                "跳过",
                "截图服务",
                if (autoTriggerEnabled) "开" else "关",
                // 展示当前记账功能开关状态。
                if (savedScreenshotEnabled) "开" else "关",
                if (savedFloatEnabled) "开" else "关",
                "功能关闭",
                "无",
                "无",
                "否",
                "未运行",
                "未运行",
                if (Settings.canDrawOverlays(context)) "有" else "无",
                restoreReason
            )
            return
        }

        // Reached only when both switches are on, which is why this report passes "开" for both;
        // missing overlay permission is reported as a failure with "权限丢失".
        if (!Settings.canDrawOverlays(context)) {
            val restoreLabel = if (restoreReason == "boot_completed") "开机恢复" else "升级恢复"
            // 读取自动记账开关，读取失败时按关闭处理。
            val autoTriggerEnabled = runCatching { BillPrefs.isAutoBill() }.getOrDefault(false)
            ObveNorStatus.reportRuntimeState(
                context,
                "悬浮记账",
                "开机恢复",
                restoreLabel,
                "失败",
                "截图服务",
                if (autoTriggerEnabled) "开" else "关",
                "开",
                "开",
                "权限丢失",
                "无",
                "无",
                "否",
                "未运行",
                "未运行",
                "无",
                restoreReason
            )
            return
        }

        // The service receives "update" under service_flag and the restore reason under
        // quick_bill_restore_reason.
        val serviceIntent = Intent(context, ScreenshotService::class.java).apply {
            putExtra("service_flag", "update")
            putExtra("quick_bill_restore_reason", restoreReason)
        }
        // If startForegroundService throws, the outer catch skips the success report and control
        // reaches the failure report at the end.
        try {
            // 重新拉起截图服务。
            ContextCompat.startForegroundService(context, serviceIntent)
            // An exception while reporting success is caught here and falls through to the failure
            // report, so reportRuntimeState is then called a second time.
            try {
                val restoreLabel = if (restoreReason == "boot_completed") "开机恢复" else "升级恢复"
                // 读取自动记账开关，读取失败时按关闭处理。
                val autoTriggerEnabled = runCatching { BillPrefs.isAutoBill() }.getOrDefault(false)
                ObveNorStatus.reportRuntimeState(
                    context,
                    "悬浮记账",
                    "开机恢复",
                    restoreLabel,
                    "成功",
                    "截图服务",
                    if (autoTriggerEnabled) "开" else "关",
                    "开",
                    "开",
                    "恢复成功",
                    "无",
                    "无",
                    "否",
                    "未运行",
                    "运行中",
                    "有",
                    restoreReason
                )
                return
            } catch (_: Exception) {}
        } catch (_: Exception) {
        }
        // 启动服务或上报成功状态失败时，上报恢复失败。
        val restoreLabel = if (restoreReason == "boot_completed") "开机恢复" else "升级恢复"
        // 读取自动记账开关，读取失败时按关闭处理。
        val autoTriggerEnabled = runCatching { BillPrefs.isAutoBill() }.getOrDefault(false)
        // Reports "恢复失败" with the service shown as not running; permission is passed as "有"
        // because the overlay check above already passed.
        ObveNorStatus.reportRuntimeState(
            context,
            "悬浮记账",
            "开机恢复",
            restoreLabel,
            "失败",
            "截图服务",
            if (autoTriggerEnabled) "开" else "关",
            "开",
            "开",
            "恢复失败",
            "无",
            "无",
            "否",
            "未运行",
            "未运行",
            "有",
            restoreReason
        )
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // An intent that is null or has no action is ignored before BillPrefs is touched.
        val action = intent?.action ?: return
        // Must run before restoreObveNor, which reads BillPrefs. It also runs for actions not
        // matched below, which then do nothing further.
        refreshFloatingWindow(context)
        // Each handled action passes its own reason string, which restoreObveNor uses to pick the
        // label and forwards as the last report argument.
        when (action) {
            Intent.ACTION_BOOT_COMPLETED -> {
                restoreObveNor(context, "boot_completed")
            }

            Intent.ACTION_MY_PACKAGE_REPLACED -> {
                restoreObveNor(context, "package_replaced")
            }
        }
    }
}
