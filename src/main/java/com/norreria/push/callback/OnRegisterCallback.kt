/*
 * Reports push registration: a token and manufacturer, or an error.
 */
package com.norreria.push.callback

interface OnRegisterCallback {
    fun onRegisterSuccess(token: String, manufacturer: String)

    fun onRegisterFail(errorMsg: String)
}
