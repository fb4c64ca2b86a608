/*
 * Drives ElnoToAdsPlugin through its nv_elnoto_ads method channel and collects what it sends on
 * the nv_elnoto_ads/events channel, which a listen call in setUp opens. Calls follow the order
 * init, load, show: load answers an instanceId, each stage sends an event, and show needs an
 * attached activity. Two tests read the plugin's private ad maps by reflection, to fire an SDK
 * listener callback and to place a splash view by hand.
 */
package elnoto.plugin

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import app.billing.idle
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import io.flutter.embedding.engine.StandInEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodReply
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ElnoToAdsPluginTest {
    private val engine = StandInEngine()
    private val plugin = ElnoToAdsPlugin()
    private val events = mutableListOf<Map<*, *>>()

    @Before
    fun setUp() {
        // Each event arrives as a success whose result is a map holding an event name; the handler
        // keeps the map and answers nothing.
        engine.setEngineHandler("nv_elnoto_ads/events") { event ->
            events += (event as MethodReply.Success).result as Map<*, *>
            null
        }
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), engine) { asset, _ -> asset })
        // Opens the event stream; events are collected only after this call.
        engine.invokeMethod("nv_elnoto_ads/events", "listen", null) {}
    }

    /**
     * Expects the reply once the looper has idled; reply!! fails the test if none has come.
     */
    private fun call(method: String, arguments: Map<String, Any?>? = null): MethodReply {
        var reply: MethodReply? = null
        engine.invokeMethod("nv_elnoto_ads", method, arguments) { reply = it }
        idle()
        return reply!!
    }

    private fun result(method: String, arguments: Map<String, Any?>? = null): Any? = (call(method, arguments) as MethodReply.Success).result

    private fun errorCode(method: String, arguments: Map<String, Any?>?) = (call(method, arguments) as MethodReply.Error).code

    /**
     * Returns the event names since the previous call and clears them, so each assertion sees only
     * the steps after the one before.
     */
    private fun names(): List<Any?> = events.map { it["event"] }.also { events.clear() }

    private fun load(adType: String, placementId: String = "1001") =
        (result("load", mapOf("adType" to adType, "placementId" to placementId)) as Map<*, *>)["instanceId"] as String

    @Test
    fun infoPrivacyLogAndInit() {
        val info = result("getSdkInfo") as Map<*, *>
        // getSdkInfo answers before init. setPrivacyConfig sends privacy_updated, while
        // setLogEnabled sends no event.
        assertEquals("stand-in", info["sdkVersion"])
        assertEquals(true, info["supportMediationSplashRequestInfo"])
        assertEquals(MethodReply.Success(null), call("setPrivacyConfig", mapOf("canUseOaid" to true)))
        assertEquals(MethodReply.Success(null), call("setLogEnabled", mapOf("enable" to true)))
        assertEquals(listOf("privacy_updated"), names())
        // A blank appId is refused as invalid_args, and a load before a successful init as
        // not_initialized.
        assertEquals("invalid_args", errorCode("init", mapOf("appId" to " ")))
        assertEquals("not_initialized", errorCode("load", mapOf("adType" to "rewarded", "placementId" to "1")))
        assertEquals(MethodReply.Success(null), call("init", mapOf("appId" to "5001")))
        assertEquals(listOf("initialized"), names())
        assertEquals(true, (result("getSdkInfo") as Map<*, *>)["initialized"])
    }

    @Test
    fun eachAdTypeLoadsShowsAndCloses() {
        call("init", mapOf("appId" to "5001"))
        val rewarded = load("rewarded")
        val interstitial = load("interstitial")
        val splash = load("splash")
        // Rewarded and interstitial loads end with cached, while the splash load ends with
        // render_success.
        assertEquals(
            listOf("initialized", "load_start", "load_success", "cached", "load_start", "load_success", "cached", "load_start", "load_success", "render_success"),
            names(),
        )
        for (id in listOf(rewarded, interstitial, splash)) assertEquals(true, result("isReady", mapOf("instanceId" to id)))
        // With no activity attached, show fails with no_activity even for a ready ad.
        assertEquals("no_activity", errorCode("show", mapOf("instanceId" to rewarded)))

        plugin.onAttachedToActivity(ActivityPluginBinding(Robolectric.buildActivity(Activity::class.java).setup().get()))
        assertEquals("ad_not_found", errorCode("show", mapOf("instanceId" to "nope")))
        result("show", mapOf("instanceId" to rewarded))
        // Each show runs to closed within one call; only the rewarded ad sends rewarded, and the
        // splash sends no video events.
        assertEquals(listOf("show_start", "show_success", "impression", "video_start", "video_end", "rewarded", "closed"), names())
        result("show", mapOf("instanceId" to interstitial))
        assertEquals(listOf("show_start", "show_success", "impression", "video_start", "video_end", "closed"), names())
        result("show", mapOf("instanceId" to splash))
        assertEquals(listOf("show_start", "show_success", "impression", "closed"), names())
        // A shown interstitial is no longer ready, and destroy makes the rewarded ad not ready as
        // well.
        assertEquals(false, result("isReady", mapOf("instanceId" to interstitial)))

        assertEquals(MethodReply.Success(null), call("destroy", mapOf("instanceId" to rewarded)))
        assertEquals(false, result("isReady", mapOf("instanceId" to rewarded)))
    }

    @Test
    fun anUnknownSlotFailsToLoad() {
        call("init", mapOf("appId" to "5001"))
        names()
        // An unknown slot still gets an instanceId, but its load fails and it never becomes ready.
        // An empty placementId is refused before any load starts, and placement x fails to load
        // for rewarded too.
        val id = load("splash", "unknown-slot")
        assertEquals(listOf("load_start", "load_failed"), names())
        assertEquals(false, result("isReady", mapOf("instanceId" to id)))
        assertEquals("invalid_args", errorCode("load", mapOf("adType" to "rewarded", "placementId" to "")))
        load("rewarded", "x")
        assertEquals(listOf("load_start", "load_failed"), names())
    }

    /**
     * Reads by reflection the adObject of the entry with this id in the plugin's private map field
     * named by ads.
     */
    private fun adObject(ads: String, instanceId: String): Any =
        ReflectionHelpers.getField(ReflectionHelpers.getField<Map<*, *>>(plugin, ads)[instanceId], "adObject")

    @Test
    fun aRefusedRewardIsNotGrantedAndAFailedSplashShowLeavesNoShell() {
        call("init", mapOf("appId" to "5001"))
        val rewarded = load("rewarded")
        val splash = load("splash")
        events.clear()
        val listener = ReflectionHelpers.getField<TTRewardVideoAd.RewardAdInteractionListener>(adObject("rewardedAds", rewarded), "listener")
        // A refused reward sends no event of its own: the only event is closed, and its
        // extra.rewarded is false.
        listener.onRewardArrived(false, 0, Bundle())
        listener.onAdClose()
        idle()
        assertEquals(listOf(false), events.map { (it["extra"] as Map<*, *>)["rewarded"] })
        assertEquals(listOf("closed"), names())

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        plugin.onAttachedToActivity(ActivityPluginBinding(activity))
        // The splash view is given a parent before show. Show must then fail with show_failed and
        // leave nothing added to the activity's content view.
        FrameLayout(activity).addView((adObject("splashAds", splash) as CSJSplashAd).splashView)
        assertEquals("show_failed", errorCode("show", mapOf("instanceId" to splash)))
        assertEquals(0, activity.findViewById<ViewGroup>(android.R.id.content).childCount)
    }
}
