/*
 * Runs the foreground side of quick bill: a floating ball overlay and a one-shot screen capture. A
 * start intent with service_flag "screenshot" shows the analysis overlay of the current style,
 * takes the wake lock, builds a MediaProjection from the forwarded consent, mirrors the screen
 * into an ImageReader, compresses one frame to JPEG and sends it to ApiService with a
 * BillInfoCallback; any other start only refreshes the ball. Ball and overlays take turns: onShown
 * removes the ball, and onDialogClose and finishRecognitionStatic call refreshFloatBall, which
 * keeps it away while overlayOpen is set. Ball position and dock side persist in ConfigStore.
 */
package com.norreria.bai

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.ImageView
import app.accessibility.ErrorType
import app.billing.BillPrefs
import app.billing.ConfigStore
import app.billing.FloatWindow
import app.billing.OverlayBillDialog
import app.billing.OverlayCallback
import app.billing.WakeLockHelper
import app.obvenor.ObveNorIntentFactory
import com.google.gson.Gson
import com.norreria.bai.api.ApiService
import com.norreria.bai.model.BillInfoModel
import java.io.ByteArrayOutputStream
import kotlin.math.abs

/**
 * The foreground service of quick bill: it shows the floating ball, captures the screen for a
 * capture request, has the bill server recognise the bill and shows the result in the overlay of
 * the current style. It is the OverlayCallback of both overlays.
 */
class ScreenshotService : Service(), OverlayCallback {

    /**
     * Main-thread handler shared by the capture callbacks, the capture timeout and the ball's
     * auto-hide; it is null before onCreate.
     */
    var handler: Handler? = null

    /** Style v1. */
    var floatWindow: FloatWindow? = null

    /** Style v2 (BillPrefs.isV2Style()). */
    var billDialog: OverlayBillDialog? = null

    /**
     * Acquired in startRecognition and released by endRecognition.
     */
    private var wakeLock: WakeLockHelper? = null
    /**
     * The projection of the recognition in progress; endRecognition stops and clears it.
     */
    private var projection: MediaProjection? = null
    /**
     * Set by setPendingBill and read by openPendingBill.
     */
    private var pendingBill: BillInfoModel? = null
    /**
     * True between onShown and onDialogClose; while it is true, refreshFloatBall removes the ball
     * instead of showing it.
     */
    private var overlayOpen = false
    /**
     * The ball view while it is attached to the window manager; null means it is not added.
     */
    private var ball: ImageView? = null
    /**
     * The queued tuck runnable, kept so that a touch or a removal can cancel it.
     */
    private var autoHide: Runnable? = null

