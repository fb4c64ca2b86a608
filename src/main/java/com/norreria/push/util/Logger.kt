package com.norreria.push.util

import android.util.Log
import com.norreria.push.PushManager

/**
 * The push plug-in's log; it prints while PushManager's debug flag is on.
 */
object Logger {
    private const val TAG = "NorreriaPush"

    fun d(msg: String) {
        if (PushManager.debug) Log.d(TAG, msg)
    }

    fun i(msg: String) {
        if (PushManager.debug) Log.i(TAG, msg)
    }

    fun w(msg: String) {
        if (PushManager.debug) Log.w(TAG, msg)
    }

    fun e(msg: String, throwable: Throwable? = null) {
        if (PushManager.debug) Log.e(TAG, msg, throwable)
    }
}
