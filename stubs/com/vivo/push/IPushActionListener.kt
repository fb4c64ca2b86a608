// Stand-in for vivo's push switch callback (the SDK is not served here): state 0 means on.
package com.vivo.push

fun interface IPushActionListener {
    fun onStateChanged(state: Int)
}
