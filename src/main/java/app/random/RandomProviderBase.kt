package app.random

import java.util.Random

/**
 * Hands out the Random that a random int source draws from.
 */
abstract class RandomProviderBase {
    abstract fun getRandom(): Random
}
