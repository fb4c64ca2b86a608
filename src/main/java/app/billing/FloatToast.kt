/*
 * Shows a short text in a small rounded overlay window at the top end of the screen and removes it
 * 5 seconds after the last show. The views and window params are built once. show and scheduleHide
 * post to the main looper, so adding, updating and removing the window and the visible flag are
 * all handled on the main thread. A failed addView is caught and printed, leaving visible false,
 * so the next show tries to add it again.
 */
package app.billing

import android.content.Context
import android.graphics.PixelFormat
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

/**
 * 悬浮Toast提示框
 * 在屏幕右上角显示临时文本提示，无交互
 */
class FloatToast(private val context: Context) {

    private val windowManager: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val handler = Handler(Looper.getMainLooper())
    /**
     * True only between a successful addView and the next hideOnMain; it chooses between addView
     * and updateViewLayout.
     */
    private var visible = false
    
    private val container: FrameLayout = createContainer()
    private val layoutParams: WindowManager.LayoutParams = createLayoutParams()
    private val textView: TextView = createTextView()
    
    /**
     * The timer runs on the main looper and hides at once, so a show queued meanwhile restarts it.
     */
    private val hideRunnable = Runnable { hideOnMain() }

    init {
        // Init blocks run after the property initializers above, so textView already exists here.
        container.addView(textView)
    }

    fun createContainer(): FrameLayout {
        return FrameLayout(context).apply {
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = dp(8).toFloat()
                // A translucent black background, so the white text stays readable over any
                // content.
                setColor(0xCC000000.toInt())
            }
            isClickable = false
            isFocusable = false
        }
    }

    fun createLayoutParams(): WindowManager.LayoutParams {
        // With Gravity.END, x is measured in from the right edge: 10dp from the side and 30dp from
        // the top.
        val margin = dp(30)
        val marginX = dp(10)
        return WindowManager.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
            PixelFormat.TRANSLUCENT
        ).apply {
            gravity = Gravity.TOP or Gravity.END
            x = marginX
            y = margin
            // Lets the window extend into a display cutout on the short edges instead of being
            // pushed below it.
            layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }

    fun createTextView(): TextView {
        return TextView(context).apply {
            textSize = 10f
            setTextColor(0xFFFFFFFF.toInt())
            setPadding(dp(4), dp(2), dp(4), dp(2))
            gravity = Gravity.CENTER
            isClickable = false
            isFocusable = false
        }
    }

    fun dp(value: Int): Int {
        val density = context.resources.displayMetrics.density
        // Rounds to the nearest pixel: 30dp at density 2.625 gives 78.75 + 0.5 = 79.25, so 79.
        return (value * density + 0.5f).toInt()
    }

    /**
     * 显示提示文本，5秒后自动隐藏
     */
    fun show(text: String) {
        // Posting even from the main thread queues this behind earlier posts, so shows and hides
        // run in call order.
        handler.post { showOnMain(text) }
    }

    private fun showOnMain(text: String) {
        try {
            // Drops any pending hide, so a repeated show restarts the full 5 seconds.
            handler.removeCallbacks(hideRunnable)
            textView.text = text
            
            if (visible) {
                windowManager.updateViewLayout(container, layoutParams)
            } else {
                windowManager.addView(container, layoutParams)
                visible = true
            }
            container.visibility = View.VISIBLE
            handler.postDelayed(hideRunnable, 5000L)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun scheduleHide() {
        handler.post { hideOnMain() }
    }

    private fun hideOnMain() {
        // Cancels the timer too, so an explicit hide is not followed by a stray later one.
        handler.removeCallbacks(hideRunnable)
        if (visible) {
            try {
                windowManager.removeView(container)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Cleared even if removeView threw, so the next show adds the window again.
            visible = false
        }
    }
}
