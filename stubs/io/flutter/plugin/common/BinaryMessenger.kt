// Stand-in for the Flutter engine's messenger. Without Dart, messages are not encoded: a method call
// travels as a MethodCall and a reply as a MethodReply, between the platform side (the channels) and
// the engine side (StandInEngine).
package io.flutter.plugin.common

interface BinaryMessenger {
    fun interface BinaryMessageHandler {
        fun onMessage(message: Any?, reply: BinaryReply)
    }

    fun interface BinaryReply {
        fun reply(reply: Any?)
    }

    /** Platform side to engine side. */
    fun send(channel: String, message: Any?, callback: BinaryReply?)

    /** Handles what the engine side sends on a channel. */
    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?)
}

/** A method call's answer as the engine side receives it. */
sealed class MethodReply {
    data class Success(val result: Any?) : MethodReply()

    data class Error(val code: String, val message: String?, val details: Any?) : MethodReply()

    object NotImplemented : MethodReply()
}
