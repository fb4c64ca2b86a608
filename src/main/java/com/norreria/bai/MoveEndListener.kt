package com.norreria.bai

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

/**
 * 悬浮球移动动画结束后的收尾监听
 *
 * 动画结束时做两件事：
 * 1. 将 params.x 固定为目标值，并保存坐标（showing=false）
 * 2. 若视图为 ImageView，则重新设置图片并调度自动隐藏
 *
 * @param layoutParams 悬浮窗布局参数
 * @param targetX 目标 x 坐标
 * @param service 宿主服务
 * @param view 被移动的视图
 */
class MoveEndListener(
    private val layoutParams: WindowManager.LayoutParams,
    private val targetX: Int,
    private val service: ScreenshotService,
    private val view: View
) : AnimatorListenerAdapter() {

    /**
     * Runs once the move animation has finished, so the saved position is the final one rather
     * than an intermediate frame.
     */
    override fun onAnimationEnd(animation: Animator) {
        // Pin x to the exact target so rounding in the last animated frame cannot leave the ball a
        // pixel off.
        layoutParams.x = targetX
        // The false marks the ball as not showing; the dock side is read again at this point.
        ScreenshotService.saveFloatBallPositionStatic(service, layoutParams.x, layoutParams.y, false, ScreenshotService.getDockSide(service))
        // Only an ImageView gets its image refreshed and an auto-hide scheduled; other views are
        // only repositioned.
        if (view is ImageView) {
            ScreenshotService.applyFloatBallImageStatic(service, view, false, ScreenshotService.getDockSide(service), ScreenshotService.isScreenOn(service))
            ScreenshotService.scheduleAutoHideStatic(service, view, layoutParams)
        }
    }
}
