/*
 * Holds one partial wake lock that keeps the CPU running. acquire takes it only when not already
 * held, using the timeout last given to setTimeout, and release drops it if held. Errors from
 * either call are swallowed.
 */
package app.billing

import android.content.Context
import android.os.PowerManager

/**
 * WakeLock 管理器
 * 
 * 职责：
 * 1. 申请/释放 WakeLock
 * 2. 管理超时时长
 * 3. 避免重复申请
 */
class WakeLockHelper(private val context: Context) {

    private val wakeLock: PowerManager.WakeLock
    private var timeoutMs: Long = 0
    private val tag = "WakeLockManager"

    init {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "NorreRia:BillingWakeLock"
        ).apply {
            // With reference counting off, one release undoes any number of acquires.
            setReferenceCounted(false)
        }
    }

    /**
     * 获取 WakeLock
     */
    fun acquire() {
        try {
            if (!wakeLock.isHeld) {
                // A timeout of 0 or less holds the lock until release. A new timeout only applies
                // to the next acquire made while the lock is not held.
                if (timeoutMs > 0) {
                    wakeLock.acquire(timeoutMs)
                } else {
                    wakeLock.acquire()
                }
            }
        } catch (e: Exception) {
            // Ignore
        }
    }

    /**
     * 释放 WakeLock
     */
    fun release() {
        try {
            if (wakeLock.isHeld) {
                wakeLock.release()
            }
        } catch (e: Exception) {
            // Ignore
        }
    }

    /**
     * 设置超时时间
     */
    fun setTimeout(timeout: Long) {
        timeoutMs = timeout
    }
}
