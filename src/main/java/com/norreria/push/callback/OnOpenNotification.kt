/*
 * A listener that receives an opened notification's message, of any type.
 */
package com.norreria.push.callback

interface OnOpenNotification {
    fun onOpenNotification(msg: Any?)
}
