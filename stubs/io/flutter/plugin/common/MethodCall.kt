// Stand-in for the Flutter engine's method call: its name and its arguments.
package io.flutter.plugin.common

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> arguments(): T? = arguments as T?
}
