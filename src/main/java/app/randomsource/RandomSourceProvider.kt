/*
 * Pairs a RandomIntSource, which takes each bound int from its provider's Random, with a factory
 * that wires it to ThreadLocalRandomProvider.
 */
package app.randomsource

import app.random.RandomIntSource
import app.random.RandomProviderBase
import app.random.ThreadLocalRandomProvider

class RandomSourceProvider {
    /** A source that draws each int from its provider's Random. */
    class ProviderRandomIntSource(private val provider: RandomProviderBase) : RandomIntSource() {
        override fun nextInt(bound: Int): Int = provider.getRandom().nextInt(bound)
    }

    object DefaultRandomSourceFactory {
        /**
         * Every call builds a new source around a new provider.
         */
        fun create(): RandomIntSource = ProviderRandomIntSource(ThreadLocalRandomProvider())
    }
}
