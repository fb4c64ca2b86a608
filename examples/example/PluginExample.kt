/*
 * Runs both plug-ins under Robolectric the way the Flutter engine would, using one StandInEngine
 * for channel traffic in both directions. Handlers set on the engine for "push" and
 * "nv_elnoto_ads/events" print whatever the plug-ins send toward Dart. The plug-ins attach to the
 * engine binding first and to a live Activity second, and then their methods are called in a fixed
 * order with each reply printed. The ads "show" call runs only inside the reply to "load", because
 * it needs the instanceId that load returns.
 */
package example

import android.app.Activity
import android.content.Intent
import com.norreria.push.PushPlugin
import elnoto.plugin.ElnoToAdsPlugin
import io.flutter.embedding.engine.StandInEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLooper

/**
 * Does the Flutter engine's part for the two plug-ins, through the engine stand-in of stubs/: attaches
 * them to an engine binding and an activity, calls their channels and prints what comes back.
 * Run: mvn -q test -Dtest=example.PluginExample
 */
@RunWith(RobolectricTestRunner::class)
class PluginExample {
    private val engine = StandInEngine()

    /**
     * Prints the call and its reply as "channel.method(arguments) -> reply". It then advances the
     * main looper by 100 ms, so work the plug-in posts there runs before the next call.
     */
    private fun call(channel: String, method: String, arguments: Any? = null) {
        engine.invokeMethod(channel, method, arguments) { println("$channel.$method($arguments) -> $it") }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
    }

    @Test
    fun run() {
        // Build brand and manufacturer are both set to vivo before anything attaches, so
        // getManufacturer and any vendor check the plug-ins make see that device.
        ShadowBuild.setBrand("vivo")
        ShadowBuild.setManufacturer("vivo")
        engine.setEngineHandler("push") { println("push <- ${(it as MethodCall).method}(${it.arguments})"); null }
        engine.setEngineHandler("nv_elnoto_ads/events") { println("nv_elnoto_ads/events <- $it"); null }
        // The asset lookup returns the asset path unchanged.
        val binding = FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), engine) { asset, _ -> asset }
        val push = PushPlugin().apply { onAttachedToEngine(binding) }
        val ads = ElnoToAdsPlugin().apply { onAttachedToEngine(binding) }
        // setup() takes the Activity through create, start and resume, and its launch intent
        // carries the msgId extra "42".
        val activity = Robolectric.buildActivity(Activity::class.java, Intent().putExtra("msgId", "42")).setup().get()
        ActivityPluginBinding(activity).also { push.onAttachedToActivity(it); ads.onAttachedToActivity(it) }

        for (method in listOf("getPlatformVersion", "enableLog", "getManufacturer", "initPush", "getRegId")) {
            // Only enableLog gets an argument, the string "true". Every other method gets null.
            call("push", method, if (method == "enableLog") "true" else null)
        }
        call("nv_elnoto_ads/events", "listen")
        call("nv_elnoto_ads", "getSdkInfo")
        call("nv_elnoto_ads", "init", mapOf("appId" to "5001"))
        engine.invokeMethod("nv_elnoto_ads", "load", mapOf("adType" to "rewarded", "placementId" to "1001")) { reply ->
            println("nv_elnoto_ads.load -> $reply")
            // A reply that is not a Success, or whose result has no instanceId, gives null here,
            // and show is still called with that null.
            val id = ((reply as? io.flutter.plugin.common.MethodReply.Success)?.result as? Map<*, *>)?.get("instanceId")
            call("nv_elnoto_ads", "show", mapOf("instanceId" to id))
        }
        // Runs whatever is still queued on the main looper, including work posted from within the
        // load reply.
        ShadowLooper.idleMainLooper()
    }
}
