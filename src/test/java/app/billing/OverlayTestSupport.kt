/*
 * Helpers shared by the overlay tests. windowViews lists the views attached through the
 * Robolectric window manager shadow. idle runs the main looper's fake clock forward so delayed
 * tasks due within that span run in order.
 */
package app.billing

import android.content.Context
import android.view.View
import java.util.concurrent.TimeUnit
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The views in the window manager, as the system holds them. */
fun windowViews(): List<View> =
    Shadow.extract<ShadowWindowManagerImpl>(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE)).views

/**
 * With the default of 0 the clock does not move; only tasks already due run.
 */
fun idle(millis: Long = 0) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)
