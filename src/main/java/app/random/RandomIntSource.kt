/*
 * Abstracts bounded random integers. The nested default sends every call to one shared source,
 * built once from RandomSourceProvider's factory.
 */
package app.random

import app.randomsource.RandomSourceProvider
import java.io.Serializable

abstract class RandomIntSource {

    // 获取随机整数
    abstract fun nextInt(bound: Int): Int

    class DefaultRandomIntSource : RandomIntSource(), Serializable {
        override fun nextInt(bound: Int): Int {
            return getDefault().nextInt(bound)
        }
    }

    companion object {
        private val defaultSource = RandomSourceProvider.DefaultRandomSourceFactory.create()

        fun getDefault(): RandomIntSource {
            return defaultSource
        }

        /**
         * Shared instance; it holds no state of its own.
         */
        val instance = DefaultRandomIntSource()
    }
}
