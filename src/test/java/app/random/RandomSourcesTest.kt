/*
 * Plain JUnit tests of the random sources, with no Robolectric. They check the default int
 * source's bound and variety, that ThreadLocalRandomProvider gives one Random per thread, and that
 * CurrentRandomProvider returns ThreadLocalRandom.current().
 */
package app.random

import app.braleto.CurrentRandomProvider
import java.util.concurrent.ThreadLocalRandom
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class RandomSourcesTest {
    @Test
    fun theDefaultSourceDrawsWithinTheBound() {
        // 200 draws with bound 5 must all fall in 0 to 4 and show more than one value.
        val draws = (1..200).map { RandomIntSource.instance.nextInt(5) }
        assertTrue(draws.all { it in 0..4 })
        assertTrue(draws.toSet().size > 1)
    }

    @Test
    fun providersGiveOneRandomPerThread() {
        val provider = ThreadLocalRandomProvider()
        assertSame(provider.getRandom(), provider.getRandom())
        var other: java.util.Random? = null
        // Another thread's Random is a different instance from this thread's.
        Thread { other = provider.getRandom() }.apply { start(); join() }
        assertNotSame(provider.getRandom(), other)
        assertSame(ThreadLocalRandom.current(), CurrentRandomProvider().getRandom())
    }
}
