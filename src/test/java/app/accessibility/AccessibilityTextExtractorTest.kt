/*
 * Tests AccessibilityTextExtractor.extractText on node trees built under Robolectric. Text is
 * gathered parent first, then each child subtree in order, one line per node, and the result is
 * cut off on deep, wide or long trees. Every tree here comes from the node helper, so all cases
 * share its shape.
 */
package app.accessibility

import android.view.accessibility.AccessibilityNodeInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccessibilityTextExtractorTest {
    /**
     * Builds one node with the given text and attaches each child through the Robolectric shadow,
     * keeping the children in vararg order.
     */
    private fun node(text: String?, vararg children: AccessibilityNodeInfo): AccessibilityNodeInfo =
        AccessibilityNodeInfo.obtain().apply {
            this.text = text
            children.forEach { shadowOf(this).addChild(it) }
        }

    @Test
    fun collectsTextInTreeOrder() {
        // The expected string shows the visiting order, root then the first subtree in full, then
        // the later siblings. The null-text node adds no line, and every text is followed by a
        // newline.
        val root = node("账单", node("午餐", node("35元")), node(null), node("合计"))
        assertEquals("账单\n午餐\n35元\n合计\n", AccessibilityTextExtractor.extractText(root))
    }

    @Test
    fun stopsAtTheDepthNodeAndCharacterLimits() {
        var deep = node("end")
        // The chain is 122 nodes deep: 121 wrappers plus the "end" leaf, which also holds a 'd'. A
        // count of 121 means exactly one of those 'd's is dropped, so the deepest node is past the
        // depth limit.
        repeat(121) { deep = node("d", deep) }
        assertEquals(121, AccessibilityTextExtractor.extractText(deep).count { it == 'd' })

        // The root plus 2500 children is 2501 nodes. Only 2399 'x' lines come back, so with the
        // root's line the extractor stops after 2400 nodes.
        val wide = node("r", *Array(2500) { node("x") })
        assertEquals(2399, AccessibilityTextExtractor.extractText(wide).count { it == 'x' })

        val long = node("r", *Array(20) { node("y".repeat(1000)) })
        // The root contributes one newline, which is subtracted. Only 16 of the 20
        // thousand-character lines are kept before the character limit stops the output.
        assertEquals(16, AccessibilityTextExtractor.extractText(long).count { it == '\n' } - 1)
    }
}
