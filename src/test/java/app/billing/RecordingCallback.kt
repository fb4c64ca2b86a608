/*
 * OverlayCallback implementation for tests that appends each call's short name to calls, in the
 * order received. Tests count or filter the list and clear it themselves between steps, since
 * nothing here resets it.
 */
package app.billing

/** Counts each OverlayCallback call by name. */
class RecordingCallback : OverlayCallback {
    val calls = mutableListOf<String>()

    fun count(name: String) = calls.count { it == name }

    override fun onFirstAction() { calls += "first" }
    override fun onSecondAction() { calls += "second" }
    override fun onThirdAction() { calls += "third" }
    override fun onConfirm() { calls += "confirm" }
    override fun onDismissed() { calls += "dismissed" }
    override fun onTertiary() { calls += "tertiary" }
    override fun onShown() { calls += "shown" }
    override fun onDialogClose() { calls += "close" }
}
