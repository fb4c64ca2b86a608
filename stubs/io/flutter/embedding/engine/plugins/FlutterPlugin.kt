// Stand-in for the Flutter engine's plug-in interface (no registry here serves Flutter's embedding):
// only the members that this project's plug-ins use.
package io.flutter.embedding.engine.plugins

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger

interface FlutterPlugin {
    fun onAttachedToEngine(binding: FlutterPluginBinding)

    fun onDetachedFromEngine(binding: FlutterPluginBinding)

    /** What the engine hands a plug-in when it attaches it. */
    class FlutterPluginBinding(
        val applicationContext: Context,
        val binaryMessenger: BinaryMessenger,
        val flutterAssets: FlutterAssets,
    )

    /** Where the engine keeps the assets that the Flutter packages bundle. */
    fun interface FlutterAssets {
        fun getAssetFilePathByName(assetFileName: String, packageName: String): String
    }
}
