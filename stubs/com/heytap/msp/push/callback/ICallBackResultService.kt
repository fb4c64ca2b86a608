// Stand-in for OPPO's push result callback (the SDK is not served here).
package com.heytap.msp.push.callback

interface ICallBackResultService {
    fun onRegister(responseCode: Int, registerID: String?, extra1: String?, extra2: String?)

    fun onUnRegister(responseCode: Int, extra1: String?, extra2: String?)

    fun onSetPushTime(responseCode: Int, status: String?)

    fun onGetPushStatus(responseCode: Int, status: Int)

    fun onGetNotificationStatus(responseCode: Int, status: Int)

    fun onError(errorCode: Int, message: String?, extra1: String?, extra2: String?)
}
