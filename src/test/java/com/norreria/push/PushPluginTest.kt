/*
 * Exercises PushPlugin over the "push" method channel of the test's Flutter engine. Calls go in
 * through engine.invokeMethod, and the plugin's own calls to Dart, such as onNotificationClick,
 * reach the handler set in setUp. PushManager keeps its state in static fields, so setUp resets
 * them by reflection. device() runs setUp again for each brand, so one test can try several
 * phones. initPush picks a push vendor from Build's brand and manufacturer, registers, and answers
 * the regId that getRegId then returns.
 */
package com.norreria.push

import android.app.Activity
import android.content.Intent
import app.billing.idle
import com.norreria.push.core.MiPushInterface
import com.xiaomi.mipush.sdk.MiPushClient
import io.flutter.embedding.engine.StandInEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodReply
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PushPluginTest {
    private val app = RuntimeEnvironment.getApplication()
    private val engine = StandInEngine()
    private val plugin = PushPlugin()
    private val clicks = mutableListOf<Any?>()

    @Before
    fun setUp() {
        // Clears PushManager's statics so a vendor, regId or pending notification from an earlier
        // test or device cannot carry over; isInitialized holds a boolean and is reset to false
        // separately.
        for (name in listOf("pushInterface", "pendingIntent", "regId", "lastOpenNotificationData")) {
            ReflectionHelpers.setStaticField(PushManager::class.java, name, null)
        }
        ReflectionHelpers.setStaticField(PushManager::class.java, "isInitialized", false)
        // Keeps the arguments of each onNotificationClick the plugin sends to Dart and answers
        // every call with success.
        engine.setEngineHandler("push") { message ->
            val call = message as MethodCall
            if (call.method == "onNotificationClick") clicks += call.arguments
            MethodReply.Success(null)
        }
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(app, engine) { asset, _ -> asset })
    }

    /** Calls a method on the "push" channel as the engine does; the reply once it comes, else null. */
    private fun call(method: String, arguments: Any? = null, waitMs: Long = 3000): MethodReply? {
        var reply: MethodReply? = null
        engine.invokeMethod("push", method, arguments) { reply = it }
        val deadline = System.currentTimeMillis() + waitMs
        while (reply == null && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(10)
        }
        return reply
    }

    private fun device(brand: String, manufacturer: String = brand) {
        // Runs setUp again before setting the brand, so PushManager and the plugin start fresh for
        // each device in a loop.
        setUp()
        ShadowBuild.setBrand(brand)
        ShadowBuild.setManufacturer(manufacturer)
    }

    @Test
    fun theChannelAnswersItsMethods() {
        // getPlatformVersion answers "Android " and more. enableLog with TRUE sets
        // PushManager.debug. Before any device is set, getManufacturer answers unknown and
        // getRegId null, and any other method is not implemented.
        assertTrue(((call("getPlatformVersion") as MethodReply.Success).result as String).startsWith("Android "))
        assertEquals(MethodReply.Success(null), call("enableLog", "TRUE"))
        assertTrue(PushManager.debug)
        assertEquals(MethodReply.Success("unknown"), call("getManufacturer"))
        assertEquals(MethodReply.Success(null), call("getRegId"))
        assertEquals(MethodReply.NotImplemented, call("other"))
    }

    @Test
    fun initPushPicksTheVendorByBrand() {
        // Each row holds brand, manufacturer and the expected vendor. One brand differs from its
        // manufacturer and one brand maps to a vendor with another name, so the vendor is not just
        // the brand in capitals.
        for ((brand, manufacturer, vendor) in listOf(
            Triple("vivo", "vivo", "VIVO"), Triple("OnePlus", "OnePlus", "OPPO"), Triple("realme", "realme", "OPPO"),
            Triple("HUAWEI", "HUAWEI", "HUAWEI"), Triple("honor", "huawei", "HONOR"), Triple("Redmi", "Xiaomi", "XIAOMI"),
        )) {
            device(brand, manufacturer)
            val reply = call("initPush") as MethodReply.Success
            @Suppress("UNCHECKED_CAST")
            val answer = reply.result as Map<String, String>
            // The brand is the assertion message, so a failure names its row.
            assertEquals(brand, vendor, answer["manufacturer"])
            assertTrue(answer["regId"]!!.isNotBlank())
            assertEquals(MethodReply.Success(answer["regId"]), call("getRegId"))
            // For the XIAOMI vendor the regId must also be among MiPushClient's aliases.
            if (vendor == "XIAOMI") assertTrue(MiPushClient.getAllAlias(app).contains(answer["regId"]))
        }
    }

    @Test
    fun aFailedXiaomiRegistrationAnswersWithTheSdksReason() {
        device("samsung")
        // Forces MiPushInterface on a brand that picks no vendor. Its registration fails, so
        // initPush must answer PUSH_INIT_FAILED with the SDK's message and leave regId null.
        ReflectionHelpers.setStaticField(PushManager::class.java, "pushInterface", MiPushInterface())
        val error = call("initPush") as MethodReply.Error
        assertEquals("PUSH_INIT_FAILED", error.code)
        assertTrue(error.message!!, error.message!!.contains("unavailable on this device"))
        assertNull(PushManager.regId)
    }

    @Test
    fun initPushFailsOnOtherPhonesAndWithoutTheVendorKeys() {
        device("samsung")
        assertEquals("PUSH_INIT_FAILED", (call("initPush") as MethodReply.Error).code)
        assertEquals(MethodReply.Success("OTHER"), call("getManufacturer"))
        device("oppo")
        // Removing OPPO_APP_KEY from the app's metadata must make initPush fail even on a
        // supported brand.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData.remove("OPPO_APP_KEY")
        assertEquals("PUSH_INIT_FAILED", (call("initPush") as MethodReply.Error).code)
    }

    @Test
    fun aNotificationIntentReachesDartBeforeAndAfterInit() {
        device("vivo")
        val launch = Intent().putExtra("msgId", "1")
        // The launch intent carries msgId 1. Attaching the activity must not send it to Dart, and
        // initPush must then deliver it as a map.
        val activity = Robolectric.buildActivity(Activity::class.java, launch).create().get()
        val binding = ActivityPluginBinding(activity)
        plugin.onAttachedToActivity(binding)
        assertTrue(clicks.isEmpty())
        call("initPush")
        assertEquals(listOf(mapOf("msgId" to "1")), clicks)
        // Once init has run, onNewIntent returns true and passes the new intent's extras to Dart
        // at once.
        assertTrue(binding.onNewIntent(Intent().putExtra("msgId", "2")))
        assertEquals(mapOf("msgId" to "2"), clicks.last())
    }

    @Test
    fun bindAliasUnsetsStaleAliasesAndSetsTheNewOne() {
        // Binding "new" must unset "old" but keep the empty alias, leaving exactly the empty alias
        // and "new".
        MiPushClient.setAlias(app, "old", null)
        MiPushClient.setAlias(app, "", null)
        MiPushInterface.bindAlias(app, "new")
        assertEquals(setOf("", "new"), MiPushClient.getAllAlias(app).toSet())
    }
}
