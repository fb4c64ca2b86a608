package com.norreria.push.util

import android.os.Bundle

/**
 * A manifest meta-data value as text, whatever type aapt stored it as; null when absent.
 */
fun Bundle.getStringSafe(key: String): String? =
    try {
        @Suppress("DEPRECATION")
        get(key)?.toString()
    } catch (e: Exception) {
        null
    }
