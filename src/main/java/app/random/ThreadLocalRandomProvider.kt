/*
 * Hands out the Random held by its RandomThreadLocal field.
 */
package app.random

import java.util.Random

class ThreadLocalRandomProvider : RandomProviderBase() {
    val randomCache = RandomThreadLocal()

    override fun getRandom(): Random {
        return randomCache.get()
    }
}
