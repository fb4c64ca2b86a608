package app.billing

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.graphics.PixelFormat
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
import com.bumptech.glide.Glide
import com.norreria.bai.R
import com.norreria.bai.util.InterceptLinearLayout
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Shows a bottom overlay window in one of three states, "analysis", "success" or "error". The
 * public show methods run showState on the main thread. A removal (dismiss, requestDismiss, hide,
 * destroy or the 15 s auto-close) nulls every view reference, so the next show inflates a new view
 * tree.
 */
class OverlayBillDialog(
    private val context: Context,
    private val legacyWindow: Boolean,
    private val callback: OverlayCallback,
) {
    /**
     * Carries the data for one render. Success reads category, amount, isExpense, dateTime and
     * imgUrl; error reads errType, serverTitle and serverContent. Only isExpense == true gives a
     * "-" prefix, so false and null both give "+".
     */
    data class FloatData(
        val category: String? = null,
        val amount: String? = null,
        val isExpense: Boolean? = true,
        val dateTime: String? = null,
        val imgUrl: String? = null,
        val errType: ErrorType? = null,
        val serverTitle: String? = null,
        val serverContent: String? = null
    )

    /**
     * Bound to the main looper, so every posted or delayed block here runs on the UI thread.
     * destroy() clears all of its pending work at once.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The WindowManager is looked up on first use and then reused for every add and remove.
     */
    private val windowManagerLazy = lazy { context.getSystemService(Context.WINDOW_SERVICE) as WindowManager }
    /**
     * render() skips work when the new state equals this one, so showing the same state twice with
     * new data does not refresh the text. It is "" before the first render and after each removal.
     */
    private var state = ""
    /**
     * Seconds left on the countdown button. startCountdown and cancelCountdown reset it to 5.
     */
    private var countdown = 5
    /**
     * Set when the 10 s analysis timeout fires. While it is true, showError drops every type
     * except ERROR_LOCAL_TIMEOUT. Only a new "analysis" render clears it; a removal does not.
     */
    private var timedOut = false
    private var cancelable = true
    /**
     * True while the 300 ms exit animation runs, so a second dismiss() does not start another
     * animation.
     */
    private var dismissing = false
    /**
     * True once addView has succeeded. removeOverlay returns early while it is false, so
     * resetState and onDialogClose run at most once per attachment.
     */
    private var attached = false
    /**
     * Nothing shown here changes it. When it is false, startCountdown only sets the plain label
     * and never auto-dismisses.
     */
    private var countdownEnabled = true
    /**
     * One-shot guards for the buttons. Any accepted click clears all three, so a second tap on any
     * button is ignored until resetState sets them back to true.
     */
    private var canSave = true
    private var canCancel = true
    private var canDismiss = true
    private var countdownRunnable: Runnable? = null
    private var hideRunnable: Runnable? = null
    private var autoCloseRunnable: Runnable? = null

    private var timeoutRunnable: Runnable? = null
    private var rootLayout: InterceptLinearLayout? = null
    private var overlayView: View? = null
    private var panelView: View? = null
    private var layoutParams: WindowManager.LayoutParams? = null
    private var messageText: TextView? = null
    private var headerText: TextView? = null
    private var subtitleText: TextView? = null
    private var indicatorView: View? = null
    private var logoView: ImageView? = null
    private var dotView1: View? = null
    private var dotView2: View? = null
    private var dotView3: View? = null
    private var resultContainer: View? = null
    private var avatarImage: ImageView? = null
    private var categoryText: TextView? = null
    private var dateText: TextView? = null
    private var amountText: TextView? = null
    private var errorContainer: View? = null
    private var thumbnailView: ImageView? = null
    private var tipText: TextView? = null
    private var confirmButton: Button? = null
    private var discardButton: Button? = null
    private var buttonBar: LinearLayout? = null
    private var successButton: Button? = null
    private var secondaryButton: Button? = null
    private var tertiaryButton: Button? = null

    /**
     * Builds the view tree and binds each view field, wires listeners and creates the window
     * params. showState calls it only when rootLayout is null, which is the first show and the
     * first show after each removal.
     */
    private fun inflateView() {
        val layoutInflater = LayoutInflater.from(context)
        rootLayout = layoutInflater.inflate(R.layout.c, null) as InterceptLinearLayout
        rootLayout?.apply {
            isClickable = true
            isFocusable = true
            isFocusableInTouchMode = true
            // Descendants cannot take focus, so key events reach the key listener set on the root
            // below.
            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            // A click on the root removes the overlay at once, with no exit animation.
            onRootClick = {
                requestDismiss()
            }
        }
        panelView = rootLayout?.findViewById(R.id.p)
        messageText = rootLayout?.findViewById(R.id.r)
        headerText = rootLayout?.findViewById(R.id.U)
        indicatorView = rootLayout?.findViewById(R.id.v)
        logoView = rootLayout?.findViewById(R.id.J)
        subtitleText = rootLayout?.findViewById(R.id.K)
        dotView1 = rootLayout?.findViewById(R.id.B)
        dotView2 = rootLayout?.findViewById(R.id.C)
        dotView3 = rootLayout?.findViewById(R.id.D)
        resultContainer = rootLayout?.findViewById(R.id.R)
        avatarImage = rootLayout?.findViewById(R.id.y)
        categoryText = rootLayout?.findViewById(R.id.z)
        dateText = rootLayout?.findViewById(R.id.A)
        amountText = rootLayout?.findViewById(R.id.u)
        errorContainer = rootLayout?.findViewById(R.id.G)
        thumbnailView = rootLayout?.findViewById(R.id.E)
        tipText = rootLayout?.findViewById(R.id.H)
        confirmButton = rootLayout?.findViewById(R.id.I)
        discardButton = rootLayout?.findViewById(R.id.S)
        buttonBar = rootLayout?.findViewById(R.id.O)
        successButton = rootLayout?.findViewById(R.id.P)
        secondaryButton = rootLayout?.findViewById(R.id.Q)
        tertiaryButton = rootLayout?.findViewById(R.id.F)
        applyTypefaces()
        // Other keys and actions pass through. Back key-down is consumed while cancelable is true;
        // dismiss() sets it to false.
        rootLayout?.setOnKeyListener { _, keyCode, event ->
            if (keyCode != KeyEvent.KEYCODE_BACK || event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
            cancelable
        }
        confirmButton?.setOnClickListener {
            if (!canSave) return@setOnClickListener
            canSave = false
            canCancel = false
            canDismiss = false
            // The guards are cleared before posting, so a second tap before this block runs is
            // already rejected. onConfirm runs while the overlay is still shown, and the removal
            // follows.
            handler.post {
                callback.onConfirm()
                dismiss()
            }
        }
        discardButton?.setOnClickListener {
            if (!canCancel) return@setOnClickListener
            canSave = false
            canCancel = false
            canDismiss = false
            // Here the callback is passed to dismiss, so onDismissed fires only after the exit
            // animation and removal.
            handler.post {
                dismiss {
                    callback.onDismissed()
                }
            }
        }
        // Same flow as confirmButton. This button also carries the success countdown; when the
        // countdown ends, startCountdown calls dismiss() without calling onConfirm.
        successButton?.setOnClickListener {
            if (!canSave) return@setOnClickListener
            canSave = false
            canCancel = false
            canDismiss = false
            handler.post {
                callback.onConfirm()
                dismiss()
            }
        }
        secondaryButton?.setOnClickListener {
            if (!canCancel) return@setOnClickListener
            canSave = false
            canCancel = false
            canDismiss = false
            handler.post {
                dismiss {
                    callback.onDismissed()
                }
            }
        }
        // Guarded by canDismiss rather than canSave or canCancel. onTertiary runs before the
        // removal starts.
        tertiaryButton?.setOnClickListener {
            if (!canDismiss) return@setOnClickListener
            canSave = false
            canCancel = false
            canDismiss = false
            handler.post {
                callback.onTertiary()
                dismiss()
            }
        }
        layoutParams = createLayoutParams()
    }

    private fun createLayoutParams(): WindowManager.LayoutParams {
        // With legacyWindow set, the window is an accessibility overlay; otherwise it is an
        // application overlay.
        val windowType = if (legacyWindow) {
            WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        }
        // Full width and content height. FLAG_NOT_FOCUSABLE keeps input focus out of this window,
        // and FLAG_WATCH_OUTSIDE_TOUCH delivers ACTION_OUTSIDE for touches outside it.
        val layoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, windowType,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            PixelFormat.TRANSLUCENT
        )
        layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        // With BOTTOM gravity, y is measured up from the bottom edge, so the panel sits 50 px
        // above it.
        layoutParams.y = 50
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        return layoutParams
    }

    /**
     * Adds the window on first use and delays that render by 100 ms; later calls render at once.
     * Example: showAnalysisPanel followed by showError within 100 ms. The second call sees
     * attached true and renders "error" straight away, and the delayed block then finds state
     * non-empty and drops "analysis".
     */
    private fun showState(newState: String, floatData: FloatData?) {
        // Without overlay permission the call does nothing, even in legacy mode.
        if (!canDrawOverlays()) return
        if (rootLayout == null) inflateView()
        if (!attached) {
            try {
                addRootToWindow()
                handler.postDelayed({
                    // A state rendered in the meantime is newer than this one and stays.
                    if (state != "") return@postDelayed
                    rootLayout?.childVisible = true
                    render(newState, floatData)
                    onStateReady()
                }, 100)
                return
            } catch (e: Exception) {
                if (rootLayout?.parent != null) {
                    attached = true
                    rootLayout?.childVisible = true
                    render(newState, floatData)
                    onStateReady()
                }
                return
            }
        }
        // Already attached: render in place. onStateReady restarts the 15 s auto-close even when
        // render skips an unchanged state.
        rootLayout?.childVisible = true
        render(newState, floatData)
        onStateReady()
    }

    /**
     * Hides all three groups, then shows one. Each hide also clears animations or the countdown,
     * so switching state never leaves a stale timer from the previous one.
     */
    private fun render(newState: String, floatData: FloatData?) {
        if (state == newState) return
        state = newState
        setLoadingVisible(false)
        setSuccessVisible(false)
        setErrorVisible(false)
        // A timeout from an earlier analysis must not fire after the state has moved on.
        timeoutRunnable?.let { handler.removeCallbacks(it) }
        timeoutRunnable = null
        when (newState) {
            "success" -> {
                setSuccessVisible(true)
                floatData?.let { data ->
                    categoryText?.text = data.category
                    // Without an imgUrl the avatar is left unchanged.
                    if (data.imgUrl != null && avatarImage != null) {
                        Glide.with(context).load(data.imgUrl).into(avatarImage!!)
                    }
                    amountText?.text = data.amount
                    // Non-numeric or null dateTime becomes null, so the current time is shown
                    // instead.
                    dateText?.let { formatAndSetDate(it, data.dateTime?.toLongOrNull()) }
                    // The amount text set above is replaced here. Example: amount "12.50" gives
                    // "-12.50" for an expense and "+12.50" otherwise; a null amount gives "-0" or
                    // "+0".
                    val amount = data.amount ?: "0"
                    if (data.isExpense == true) {
                        amountText?.text = "-$amount"
                    } else {
                        amountText?.text = "+$amount"
                    }
                }
            }
            "analysis" -> {
                setLoadingVisible(true)
                timedOut = false
                // Fires only if the state is still "analysis" after 10 s. It routes through
                // showError, which re-renders as "error" and lets timedOut block later non-timeout
                // errors.
                timeoutRunnable = Runnable {
                    if (state == "analysis") {
                        timedOut = true
                        showError(ErrorType.ERROR_LOCAL_TIMEOUT, null, null)
                    }
                }
                handler.postDelayed(timeoutRunnable!!, 10000)
            }
            "error" -> {
                setErrorVisible(true)
                floatData?.let { data ->
                    when (data.errType) {
                        ErrorType.ERROR_LOCAL_TIMEOUT, ErrorType.ERROR_NET -> {
                            tipText?.text = "账单识别超时了，请重试一下喵～"
                        }
                        ErrorType.ERROR_CAPTURE_FAILED -> {
                            tipText?.text = "哎呀，截图出错了，再试试吧~"
                        }
                        ErrorType.ERROR_NORMAL -> {
                            tipText?.text = "这里识别不出账单（挠头）"
                        }
                        // setErrorVisible has already set the generic heading, so these two cases
                        // also replace messageText. Unlisted types leave tipText as it was.
                        ErrorType.ERROR_REPEAT -> {
                            messageText?.text = "重复账单！"
                            tipText?.text = "这笔账单已经记过啦~"
                        }
                        ErrorType.ERROR_CONTENT_ERROR -> {
                            tipText?.text = "哎呀，没有账单信息呀，再试试吧~"
                        }
                        ErrorType.TOKEN_EXPIRED -> {
                            tipText?.text = "哎呀，登录过期了，去重新登录吧~"
                        }
                        ErrorType.ERROR_USE_SERVER -> {
                            // Server-supplied texts win; the literals are used only when they are
                            // null.
                            messageText?.text = data.serverTitle ?: "出错啦！"
                            tipText?.text = data.serverContent ?: "服务器返回错误"
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    fun formatAndSetDate(view: TextView?, time: Long?) {
        var longValue = time ?: System.currentTimeMillis()
        // Values longer than 13 digits are scaled down by 1000
        if (longValue.toString().length > 13) {
            // Example: 1700000000000000 (16 digits) becomes 1700000000000 and is read as
            // milliseconds. Values of 13 digits or fewer are used as milliseconds unchanged.
            longValue /= 1000
        }
        // A new formatter is made per call, in the device's default locale and time zone.
        val format: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        view?.text = format.format(Date(longValue))
    }

    /**
     * Loading mode shows the indicator plus confirmButton and discardButton. It starts the logo
     * animation after 100 ms, reveals the dots at 0, 300 and 600 ms after that, and hands the
     * repeat over to scheduleHide at 1200 ms.
     */
    private fun setLoadingVisible(loading: Boolean) {
        val visibility = if (loading) View.VISIBLE else View.GONE
        indicatorView?.visibility = visibility
        confirmButton?.visibility = visibility
        discardButton?.visibility = visibility
        if (loading) {
            messageText?.text = "小白正在努力分析中"
            logoView?.clearAnimation()
            dotView1?.clearAnimation()
            dotView2?.clearAnimation()
            dotView3?.clearAnimation()
            // Stops a dot cycle still running from an earlier analysis before a new one starts.
            hideRunnable?.let { handler.removeCallbacks(it) }
            dotView1?.visibility = View.GONE
            dotView2?.visibility = View.GONE
            dotView3?.visibility = View.GONE
            handler.postDelayed({
                logoView?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.a))
                handler.postDelayed({
                    dotView1?.visibility = View.VISIBLE
                    dotView1?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.b))
                }, 0)
                handler.postDelayed({
                    dotView2?.visibility = View.VISIBLE
                    dotView2?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.b))
                }, 300)
                handler.postDelayed({
                    dotView3?.visibility = View.VISIBLE
                    dotView3?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.b))
                }, 600)
                handler.postDelayed({ scheduleHide() }, 1200)
            }, 100)
        } else {
            // Only hideRunnable is removed here, which ends the repeating dot cycle started by
            // scheduleHide.
            logoView?.clearAnimation()
            dotView1?.clearAnimation()
            dotView2?.clearAnimation()
            dotView3?.clearAnimation()
            hideRunnable?.let { handler.removeCallbacks(it) }
        }
    }

    /**
     * Every 1200 ms it hides the three dots, replays the staggered 0/300/600 ms reveal and
     * reschedules itself. The loop runs until hideRunnable is removed by setLoadingVisible(false)
     * or resetState.
     */
    private fun scheduleHide() {
        // Removing the pending runnable first keeps at most one cycle queued.
        hideRunnable?.let { handler.removeCallbacks(it) }
        hideRunnable = Runnable {
            dotView1?.visibility = View.GONE
            dotView2?.visibility = View.GONE
            dotView3?.visibility = View.GONE
            handler.postDelayed({
                dotView1?.visibility = View.VISIBLE
                dotView1?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.b))
            }, 0)
            handler.postDelayed({
                dotView2?.visibility = View.VISIBLE
                dotView2?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.b))
            }, 300)
            handler.postDelayed({
                dotView3?.visibility = View.VISIBLE
                dotView3?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.b))
            }, 600)
            scheduleHide()
        }
        handler.postDelayed(hideRunnable!!, 1200)
    }

    /**
     * render calls this with false before every state, which hides messageText and stops any
     * countdown. Only the true path starts the countdown on successButton.
     */
    private fun setSuccessVisible(success: Boolean) {
        val visibility = if (success) View.VISIBLE else View.GONE
        resultContainer?.visibility = visibility
        buttonBar?.visibility = visibility
        successButton?.visibility = visibility
        secondaryButton?.visibility = visibility
        if (success) {
            messageText?.visibility = View.VISIBLE
            messageText?.text = "新鲜账单出炉了！"
            successButton?.let { startCountdown(it) }
            logoView?.clearAnimation()
            dotView1?.clearAnimation()
            dotView2?.clearAnimation()
            dotView3?.clearAnimation()
        } else {
            messageText?.visibility = View.GONE
            cancelCountdown()
        }
    }

    /**
     * Mirrors setSuccessVisible for the error group. The countdown runs on tertiaryButton, so an
     * error closes itself after about 5 s.
     */
    private fun setErrorVisible(error: Boolean) {
        val visibility = if (error) View.VISIBLE else View.GONE
        errorContainer?.visibility = visibility
        tertiaryButton?.visibility = visibility
        if (error) {
            messageText?.visibility = View.VISIBLE
            messageText?.text = "出错啦！"
            tertiaryButton?.let { startCountdown(it) }
        } else {
            messageText?.visibility = View.GONE
            cancelCountdown()
        }
    }

    /**
     * Weights are given as numbers; the bold heading and amount use 700.
     */
    private fun applyTypefaces() {
        headerText?.typeface = FontLoader.getTypeface(context, 700)
        messageText?.typeface = FontLoader.getTypeface(context, 400)
        subtitleText?.typeface = FontLoader.getTypeface(context, 500)
        categoryText?.typeface = FontLoader.getTypeface(context, 500)
        dateText?.typeface = FontLoader.getTypeface(context, 400)
        amountText?.typeface = FontLoader.getTypeface(context, 700)
        tipText?.typeface = FontLoader.getTypeface(context, 500)
        confirmButton?.typeface = FontLoader.getTypeface(context, 500)
        discardButton?.typeface = FontLoader.getTypeface(context, 500)
        successButton?.typeface = FontLoader.getTypeface(context, 500)
        secondaryButton?.typeface = FontLoader.getTypeface(context, 500)
        tertiaryButton?.typeface = FontLoader.getTypeface(context, 500)
    }

    /**
     * Trace: the label shows (5), and each second the runnable decrements and relabels, (4) … (1).
     * On the fifth tick countdown reaches 0 and dismiss() runs, about 5 s after the start. The
     * same runnable reposts itself until then.
     */
    private fun startCountdown(button: Button) {
        // Only one countdown may run, because success and error share the countdown field and the
        // runnable slot.
        cancelCountdown()
        if (!countdownEnabled) {
            button.text = "知道了"
            return
        }
        countdown = 5
        button.text = "知道了($countdown)"
        countdownRunnable = Runnable {
            // dismiss() calls cancelCountdown, which nulls countdownRunnable; the line after it
            // does the same again.
            countdown--
            if (countdown <= 0) {
                dismiss()
                countdownRunnable = null
            } else {
                handler.post { button.text = "知道了($countdown)" }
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
     * Runs after each show. It pushes the 15 s auto-close back and reports onShown only when the
     * root is actually in a window.
     */
    private fun onStateReady() {
        restartAutoClose()
        if (rootLayout?.parent != null) {
            callback.onShown()
        }
    }

    // Does nothing.
    fun refresh() {
    }

    /**
     * Callable from any thread. Repeating it while already in "analysis" does not restart the 10 s
     * timeout, because render skips an equal state.
     */
    fun showAnalysisPanel() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            showState("analysis", null)
        } else {
            handler.post { showState("analysis", null) }
        }
    }

    /**
     * Runs showState on the main thread, posting it when called from another thread. The result is
     * built into FloatData.
     */
    fun showSuccess(category: String?, amount: String?, isExpense: Boolean?, dateTime: String?, imgUrl: String?) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            showState("success", FloatData(category, amount, isExpense, dateTime, imgUrl))
        } else {
            handler.post { showState("success", FloatData(category, amount, isExpense, dateTime, imgUrl)) }
        }
    }

    fun showError(errorType: ErrorType, serverTitle: String? = null, serverContent: String? = null) {
        // This check runs on the caller's thread, before any post to the main thread.
        if (errorType != ErrorType.ERROR_LOCAL_TIMEOUT && timedOut) return
        if (Looper.getMainLooper() == Looper.myLooper()) {
            showState("error", FloatData(errType = errorType, serverTitle = serverTitle, serverContent = serverContent))
        } else {
            handler.post { showState("error", FloatData(errType = errorType, serverTitle = serverTitle, serverContent = serverContent)) }
        }
    }

    /**
     * Immediate removal with no exit animation, used by root clicks and the auto-close. The work
     * is posted, so it runs after any click handler already queued.
     */
    fun requestDismiss() {
        handler.post {
            if (attached) {
                panelView?.clearAnimation()
                panelView?.visibility = View.GONE
                // Clears the flag in case this removal cuts short an exit animation.
                dismissing = false
                removeOverlayOnMain()
            }
            // Runs even when not attached, so a pending auto-close cannot fire later.
            autoCloseRunnable?.let { handler.removeCallbacks(it) }
        }
    }

    /**
     * cancelable is cleared and the countdown stopped before anything else. If panelView is not
     * visible, the window is removed without animation. Otherwise the window is removed after a
     * 300 ms exit animation, and then onDone runs.
     */
    fun dismiss(onDone: (() -> Unit)? = null) {
        cancelable = false
        cancelCountdown()
        // While an animation runs, onDone is invoked at once instead of after the animation ends.
        if (dismissing) {
            onDone?.invoke()
            return
        }
        // After a removal panelView is null, which also takes this path. removeOverlay then
        // returns early, but onDone still runs.
        if (panelView?.visibility != View.VISIBLE) {
            removeOverlayOnMain()
            onDone?.invoke()
            return
        }
        dismissing = true
        val animation = AnimationUtils.loadAnimation(context, R.anim.d)
        animation.duration = 300
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}
            // The panel is hidden before removal so no frame of it shows after the animation.
            // resetState nulls panelView during removeOverlayOnMain.
            override fun onAnimationEnd(animation: Animation?) {
                panelView?.visibility = View.GONE
                removeOverlayOnMain()
                dismissing = false
                onDone?.invoke()
            }
        })
        panelView?.startAnimation(animation)
    }

    /**
     * Removes the window at once, with no animation and no button callbacks; only onDialogClose
     * fires, from resetState.
     */
    fun hide() {
        removeOverlayOnMain()
    }

    fun destroy() {
        // Pending renders, timeouts, countdowns and the auto-close are dropped first, so none of
        // them runs after teardown.
        handler.removeCallbacksAndMessages(null)
        removeOverlayOnMain()
        removeExtraView()
    }

    private fun getWindowManager(): WindowManager = windowManagerLazy.value

    /**
     * The app-level overlay permission check.
     */
    private fun canDrawOverlays(): Boolean = Settings.canDrawOverlays(context)

    /**
     * Any exception from addView, such as a missing permission or a bad window token, leaves
     * attached false. The panel is shown and its enter animation played only after a successful
     * add.
     */
    private fun addRootToWindow() {
        val root = rootLayout ?: return
        try {
            val params = layoutParams
            if (params != null) {
                getWindowManager().addView(root, params)
                attached = true
                playEnterAnimation()
            }
        } catch (e: Exception) {
            attached = false
        }
    }

    private fun playEnterAnimation() {
        panelView?.visibility = View.VISIBLE
        val animation = AnimationUtils.loadAnimation(context, R.anim.c)
        panelView?.startAnimation(animation)
    }

    /**
     * Each show moves the 15 s auto-close back to a full 15 s from now.
     */
    private fun restartAutoClose() {
        autoCloseRunnable?.let { handler.removeCallbacks(it) }
        scheduleAutoClose()
    }

    private fun scheduleAutoClose() {
        autoCloseRunnable = Runnable { requestDismiss() }
        handler.postDelayed(autoCloseRunnable!!, 15000)
    }

    /**
     * Window removal is done on the main thread; calls from other threads are posted.
     */
    private fun removeOverlayOnMain() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            removeOverlay()
        } else {
            handler.post { removeOverlay() }
        }
    }

    /**
     * When attached, resetState runs whatever the remove call does, via finally. That happens even
     * if the root had no parent or both remove attempts failed.
     */
    private fun removeOverlay() {
        if (!attached) return
        val root = rootLayout
        if (root != null) {
            try {
                if (root.parent != null) {
                    getWindowManager().removeView(root)
                }
            } catch (e: IllegalArgumentException) {
                try {
                    // removeView threw IllegalArgumentException, so removeViewImmediate is tried;
                    // any failure there is ignored.
                    getWindowManager().removeViewImmediate(root)
                } catch (e2: Exception) {
                }
            } catch (e: Exception) {
            } finally {
                resetState()
                autoCloseRunnable?.let { handler.removeCallbacks(it) }
            }
        }
    }

    /**
     * overlayView is nulled only after a successful remove; on failure the stack trace is printed
     * and the reference kept.
     */
    private fun removeExtraView() {
        try {
            val extra = overlayView
            if (extra != null) {
                getWindowManager().removeView(extra)
                overlayView = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Drops every view reference, re-enables the buttons, clears state so the next show renders
     * into the fresh view, cancels a pending analysis timeout and calls onDialogClose once per
     * removal. timedOut and countdownEnabled keep their values across a removal.
     */
    private fun resetState() {
        // Detaches the key listener from the old root before the reference is dropped.
        rootLayout?.setOnKeyListener(null)
        cancelable = true
        rootLayout = null
        panelView = null
        messageText = null
        headerText = null
        subtitleText = null
        indicatorView = null
        logoView = null
        dotView1 = null
        dotView2 = null
        dotView3 = null
        resultContainer = null
        avatarImage = null
        categoryText = null
        dateText = null
        amountText = null
        errorContainer = null
        thumbnailView = null
        tipText = null
        confirmButton = null
        discardButton = null
        buttonBar = null
        successButton = null
        secondaryButton = null
        tertiaryButton = null
        hideRunnable?.let { handler.removeCallbacks(it) }
        hideRunnable = null
        timeoutRunnable?.let { handler.removeCallbacks(it) }
        timeoutRunnable = null
        state = ""
        attached = false
        canSave = true
        canCancel = true
        canDismiss = true
        // Called last, after every field is reset, so the callback sees a dialog that is ready to
        // show again.
        callback.onDialogClose()
    }
}
