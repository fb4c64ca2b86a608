// Stand-in for the Flutter engine's method channel: calls from the engine side reach the handler, and
// its Result goes back as a MethodReply; invokeMethod calls the engine side.
package io.flutter.plugin.common

/**
 * Sends MethodCall and MethodReply objects unencoded, unlike Flutter, which encodes them to bytes
 * with a codec; an exception thrown by the handler propagates here, where Flutter replies with an
 * error.
 */
class MethodChannel(private val messenger: BinaryMessenger, val name: String) {

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        if (handler == null) {
            messenger.setMessageHandler(name, null)
            return
        }
        messenger.setMessageHandler(name) { message, reply ->
            handler.onMethodCall(message as MethodCall, object : Result {
                override fun success(result: Any?) = reply.reply(MethodReply.Success(result))

                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                    reply.reply(MethodReply.Error(errorCode, errorMessage, errorDetails))

                override fun notImplemented() = reply.reply(MethodReply.NotImplemented)
            })
        }
    }

    fun invokeMethod(method: String, arguments: Any?, callback: Result? = null) {
        messenger.send(name, MethodCall(method, arguments)) { reply ->
            when (reply) {
                is MethodReply.Success -> callback?.success(reply.result)
                is MethodReply.Error -> callback?.error(reply.code, reply.message, reply.details)
                else -> callback?.notImplemented()
            }
        }
    }
}
