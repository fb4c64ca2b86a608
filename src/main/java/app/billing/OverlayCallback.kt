package app.billing

/**
 * What the bill overlays (FloatWindow, OverlayBillDialog) report to their host.
 */
interface OverlayCallback {
    /** FloatWindow's error button. */
    fun onFirstAction()

    /** FloatWindow's success button. */
    fun onSecondAction()

    /** FloatWindow's dismiss button, once the overlay has closed. */
    fun onThirdAction()

    /** OverlayBillDialog's confirm and success buttons. */
    fun onConfirm()

    /** OverlayBillDialog's discard and secondary buttons, once the overlay has closed. */
    fun onDismissed()

    /** OverlayBillDialog's tertiary (error) button. */
    fun onTertiary()

    /** An overlay is in its window. */
    fun onShown()

    /** An overlay has left its window. */
    fun onDialogClose()
}
