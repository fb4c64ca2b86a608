package app.billing

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View

/**
 * The three analysis dots of FloatWindow: a staggered bounce, and the reset to rest.
 */
object DotAnimator {
    private const val LIFT = -12f
    private const val STEP_MS = 150L
    private const val HALF_MS = 300L

    fun startBounce(a: View, b: View, c: View) {
        listOf(a, b, c).forEachIndexed { index, dot ->
            (dot.tag as? ValueAnimator)?.cancel()
            // The running bounce stays with its dot, for resetDots.
            dot.tag = ObjectAnimator.ofFloat(dot, View.TRANSLATION_Y, 0f, LIFT).apply {
                duration = HALF_MS
                startDelay = index * STEP_MS
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                start()
            }
        }
    }

    fun resetDots(a: View, b: View, c: View) {
        listOf(a, b, c).forEach { dot ->
            (dot.tag as? ValueAnimator)?.cancel()
            dot.tag = null
            dot.translationY = 0f
        }
    }
}
