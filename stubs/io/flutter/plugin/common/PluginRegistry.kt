// Stand-in for the Flutter engine's plug-in registry: the new-intent listener this project's plug-ins use.
package io.flutter.plugin.common

import android.content.Intent

interface PluginRegistry {
    fun interface NewIntentListener {
        fun onNewIntent(intent: Intent): Boolean
    }
}
