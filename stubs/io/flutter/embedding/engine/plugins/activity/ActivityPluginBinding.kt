// Stand-in for the Flutter engine's activity binding: the activity a plug-in is attached to, and the
// new intents that the engine passes on from it.
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity
import android.content.Intent
import io.flutter.plugin.common.PluginRegistry

class ActivityPluginBinding(val activity: Activity) {
    private val newIntentListeners = mutableListOf<PluginRegistry.NewIntentListener>()

    fun addOnNewIntentListener(listener: PluginRegistry.NewIntentListener) {
        newIntentListeners += listener
    }

    /** The engine's part when its activity gets a new intent: true once a listener handled it. */
    fun onNewIntent(intent: Intent): Boolean = newIntentListeners.toList().any { it.onNewIntent(intent) }
}
