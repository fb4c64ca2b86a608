// Stand-in for vivo's registration id callback (the SDK is not served here).
package com.vivo.push.listener

interface IPushQueryActionListener {
    fun onSuccess(regId: String?)

    fun onFail(error: Int?)
}
