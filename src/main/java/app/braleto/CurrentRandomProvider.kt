/*
 * Supplies the calling thread's ThreadLocalRandom as the provider's Random.
 */
package app.braleto

import app.random.RandomProviderBase
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class CurrentRandomProvider : RandomProviderBase() {
    override fun getRandom(): Random {
        return ThreadLocalRandom.current()
    }
}