    private val windowManager by lazy { getSystemService(WINDOW_SERVICE) as WindowManager }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        handler = Handler(Looper.getMainLooper())
        floatWindow = FloatWindow(this, false, this)
        billDialog = OverlayBillDialog(this, false, this)
        wakeLock = WakeLockHelper(this).apply { setTimeout(RECOGNITION_TIMEOUT_MS) }
        // startForeground runs at creation, so the service is foreground before any start command
        // is handled.
        startForeground(NOTIFICATION_ID, buildNotification())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.getStringExtra("service_flag") == "screenshot") {
            startRecognition(intent)
        } else {
            refreshFloatBall()
        }
        // With START_STICKY a recreated service can get a null intent, which takes the else branch
        // and only refreshes the ball.
        return START_STICKY
    }

    override fun onDestroy() {
        removeFloatBall()
        floatWindow?.destroy()
        billDialog?.destroy()
        // Releases the wake lock and stops any projection left over from a capture in progress.
        endRecognition()
        // Drops every callback still queued on the main looper, including the capture timeout and
        // the auto-hide tuck.
        handler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun buildNotification(): Notification {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The channel has to exist before a notification is posted to it.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW)
        )
        // Tapping the notification opens ScreenshotActivity with the action type
        // notification_click_screenshot.
        val tap = Intent(this, ScreenshotActivity::class.java)
            .putExtra("quick_bill_action_type", "notification_click_screenshot")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request code
        // 0; FLAG_IMMUTABLE keeps receivers from changing the intent.
        val pending = PendingIntent.getActivity(
            this, 0, tap, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        return Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.notification_text))
            .setContentIntent(pending)
            .setOngoing(true)
            .build()
    }

    // ---- screenshot bill ----

    private fun startRecognition(intent: Intent) {
        // The scene code defaults to 100; captureFailed records the float-ball flag only when it
        // is 300.
        val sceneCode = intent.getIntExtra("screenshot_scene_code", 100)
        if (BillPrefs.isV2Style()) billDialog?.showAnalysisPanel() else floatWindow?.showAnalysis()
        wakeLock?.acquire()
        // The consent result is read only when the screenshot extra is true; otherwise data stays
        // null and the capture fails at once.
        val data: Intent? = if (intent.getBooleanExtra("screenshot", false)) {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra(Intent.EXTRA_INTENT)
        } else {
            null
        }
        val manager = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // Any exception from getMediaProjection becomes null and, like missing data, goes to
        // captureFailed.
        val granted = data?.let { runCatching { manager.getMediaProjection(intent.getIntExtra("result_code", 0), it) }.getOrNull() }
        if (granted == null) {
            captureFailed(sceneCode)
            return
        }
        projection = granted
        // captureScreen calls one of its two lambdas, at most once.
        captureScreen(granted, { jpeg ->
            // This code has no text recognition: the bill server reads the image.
            ApiService.getInstance().fetchBillInfo("", sceneCode, bs = jpeg, callback = BillInfoCallback(this, sceneCode, ""))
        }, { captureFailed(sceneCode) })
    }

    /**
     * Mirrors the screen into an ImageReader at display size and density and compresses the first
     * readable frame to JPEG. The nested finish frees the listener, the display and the reader,
     * then hands either the bytes or a failure to the caller.
     */
    private fun captureScreen(projection: MediaProjection, onJpeg: (ByteArray) -> Unit, onFailed: () -> Unit) {
        val metrics = resources.displayMetrics
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        // RGBA_8888 with room for two buffered images; acquireLatestImage below skips to the
        // newest one.
        val reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2)
        var display: VirtualDisplay? = null
        // done lets only the first of image, error or timeout take effect; later calls to finish
        // return at once.
        var done = false
        fun finish(jpeg: ByteArray?) {
            if (done) return
            done = true
            reader.setOnImageAvailableListener(null, null)
            display?.release()
            reader.close()
            if (jpeg == null) onFailed() else onJpeg(jpeg)
        }
        try {
            // Recent Android releases need a registered callback before createVirtualDisplay and
            // throw without one, so an empty one is registered.
            projection.registerCallback(object : MediaProjection.Callback() {}, handler)
            display = projection.createVirtualDisplay(
                "quick_bill_capture", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.surface, null, handler
            )
        } catch (e: Exception) {
            // A failure while setting up the display reports a failed capture, and no listener or
            // timeout is installed.
            finish(null)
            return
        }
        reader.setOnImageAvailableListener({ source ->
            val image = source.acquireLatestImage() ?: return@setOnImageAvailableListener
            val jpeg = runCatching {
                val plane = image.planes[0]
                // Rows can be padded. rowStride divided by pixelStride gives the padded width in
                // pixels: a 1080-pixel row with rowStride 4352 and pixelStride 4 gives 1088. The
                // buffer is copied into a 1088-wide bitmap and then cropped to width by height.
                val rowPixels = plane.rowStride / plane.pixelStride
                val bitmap = Bitmap.createBitmap(rowPixels, height, Bitmap.Config.ARGB_8888)
                bitmap.copyPixelsFromBuffer(plane.buffer)
                val out = ByteArrayOutputStream()
                Bitmap.createBitmap(bitmap, 0, 0, width, height).compress(Bitmap.CompressFormat.JPEG, 80, out)
                out.toByteArray()
            }.getOrNull()
            // The image is closed whether or not conversion worked; a conversion error reaches
            // finish as null.
            image.close()
            finish(jpeg)
        }, handler)
        // If no frame arrives within CAPTURE_TIMEOUT_MS (3000 ms), the capture fails; after a
        // success this runnable still runs but returns because done is set.
        handler?.postDelayed({ finish(null) }, CAPTURE_TIMEOUT_MS)
    }

    private fun captureFailed(sceneCode: Int) {
        // Removes the ball, shows the error overlay of the current style, records a failed event
        // (screenshot true, float ball when sceneCode is 300, income true), then releases the
        // projection and wake lock and refreshes the ball.
        onDialogLaunch(this)
        if (BillPrefs.isV2Style()) {
            billDialog?.showError(ErrorType.ERROR_CAPTURE_FAILED)
        } else {
            floatWindow?.showError(ErrorType.ERROR_CAPTURE_FAILED)
        }
        (applicationContext as MyApp).recordEvent(false, true, sceneCode == 300, "", "", true, "截图失败", "")
        finishRecognitionStatic(this)
    }

    private fun endRecognition() {
        wakeLock?.release()
        projection?.stop()
        // Clearing the field means a second call does not stop the same projection again.
        projection = null
    }

    /** Opens the app's launch activity with the bill that the overlay showed. */
    private fun openPendingBill() {
        // When the package has no launch intent, nothing opens.
        val launch = packageManager.getLaunchIntentForPackage(packageName) ?: return
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Without a pending bill the app opens with no bill extra; otherwise the bill goes as Gson
        // JSON under EXTRA_PENDING_BILL.
        pendingBill?.let { launch.putExtra(EXTRA_PENDING_BILL, Gson().toJson(it)) }
        startActivity(launch)
    }

    // ---- OverlayCallback ----

    override fun onFirstAction() {}

    override fun onSecondAction() {}

    override fun onThirdAction() = openPendingBill()

    override fun onConfirm() {}

    /**
     * Both the third action and dismissal open the app with the pending bill.
     */
    override fun onDismissed() = openPendingBill()

    override fun onTertiary() {}

    override fun onShown() {
        overlayOpen = true
        removeFloatBall()
    }

    override fun onDialogClose() {
        overlayOpen = false
        // The ball comes back only if float bill is still on and overlays are still allowed.
        refreshFloatBall()
    }

    // ---- floating ball ----

    /** Shows the ball while float bill is on and overlays are allowed, else removes it. */
    fun refreshFloatBall() {
        // A BillPrefs read that throws counts as off; the overlay permission is also required.
        val wanted = runCatching { BillPrefs.isFloatBill() }.getOrDefault(false) && Settings.canDrawOverlays(this)
        if (!wanted || overlayOpen) {
            removeFloatBall()
            return
        }
        // When the ball is already shown, the view and its position are left as they are.
        if (ball != null) return
        // 48 dp, for example 144 px at density 3.
        val size = (BALL_SIZE_DP * resources.displayMetrics.density).toInt()
        val side = getDockSide(this)
        val params = WindowManager.LayoutParams(
            size, size, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSLUCENT
        ).apply {
            gravity = Gravity.TOP or Gravity.START
            // A saved x wins; otherwise the ball sits flush with its dock edge.
            x = ConfigStore.getLong(this@ScreenshotService, KEY_X, edgeX(side, size).toLong()).toInt()
            // The default y is a third of the screen height, for example 800 on a 2400-pixel
            // screen.
            y = ConfigStore.getLong(this@ScreenshotService, KEY_Y, resources.displayMetrics.heightPixels / 3L).toInt()
        }
        val view = ImageView(this).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
        // The ball starts with the tucked image of its side; the full image appears on touch.
        applyFloatBallImageStatic(this, view, false, side, isScreenOn(this))
        view.setOnTouchListener(BallTouch(view, params))
        // If addView throws, ball stays null and a later refresh tries again.
        try {
            windowManager.addView(view, params)
        } catch (e: Exception) {
            return
        }
        ball = view
        // The ball tucks itself after AUTO_HIDE_MS unless it is touched.
        scheduleAutoHideStatic(this, view, params)
    }

    private fun removeFloatBall() {
        // Cancelling the tuck keeps it from outliving the view.
        autoHide?.let { handler?.removeCallbacks(it) }
        val view = ball ?: return
        ball = null
        // Errors from removing a detached view are ignored.
        runCatching { windowManager.removeView(view) }
    }

    /**
     * Left gives 0; right gives screen width minus width, for example 1080 − 144 = 936.
     */
    private fun edgeX(side: String, width: Int): Int =
        if (side == DOCK_LEFT) 0 else resources.displayMetrics.widthPixels - width

    private fun updateBall(view: View, params: WindowManager.LayoutParams) {
        // Only attached views are updated, so a tuck or animation frame that fires after removal
        // does nothing.
        if (view.parent != null) runCatching { windowManager.updateViewLayout(view, params) }
    }

    /** Drag moves the ball and a release docks it at the nearer edge; a touch without a drag asks for a capture. */
    private inner class BallTouch(
        private val view: ImageView,
        private val params: WindowManager.LayoutParams,
    ) : View.OnTouchListener {
        /**
         * Movement up to this many pixels still counts as a tap.
         */
        private val slop = ViewConfiguration.get(this@ScreenshotService).scaledTouchSlop
        private var downX = 0f
        private var downY = 0f
        private var startX = 0
        private var startY = 0
        private var dragging = false

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    autoHide?.let { handler?.removeCallbacks(it) }
                    downX = event.rawX
                    downY = event.rawY
                    dragging = false
                    val side = getDockSide(this@ScreenshotService)
                    // A tucked ball comes back to its edge before it moves.
                    params.x = params.x.coerceIn(0, resources.displayMetrics.widthPixels - params.width)
                    // Drag offsets start from the clamped position: on a 1080-pixel screen with a
                    // 144-pixel ball, a right-tucked x of 1008 first goes back to 936.
                    startX = params.x
                    startY = params.y
                    // The full ball shows while it is touched.
                    applyFloatBallImageStatic(this@ScreenshotService, view, true, side, isScreenOn(this@ScreenshotService))
                    updateBall(view, params)
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - downX
                    val dy = event.rawY - downY
                    // Once past the slop, dragging stays on until the gesture ends.
                    if (!dragging && (abs(dx) > slop || abs(dy) > slop)) dragging = true
                    if (dragging) {
                        // Raw screen offsets are added to the start position, so the ball follows
                        // the finger; nothing clamps it while dragging.
                        params.x = startX + dx.toInt()
                        params.y = startY + dy.toInt()
                        updateBall(view, params)
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // A drag ends by docking, an up without a drag is a tap, and a cancel without
                    // a drag does nothing.
                    if (dragging) dock() else if (event.actionMasked == MotionEvent.ACTION_UP) tap()
                }
            }
            return true
        }

        private fun tap() {
            // Asks ObveNorIntentFactory for the capture activity intent with the float-ball
            // request and starts it.
            startActivity(ObveNorIntentFactory.createCaptureActivityIntent(this@ScreenshotService, ObveNorIntentFactory.getFloatBallRequest()))
            // Rescheduled because the touch-down cancelled the previous tuck.
            scheduleAutoHideStatic(this@ScreenshotService, view, params)
        }

        private fun dock() {
            val screenWidth = resources.displayMetrics.widthPixels
            // The side follows the ball's centre. With width 144 on a 1080 screen, x 400 has
            // centre 472 < 540, so left; x 500 gives 572, so right.
            val side = if (params.x + params.width / 2 < screenWidth / 2) DOCK_LEFT else DOCK_RIGHT
            // The side is saved before the animation, so a tuck or refresh during it already uses
            // the new side.
            ConfigStore.updateConfig(this@ScreenshotService, mapOf(KEY_DOCK to side))
            val targetX = edgeX(side, params.width)
            // Moves x from the release point to the edge over 250 ms, updating the window on each
            // frame; MoveEndListener gets the target x.
            ValueAnimator.ofInt(params.x, targetX).apply {
                duration = DOCK_ANIMATION_MS
                addUpdateListener {
                    params.x = it.animatedValue as Int
                    updateBall(view, params)
                }
                addListener(MoveEndListener(params, targetX, this@ScreenshotService, view))
                start()
            }
        }
    }

    /**
     * The helpers take the service as a parameter and reach its private members from the
     * companion.
     */
    companion object {
        const val NOTIFICATION_ID = 1
        const val CHANNEL_ID = "quick_bill_service"
        const val EXTRA_PENDING_BILL = "quick_bill_pending_bill"
        const val DOCK_LEFT = "left"
        const val DOCK_RIGHT = "right"
        const val KEY_X = "float_ball.x"
        const val KEY_Y = "float_ball.y"
        const val KEY_DOCK = "float_ball.dock_side"
        const val KEY_SHOWING = "float_ball.showing"
        const val AUTO_HIDE_MS = 3000L
        private const val BALL_SIZE_DP = 48
        private const val DOCK_ANIMATION_MS = 250L
        private const val CAPTURE_TIMEOUT_MS = 3000L
        private const val RECOGNITION_TIMEOUT_MS = 60000L

        /** The result overlay is about to show: the ball steps aside. */
        fun onDialogLaunch(service: ScreenshotService) {
            service.removeFloatBall()
        }

        /** The recognition is over: wake lock and projection released, the ball back unless an overlay is open. */
        fun finishRecognitionStatic(service: ScreenshotService) {
            service.endRecognition()
            service.refreshFloatBall()
        }

        /** The bill that the result overlay shows. */
        fun setPendingBill(service: ScreenshotService, bill: BillInfoModel) {
            service.pendingBill = bill
        }

        /**
         * Writes x, y, showing and dock side in one ConfigStore update; refreshFloatBall reads x,
         * y and the side back on the next show.
         */
        fun saveFloatBallPositionStatic(service: ScreenshotService, x: Int, y: Int, showing: Boolean, dockSide: String) {
            ConfigStore.updateConfig(service, mapOf(KEY_X to x, KEY_Y to y, KEY_SHOWING to showing, KEY_DOCK to dockSide))
        }

        fun getDockSide(service: ScreenshotService): String =
            ConfigStore.getString(service, KEY_DOCK, DOCK_RIGHT) ?: DOCK_RIGHT

        /** The whole ball while shown on a lit screen, else the half that stays on screen when tucked at its edge. */
        fun applyFloatBallImageStatic(service: ScreenshotService, imageView: ImageView, showing: Boolean, dockSide: String, isScreenOn: Boolean) {
            imageView.setImageResource(
                when {
                    // On a dark screen even a showing ball uses the tucked image of its side.
                    showing && isScreenOn -> R.drawable.ball_shown
                    dockSide == DOCK_LEFT -> R.drawable.ball_tucked_left
                    else -> R.drawable.ball_tucked_right
                }
            )
        }

        fun isScreenOn(service: ScreenshotService): Boolean =
            (service.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive

        /** After a few seconds untouched the ball moves half over its edge. */
        fun scheduleAutoHideStatic(service: ScreenshotService, view: View, layoutParams: WindowManager.LayoutParams) {
            // Only one tuck is queued: a new schedule cancels the one before it.
            service.autoHide?.let { service.handler?.removeCallbacks(it) }
            val tuck = Runnable {
                val side = getDockSide(service)
                val width = layoutParams.width
                // Half the ball goes past its edge: left gives −width/2 and right gives edgeX +
                // width/2, for example −72 or 936 + 72 = 1008 for a 144-pixel ball on a 1080
                // screen.
                layoutParams.x = service.edgeX(side, width) + if (side == DOCK_LEFT) -width / 2 else width / 2
                if (view is ImageView) applyFloatBallImageStatic(service, view, false, side, isScreenOn(service))
                service.updateBall(view, layoutParams)
            }
            // Kept on the service so that touches and removeFloatBall can cancel it.
            service.autoHide = tuck
            service.handler?.postDelayed(tuck, AUTO_HIDE_MS)
        }
    }
}
