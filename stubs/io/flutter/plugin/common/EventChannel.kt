// Stand-in for the Flutter engine's event channel: the engine side's "listen" and "cancel" calls reach
// the stream handler, and the sink's events go to the engine side on the same channel.
package io.flutter.plugin.common

class EventChannel(private val messenger: BinaryMessenger, val name: String) {

    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink)

        fun onCancel(arguments: Any?)
    }

    interface EventSink {
        fun success(event: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun endOfStream()
    }

    fun setStreamHandler(handler: StreamHandler?) {
        if (handler == null) {
            messenger.setMessageHandler(name, null)
            return
        }
        messenger.setMessageHandler(name) { message, reply ->
            val call = message as MethodCall
            when (call.method) {
                "listen" -> handler.onListen(call.arguments, object : EventSink {
                    override fun success(event: Any?) = messenger.send(name, MethodReply.Success(event), null)

                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                        messenger.send(name, MethodReply.Error(errorCode, errorMessage, errorDetails), null)

                    override fun endOfStream() = messenger.send(name, null, null)
                })
                "cancel" -> handler.onCancel(call.arguments)
            }
            reply.reply(MethodReply.Success(null))
        }
    }
}
