/*
 * Shows a full-width overlay window at the bottom of the screen that moves through three states
 * (analysis, success and error) and reports the user's choices through OverlayCallback. The public
 * show calls switch to the main thread. showWithState then inflates the layout on first use,
 * switches the visible view group in applyState, restarts a 15-second auto-hide and attaches the
 * root view to the WindowManager. Analysis arms a 10-second timeout that becomes a local-timeout
 * error, while success and error start a 5-second countdown on their main button that ends in
 * dismiss. Every removal path ends in removeOverlayView, which detaches the view, clears all view
 * references through releaseViews and fires onDialogClose, so the next show inflates a fresh
 * layout.
 */
package app.billing

import android.content.Context
import android.graphics.PixelFormat
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.accessibility.ErrorType
import com.norreria.bai.R
import com.norreria.bai.util.InterceptLinearLayout
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The show methods and hide can be called from any thread, because their view work runs inline on
 * the main looper or is posted to handler.
 */
class FloatWindow(
    private val context: Context,
    private val useLegacyType: Boolean,
    private val callback: OverlayCallback,
) {
    /**
     * Carries the data for one state change. Success fields and error fields share this type, and
     * applyState reads only the fields that match the state it is entering.
     */
    private data class FloatData(
        val category: String? = null,
        val amount: String? = null,
        val isExpense: Boolean? = true,
        val dateTime: String? = null,
        val errType: ErrorType? = null,
        val serverTitle: String? = null,
        val serverContent: String? = null,
    )

    private var errorView: View? = null
    private var errorText: TextView? = null
    private var errorButton: Button? = null
    private var successButton: Button? = null
    private var dismissButton: Button? = null

    /**
     * Set when the analysis timeout fires. While it is true, showError drops every type except
     * ERROR_LOCAL_TIMEOUT, so a late error cannot replace the timeout message. It is cleared each
     * time the analysis state is entered.
     */
    private var timedOut = false
    /**
     * True while the exit animation in dismiss is running. A second dismiss during that time only
     * runs its onDone.
     */
    private var exiting = false

    private val handler = Handler(Looper.getMainLooper())
    private var timeoutRunnable: Runnable? = null
    private var countdownRunnable: Runnable? = null
    private var autoHideRunnable: Runnable? = null
    private val dismissRunnable: Runnable? = null
    private var rootLayout: InterceptLinearLayout? = null
    /**
     * Tracks whether rootLayout has been added to the window manager. removeOverlayView does
     * nothing while this is false, and releaseViews resets it.
     */
    private var attached = false
    private var layoutParams: WindowManager.LayoutParams? = null
    private var panelView: View? = null

    private var headerView: View? = null
    private var analysisIcon: ImageView? = null
    private var dotOne: View? = null
    private var dotTwo: View? = null
    private var dotThree: View? = null
    private var hintView: View? = null
    private var contentLayout: LinearLayout? = null
    private var titleText: TextView? = null
    private var analysisAnimation: AnimationDrawable? = null

    private var resultView: View? = null
    private var amountText: TextView? = null
    private var successIcon: ImageView? = null
    private var successAnimation: AnimationDrawable? = null
    private var categoryText: TextView? = null
    private var dateText: TextView? = null
    private var footerView: View? = null

    private val windowManagerLazy = lazy {
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }
    /**
     * Seconds left on the countdown button label. startCountdown and cancelCountdown both reset it
     * to 5.
     */
    private var countdown = 5
    /**
     * Returned by onBackKey to consume back presses. dismiss clears it and releaseViews restores
     * it.
     */
    private var backEnabled = true
    /**
     * Guards for the three buttons. The first accepted tap clears all three, so one overlay
     * triggers at most one action until releaseViews enables them again.
     */
    private var firstActionEnabled = true
    private var secondActionEnabled = true
    private var thirdActionEnabled = true
    /**
     * Holds "analysis", "success" or "error", or "" before the first show and after each removal.
     * applyState compares against it and skips any request for the state already recorded.
     */
    private var currentState = ""

    /**
     * Runs 10 seconds after analysis starts. If a result has already switched the state, this
     * check makes it a no-op.
     */
    private fun onAnalysisTimeout() {
        if (currentState != "analysis") {
            return
        }
        // Set before calling showError so its timedOut filter is already in place for any error
        // that arrives later.
        timedOut = true
        showError(ErrorType.ERROR_LOCAL_TIMEOUT)
    }

    /**
     * Wired to rootLayout's onRootClick. It hides the overlay at once through a posted hideNow,
     * without the exit animation that dismiss uses.
     */
    private fun onRootClicked() {
        scheduleHide()
    }

    private fun onFirstButtonClick(v: View) {
        if (!firstActionEnabled) {
            return
        }
        // Disabling all three actions before posting means a quick second tap on any button cannot
        // dispatch a second callback.
        firstActionEnabled = false
        secondActionEnabled = false
        thirdActionEnabled = false
        handler.post { dispatchFirstAction() }
    }

    private fun onSecondButtonClick(v: View) {
        if (!secondActionEnabled) {
            return
        }
        firstActionEnabled = false
        secondActionEnabled = false
        thirdActionEnabled = false
        handler.post { dispatchSecondAction() }
    }

    private fun onThirdButtonClick(v: View) {
        if (!thirdActionEnabled) {
            return
        }
        firstActionEnabled = false
        secondActionEnabled = false
        thirdActionEnabled = false
        handler.post { dispatchThirdAction() }
    }

    /**
     * The callback runs first, then the overlay animates out.
     */
    private fun dispatchFirstAction() {
        callback.onFirstAction()
        dismiss()
    }

    private fun dispatchSecondAction() {
        callback.onSecondAction()
        dismiss()
    }

    /**
     * Unlike the other two actions, the callback waits until dismiss has finished. That means
     * after the exit animation and removal, or at once if the panel is not visible or an exit is
     * already running.
     */
    private fun dispatchThirdAction() {
        dismiss { callback.onThirdAction() }
    }

    /**
     * Consumes the back key-down only while backEnabled is true. Key-up events and other keys fall
     * through by returning false.
     */
    private fun onBackKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            return backEnabled
        }
        return false
    }

    /**
     * Runs inline on the main thread and otherwise posts to handler, so view work always stays on
     * the main looper.
     */
    fun showAnalysis() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            showWithState("analysis", null)
        } else {
            handler.post { showAnalysisDeferred() }
        }
    }

    private fun showAnalysisDeferred() {
        showWithState("analysis", null)
    }

    /**
     * Dropped when an analysis timeout has already been shown and this call carries a different
     * error type. The timeout error itself is still accepted.
     */
    fun showError(errorType: ErrorType, serverTitle: String? = null, serverContent: String? = null) {
        if (errorType != ErrorType.ERROR_LOCAL_TIMEOUT && timedOut) {
            return
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            showWithState(
                "error",
                FloatData(errType = errorType, serverTitle = serverTitle, serverContent = serverContent),
            )
        } else {
            handler.post { showErrorDeferred(errorType, serverTitle, serverContent) }
        }
    }

    private fun showErrorDeferred(errorType: ErrorType, serverTitle: String?, serverContent: String?) {
        showWithState(
            "error",
            FloatData(errType = errorType, serverTitle = serverTitle, serverContent = serverContent),
        )
    }

    /**
     * dateTime is read as a numeric string of epoch time; bindDate scales and formats it.
     */
    fun showSuccess(category: String?, amount: String?, isExpense: Boolean?, dateTime: String?, recordId: String?) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            showWithState(
                "success",
                FloatData(category = category, amount = amount, isExpense = isExpense, dateTime = dateTime),
            )
        } else {
            handler.post { showSuccessDeferred(category, amount, isExpense, dateTime) }
        }
    }

    private fun showSuccessDeferred(category: String?, amount: String?, isExpense: Boolean?, dateTime: String?) {
        showWithState(
            "success",
            FloatData(category = category, amount = amount, isExpense = isExpense, dateTime = dateTime),
        )
    }

    /**
     * Hides all three view groups, cancels any pending analysis timeout, then shows only the
     * requested group. It returns before doing anything when the state is unchanged, so a repeated
     * call for the same state with new data leaves the displayed content as it was.
     */
    private fun applyState(state: String, data: FloatData?) {
        if (currentState == state) {
            return
        }
        currentState = state
        setAnalysisVisible(false)
        setSuccessVisible(false)
        setErrorVisible(false)
        // Cancelling here means that leaving analysis for success or error can never trigger the
        // timeout error later.
        timeoutRunnable?.let { handler.removeCallbacks(it) }
        timeoutRunnable = null
        when (state) {
            "analysis" -> {
                setAnalysisVisible(true)
                timedOut = false
                timeoutRunnable = Runnable { onAnalysisTimeout() }
                // If no success or error arrives within 10000 ms, onAnalysisTimeout shows
                // ERROR_LOCAL_TIMEOUT.
                handler.postDelayed(timeoutRunnable!!, 10000L)
            }
            "success" -> {
                setSuccessVisible(true)
                data?.let {
                    amountText?.text = it.amount
                    categoryText?.text = it.category
                    // A null or non-numeric dateTime becomes null here, and bindDate replaces it
                    // with the current time.
                    bindDate(dateText, it.dateTime?.toLongOrNull())
                    // Replaces the plain amount set above with a signed one. Amount "12.5" with
                    // isExpense true shows "-12.5"; false or null shows "+12.5". A null amount
                    // shows "-0" or "+0".
                    val value = it.amount ?: "0"
                    if (it.isExpense == true) {
                        amountText?.text = "-$value"
                        amountText?.setTextColor(-42662)
                    } else {
                        amountText?.text = "+$value"
                        amountText?.setTextColor(-13326253)
                    }
                }
            }
            "error" -> {
                setErrorVisible(true)
                // Runs after setErrorVisible(true) has set the generic error title, so the
                // ERROR_REPEAT and ERROR_USE_SERVER branches can replace it. The other branches
                // keep that title.
                data?.errType?.let { errType ->
                    when (errType) {
                        ErrorType.ERROR_LOCAL_TIMEOUT -> errorText?.text = "哎呀，网络断了，请稍后重试！"
                        ErrorType.ERROR_NET -> errorText?.text = "哎呀，网络断了，请稍后重试！"
                        ErrorType.ERROR_REPEAT -> {
                            titleText?.text = "重复账单！"
                            errorText?.text = "这笔账单已经记过啦~"
                        }
                        ErrorType.ERROR_NORMAL -> errorText?.text = "这里识别不出账单（挠头）"
                        ErrorType.TOKEN_EXPIRED -> errorText?.text = "哎呀，登录过期了，去重新登录吧~"
                        ErrorType.ERROR_CAPTURE_FAILED -> errorText?.text = "哎呀，截图出错了，再试试吧~"
                        ErrorType.ERROR_CONTENT_ERROR -> errorText?.text = "哎呀，没有账单信息呀，再试试吧~"
                        // Falls back to fixed strings when the server title or content is null.
                        ErrorType.ERROR_USE_SERVER -> {
                            titleText?.text = data.serverTitle ?: "出错啦！"
                            errorText?.text = data.serverContent ?: "服务器返回错误"
                        }
                    }
                }
            }
        }
    }

    /**
     * Besides toggling visibility, starts or stops the frame animation and the dot bounce. The
     * dots are animated only when all three were found in the layout.
     */
    private fun setAnalysisVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        headerView?.visibility = visibility
        analysisIcon?.visibility = visibility
        dotOne?.visibility = visibility
        dotTwo?.visibility = visibility
        dotThree?.visibility = visibility
        hintView?.visibility = visibility
        if (visible) {
            titleText?.text = "小白正在努力分析中"
            analysisAnimation?.start()
            if (dotOne != null && dotTwo != null && dotThree != null) {
                DotAnimator.startBounce(dotOne!!, dotTwo!!, dotThree!!)
            }
        } else {
            analysisAnimation?.stop()
            if (dotOne != null && dotTwo != null && dotThree != null) {
                DotAnimator.resetDots(dotOne!!, dotTwo!!, dotThree!!)
            }
        }
        contentLayout?.visibility = visibility
    }

    /**
     * Showing the error group starts the 5-second countdown on errorButton. Hiding it cancels
     * whatever countdown is running.
     */
    private fun setErrorVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        errorView?.visibility = visibility
        errorText?.visibility = visibility
        errorButton?.visibility = visibility
        if (visible) {
            titleText?.text = "出错啦！"
            errorButton?.let { startCountdown(it) }
        } else {
            cancelCountdown()
        }
    }

    /**
     * Showing the success group starts the 5-second countdown on successButton. Hiding it stops
     * the icon animation and cancels the countdown.
     */
    private fun setSuccessVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        resultView?.visibility = visibility
        amountText?.visibility = visibility
        successIcon?.visibility = visibility
        dateText?.visibility = visibility
        dismissButton?.visibility = visibility
        successButton?.visibility = visibility
        footerView?.visibility = visibility
        if (visible) {
            titleText?.text = "新鲜账单出炉了！"
            successAnimation?.start()
            successButton?.let { startCountdown(it) }
        } else {
            successAnimation?.stop()
            cancelCountdown()
        }
    }

    /**
     * Shared path for all three show calls. Without overlay permission nothing happens, and the
     * callback is not notified. The layout is inflated only when rootLayout is null, which is on
     * first use or after releaseViews.
     */
    private fun showWithState(state: String, data: FloatData?) {
        if (!hasOverlayPermission()) {
            return
        }
        if (rootLayout == null) {
            inflateOverlay()
        }
        applyState(state, data)
        rootLayout?.childVisible = true
        // Every show call pushes the 15-second auto-hide back.
        restartAutoHide()
        if (!attached) {
            try {
                addViewToWindow()
            } catch (e: Exception) {
                if (rootLayout?.parent != null) {
                    attached = true
                }
            }
        }
        // onShown fires only when the root view is actually in a window. It fires on every show
        // call, including state changes on an overlay that is already attached.
        notifyShown()
    }

    /**
     * Formats epoch milliseconds as yyyy-MM-dd HH:mm in the default locale, using the current time
     * when time is null.
     */
    private fun bindDate(view: TextView?, time: Long?) {
        var millis = time ?: System.currentTimeMillis()
        // Values longer than 13 digits are scaled down by 1000.
        if (millis.toString().length > 13) {
            // For example, the 16-digit value 1234567890123456 becomes 1234567890123.
            millis /= 1000
        }
        val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        view?.text = formatter.format(Date(millis))
    }

    /**
     * The label starts at "(5)". Each tick a second later decrements the count and relabels to 4,
     * 3, 2 and 1. The fifth tick, about 5 seconds in, reaches 0 and calls dismiss instead. Any
     * earlier countdown is cancelled first, so only one runs at a time.
     */
    private fun startCountdown(button: Button) {
        cancelCountdown()
        countdown = 5
        button.text = "知道了(5)"
        countdownRunnable = Runnable {
            countdown -= 1
            if (countdown <= 0) {
                dismiss()
                countdownRunnable = null
            } else {
                handler.post { button.text = "知道了($countdown)" }
                // The runnable reposts itself each second. cancelCountdown breaks the chain by
                // removing it and nulling the field, which this null-safe call respects.
                countdownRunnable?.let { handler.postDelayed(it, 1000) }
            }
        }
        countdownRunnable?.let { handler.postDelayed(it, 1000) }
    }

    private fun cancelCountdown() {
        countdownRunnable?.let { handler.removeCallbacks(it) }
        countdownRunnable = null
        countdown = 5
    }

    /**
     * 15000 ms after the last show, the overlay is hidden without the exit animation.
     */
    private fun scheduleAutoHide() {
        autoHideRunnable = Runnable { scheduleHide() }
        handler.postDelayed(autoHideRunnable!!, 15000L)
    }

    /**
     * Removing first keeps exactly one auto-hide pending, however many times the overlay is shown.
     */
    private fun restartAutoHide() {
        autoHideRunnable?.let { handler.removeCallbacks(it) }
        scheduleAutoHide()
    }

    private fun scheduleHide() {
        handler.post { hideNow() }
    }

    /**
     * Hides the panel and removes the overlay only when it is attached. exiting is reset here so
     * that a later dismiss is not treated as already exiting.
     */
    private fun hideNow() {
        dismissRunnable?.let { handler.removeCallbacks(it) }
        if (attached) {
            panelView?.clearAnimation()
            panelView?.visibility = View.GONE
            exiting = false
            removeOverlaySafely()
        }
        autoHideRunnable?.let { handler.removeCallbacks(it) }
    }

    /**
     * Inflates the overlay and looks up every child view. The root blocks focus to its children
     * and sends plain root clicks to onRootClicked. errorButton maps to the first action,
     * successButton to the second and dismissButton to the third.
     */
    private fun inflateOverlay() {
        val inflater = LayoutInflater.from(context)
        val overlay = inflater.inflate(R.layout.b, null)
        rootLayout = overlay as InterceptLinearLayout
        rootLayout?.apply {
            isClickable = true
            isFocusable = true
            isFocusableInTouchMode = true
            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            onRootClick = { onRootClicked() }
        }
        panelView = overlay.findViewById(R.id.p)
        headerView = overlay.findViewById(R.id.h)
        analysisIcon = overlay.findViewById(R.id.e)
        dotOne = overlay.findViewById(R.id.b)
        dotTwo = overlay.findViewById(R.id.c)
        dotThree = overlay.findViewById(R.id.d)
        hintView = overlay.findViewById(R.id.g)
        contentLayout = overlay.findViewById(R.id.m)
        titleText = overlay.findViewById(R.id.r)
        // The frame animations come from the ImageView drawables. If a drawable is not an
        // AnimationDrawable, the field stays null and the start and stop calls are skipped.
        analysisAnimation = analysisIcon?.drawable as? AnimationDrawable
        resultView = overlay.findViewById(R.id.i)
        amountText = overlay.findViewById(R.id.o)
        successIcon = overlay.findViewById(R.id.l)
        successAnimation = successIcon?.drawable as? AnimationDrawable
        categoryText = overlay.findViewById(R.id.f)
        dateText = overlay.findViewById(R.id.a)
        footerView = overlay.findViewById(R.id.q)
        errorView = overlay.findViewById(R.id.k)
        errorText = overlay.findViewById(R.id.j)
        errorButton = overlay.findViewById(R.id.n)
        successButton = overlay.findViewById(R.id.s)
        dismissButton = overlay.findViewById(R.id.t)

        rootLayout?.setOnKeyListener { v, keyCode, event -> onBackKey(v, keyCode, event) }
        errorButton?.setOnClickListener { onFirstButtonClick(it) }
        successButton?.setOnClickListener { onSecondButtonClick(it) }
        dismissButton?.setOnClickListener { onThirdButtonClick(it) }

        // The params are built once per inflation and reused by addViewToWindow.
        layoutParams = createLayoutParams()
    }

    /**
     * useLegacyType selects the accessibility overlay window type, which belongs to an
     * accessibility service. Otherwise the general application overlay type is used.
     */
    private fun createLayoutParams(): WindowManager.LayoutParams {
        val type = if (useLegacyType) {
            WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        }

        // FLAG_NOT_FOCUSABLE lets key input and touches outside the window reach the window
        // underneath. FLAG_WATCH_OUTSIDE_TOUCH still delivers ACTION_OUTSIDE events for touches
        // beyond this window.
        val flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH

        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            type,
            flags,
            PixelFormat.TRANSLUCENT
        )
        // Anchored to the bottom centre, with y moving the window 50 pixels up from the bottom
        // edge.
        params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        params.y = 50
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        return params
    }

    /**
     * Removes the overlay at once with no exit animation, unlike dismiss.
     */
    fun hide() {
        removeOverlaySafely()
    }

    /**
     * attached is set only after addView succeeds. On failure it is cleared, so the next show
     * tries the add again.
     */
    private fun addViewToWindow() {
        val layout = rootLayout ?: return
        val params = layoutParams ?: return
        try {
            getWindowManager().addView(layout, params)
            attached = true
            animateIn()
        } catch (e: Exception) {
            attached = false
        }
    }

    private fun animateIn() {
        panelView?.visibility = View.VISIBLE
        val animation = AnimationUtils.loadAnimation(context, R.anim.c)
        panelView?.startAnimation(animation)
    }

    /**
     * Animates the panel out over 300 ms, then removes the overlay and runs onDone. backEnabled is
     * cleared first so back presses pass through during the exit. If an exit is already running,
     * onDone runs at once. If the panel is missing or not visible, the overlay is removed without
     * animation and onDone runs at once.
     */
    fun dismiss(onDone: (() -> Unit)? = null) {
        backEnabled = false
        if (dismissRunnable != null) {
            handler.removeCallbacks(dismissRunnable)
        }
        cancelCountdown()
        if (exiting) {
            onDone?.invoke()
            return
        }
        val anchor = panelView
        if (anchor == null || anchor.visibility != View.VISIBLE) {
            removeOverlaySafely()
            onDone?.invoke()
            return
        }
        exiting = true
        val animation = AnimationUtils.loadAnimation(context, R.anim.d)
        animation.duration = 300L
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                // Runs on the main thread when the animation ends. Removal therefore happens
                // inline, so for an attached overlay releaseViews and onDialogClose run before
                // onDone.
                val panel = getPanelView()
                panel?.visibility = View.GONE
                removeAfterAnimation()
                setExiting(false)
                onDone?.invoke()
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        panelView?.startAnimation(animation)
    }

    private fun getPanelView(): View? = panelView

    private fun removeAfterAnimation() {
        removeOverlaySafely()
    }

    private fun setExiting(value: Boolean) {
        exiting = value
    }

    /**
     * Removes the overlay directly on the main thread, and otherwise posts the removal to handler.
     */
    private fun removeOverlaySafely() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            removeOverlayView()
            return
        }
        handler.post { removeOverlayView() }
    }

    /**
     * Final teardown that stops animations, drops every runnable posted to handler (timeout,
     * countdown, auto-hide and deferred shows), removes the overlay and then removes any
     * pendingView. Clearing the handler before removal means a removal posted from a background
     * thread is not wiped out by that clearing.
     */
    fun destroy() {
        stopAnimations()
        handler.removeCallbacksAndMessages(null)
        removeOverlaySafely()
        removePendingInternal()
    }

    private fun stopAnimations() {
        analysisAnimation?.stop()
        successAnimation?.stop()
        if (dotOne != null && dotTwo != null && dotThree != null) {
            DotAnimator.resetDots(dotOne!!, dotTwo!!, dotThree!!)
        }
        panelView?.clearAnimation()
    }

    /**
     * Acts only when the overlay is attached. An IllegalArgumentException from removeView is
     * retried with removeViewImmediate. Whatever happens, the finally block releases all view
     * references and cancels the auto-hide.
     */
    private fun removeOverlayView() {
        val layout = rootLayout
        if (attached && layout != null) {
            try {
                stopAnimations()
                // A view with no parent is not in a window, so removeView is skipped, but the
                // references are still released.
                if (layout.parent != null) {
                    getWindowManager().removeView(layout)
                }
            } catch (e: IllegalArgumentException) {
                try {
                    getWindowManager().removeViewImmediate(layout)
                } catch (ex: Exception) {
                }
            } catch (e: Exception) {
            } finally {
                releaseViews()
                autoHideRunnable?.let { handler.removeCallbacks(it) }
            }
        }
    }

    /**
     * Resets the state for each overlay so the next show inflates a fresh layout with back
     * handling and all three actions enabled and applies its state to it, cancels a pending
     * analysis timeout, then tells the callback the overlay closed. It runs on every removal of an
     * attached overlay, whichever path triggered it.
     */
    private fun releaseViews() {
        rootLayout?.setOnKeyListener(null)
        backEnabled = true
        currentState = ""
        timeoutRunnable?.let { handler.removeCallbacks(it) }
        timeoutRunnable = null
        rootLayout = null
        analysisAnimation = null
        successAnimation = null
        headerView = null
        analysisIcon = null
        dotOne = null
        dotTwo = null
        dotThree = null
        hintView = null
        contentLayout = null
        titleText = null
        resultView = null
        amountText = null
        successIcon = null
        categoryText = null
        dateText = null
        footerView = null
        errorView = null
        errorText = null
        errorButton = null
        successButton = null
        dismissButton = null
        panelView = null
        attached = false
        firstActionEnabled = true
        secondActionEnabled = true
        thirdActionEnabled = true
        callback.onDialogClose()
    }

    /**
     * Removes pendingView from the window manager if one is set, and prints the stack trace of any
     * failure.
     */
    private fun removePendingInternal() {
        try {
            pendingView?.let {
                getWindowManager().removeView(it)
                pendingView = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var pendingView: View? = null

    private fun notifyShown() {
        if (rootLayout?.parent != null) {
            callback.onShown()
        }
    }

    /**
     * showWithState checks this on every show, so revoking the overlay permission stops new
     * overlays from appearing.
     */
    private fun hasOverlayPermission(): Boolean = Settings.canDrawOverlays(context)

    /**
     * The WindowManager is fetched from context only on first use and then reused.
     */
    private fun getWindowManager(): WindowManager = windowManagerLazy.value

    fun clearHook() {
        // no-op
    }
}
