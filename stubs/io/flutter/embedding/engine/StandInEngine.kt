// Stand-in for the Flutter engine's side of the channels (no Dart here): it calls a channel's handler
// as the engine would and receives the replies, the platform's method calls and the events.
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodReply

class StandInEngine : BinaryMessenger {
    private val platformHandlers = HashMap<String, BinaryMessenger.BinaryMessageHandler>()
    private val engineHandlers = HashMap<String, (Any?) -> Any?>()

    override fun send(channel: String, message: Any?, callback: BinaryMessenger.BinaryReply?) {
        val answer = engineHandlers[channel]?.invoke(message) ?: MethodReply.NotImplemented
        callback?.reply(answer)
    }

    override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {
        if (handler == null) platformHandlers.remove(channel) else platformHandlers[channel] = handler
    }

    /** Engine side: receives what the platform sends on a channel (method calls, events) and answers. */
    fun setEngineHandler(channel: String, handler: ((Any?) -> Any?)?) {
        if (handler == null) engineHandlers.remove(channel) else engineHandlers[channel] = handler
    }

    /** Engine side: calls a method on a channel; the reply comes to onReply (NotImplemented when no handler is set). */
    fun invokeMethod(channel: String, method: String, arguments: Any?, onReply: (MethodReply) -> Unit) {
        val handler = platformHandlers[channel]
        if (handler == null) {
            onReply(MethodReply.NotImplemented)
            return
        }
        handler.onMessage(MethodCall(method, arguments)) { onReply(it as? MethodReply ?: MethodReply.NotImplemented) }
    }
}
