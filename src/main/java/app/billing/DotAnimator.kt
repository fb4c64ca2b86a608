package app.billing

import android.view.View

/**
 * The three analysis dots of FloatWindow: a staggered bounce, and the reset to rest.
 */
object DotAnimator {
    private const val LIFT = -12f
    private const val STEP_MS = 150L
    private const val HALF_MS = 300L

    fun startBounce(a: View, b: View, c: View) {
        listOf(a, b, c).forEachIndexed { index, dot -> bounce(dot, index * STEP_MS) }
    }

    private fun bounce(dot: View, delay: Long) {
        dot.animate().translationY(LIFT).setStartDelay(delay).setDuration(HALF_MS).withEndAction {
            dot.animate().translationY(0f).setStartDelay(0).setDuration(HALF_MS).withEndAction {
                // The bounce goes on while the dot is shown; resetDots hides it from the loop.
                if (dot.visibility == View.VISIBLE) bounce(dot, STEP_MS * 2)
            }
        }
    }

    fun resetDots(a: View, b: View, c: View) {
        listOf(a, b, c).forEach { dot ->
            dot.animate().cancel()
            dot.translationY = 0f
        }
    }
}
