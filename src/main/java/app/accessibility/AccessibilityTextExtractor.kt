/*
 * Flattens the text of an accessibility node tree into one newline-separated string, walking
 * depth-first from the root. extractText passes one shared counter array to every recursive call,
 * so the 2400-node cap counts across the whole tree rather than per branch.
 */
package app.accessibility

import android.view.accessibility.AccessibilityNodeInfo

object AccessibilityTextExtractor {

    fun extractText(root: AccessibilityNodeInfo): String {
        val sb = StringBuilder()
        collectText(root, sb, 0, intArrayOf(0))
        return sb.toString()
    }

    // Limits: tree depth 120, 2400 visited nodes, 16000 collected characters
    fun collectText(node: AccessibilityNodeInfo, sb: StringBuilder, depth: Int, visitedCount: IntArray) {
        if (depth > 120) {
            return
        }
        if (visitedCount[0] >= 2400) {
            return
        }

        val text = node.text?.toString()
        if (!text.isNullOrEmpty()) {
            // Length is checked before appending, so the result can pass 16000 by one node's text
            // plus its newline.
            if (sb.length >= 16000) return
            sb.append(text).append("\n")
        }

        // A node is counted only after its own text is taken.
        visitedCount[0]++
        for (i in 0 until node.childCount) {
            if (sb.length >= 16000) return
            if (visitedCount[0] >= 2400) return
            val child = node.getChild(i) ?: continue
            try {
                collectText(child, sb, depth + 1, visitedCount)
            } catch (_: Exception) {
            } finally {
                // Each fetched child is recycled even if its subtree throws, and errors are
                // swallowed so the remaining siblings are still visited.
                child.recycle()
            }
        }
    }

    const val TAG: String = "AccessibilityContentExtractor"
}
