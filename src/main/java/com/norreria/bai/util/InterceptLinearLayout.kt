/*
 * A LinearLayout that takes focus, swallows the back key on its down press, and reports taps on
 * itself through onRootClick. Taps are reported only while childVisible is false.
 */
package com.norreria.bai.util

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

class InterceptLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {
    init {
        // Being focusable lets the layout hold focus, which puts it in the key-event path so
        // dispatchKeyEvent sees the back key.
        isFocusable = true
        isFocusableInTouchMode = true

        setOnClickListener(this)

        isClickable = true

    }
    var onRootClick: (() -> Unit)? = null

    var childVisible: Boolean = false
    /**
     * 拦截按键事件分发
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // 拦截物理返回键
        if (event?.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {

            // Returning true marks only the down press as handled; the matching up event still
            // goes to super.
            return true
        }

        return super.dispatchKeyEvent(event)
    }

    /**
     * 点击根布局时回调 onRootClick
     */
    override fun onClick(v: View?) {
        if (v == this&&!childVisible) {
            onRootClick?.invoke()
        }
    }

    /**
     * View 的触摸事件消费逻辑
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            // Returning true on a release skips super, so a touch never reaches performClick;
            // onClick then fires only for key or accessibility clicks. While childVisible is true,
            // super handles the release and onClick ignores it.
            if (event.action == MotionEvent.ACTION_UP) {
                // 抬起时直接回调并消费事件
                if (!childVisible) {

                    onRootClick?.invoke()
                    return true
                }
            }
        }
        // 其余事件交给默认处理
        return super.onTouchEvent(event)
    }
}
