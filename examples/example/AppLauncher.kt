package example

import android.content.Context
import android.content.Intent
import android.view.WindowManager
import app.billing.ConfigStore
import app.billing.EventStore
import app.billing.ObveNorStatus
import billserver.BillServer
import com.norreria.bai.BillInfoCallback
import com.norreria.bai.ScreenshotService
import com.norreria.bai.api.ApiService
import config.ApiUrls
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * Starts the app under Robolectric, its host here, with the bill server stand-in of stubs/ running,
 * and does the Android system's part and no more: the application comes from the manifest,
 * BOOT_COMPLETED goes to ObveNorBootReceiver, and the service it asks for is started.
 * Run: mvn -q test -Dtest=example.AppLauncher
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun launch() {
        val server = BillServer().start()
        System.setProperty(ApiUrls.BASE_URL_PROPERTY, server.baseUrl)
        println("bill server stand-in at ${server.baseUrl}")
        val app = RuntimeEnvironment.getApplication()
        println("application ${app.javaClass.name} created from the manifest")

        // What the user set on the Flutter side, and the overlay permission the user granted.
        ConfigStore.updateConfig(app, mapOf("flutter.isFloatBill" to true, "flutter.isScreenshotBill" to true, "flutter.userInfo" to """{"token":"demo"}"""))
        ShadowSettings.setCanDrawOverlays(true)

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        ShadowLooper.idleMainLooper()
        println("BOOT_COMPLETED delivered; runtime state: ${ConfigStore.getString(app, ObveNorStatus.STATE_KEY, null)}")

        val request = shadowOf(app).nextStartedService
        val service = Robolectric.buildService(ScreenshotService::class.java, request).create().startCommand(0, 1).get()
        println("ScreenshotService started with service_flag=${request.getStringExtra("service_flag")}")
        val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE)).views
        windows.forEach { val p = it.layoutParams as WindowManager.LayoutParams; println("window: ${it.javaClass.simpleName} at x=${p.x}, y=${p.y}") }

        val text = "午餐外卖 25.5"
        ApiService.getInstance().fetchBillInfo(text, 300, callback = BillInfoCallback(service, 300, text))
        val deadline = System.currentTimeMillis() + 10000
        while (EventStore.loadEvents(app).isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        println("bill server answered \"$text\": event ${EventStore.loadEvents(app).lastOrNull()}")
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        server.stop()
    }
}
