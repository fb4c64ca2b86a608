// Stand-in for vivo's push error (the SDK is not served here).
package com.vivo.push.util

class VivoPushException(val code: Int, message: String) : Exception(message)
