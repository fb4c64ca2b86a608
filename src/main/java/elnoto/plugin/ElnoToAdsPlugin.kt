/*
 * Exposes an ad SDK to Flutter over a method channel for commands and an event channel for
 * progress, reaching nearly every SDK class through reflection and dynamic proxies. An init call
 * caches configuration and privacy flags and queues its reply. startSdk then builds the SDK config
 * and runs init and, when needed, start; notifyInitialized or notifyInitFailed answers every
 * queued reply. A load call creates a record under a generated instance id in the map for its ad
 * type, builds an ad slot and hands the SDK a proxy listener; those listeners store the delivered
 * ad object, bind interaction listeners and update readiness. Later show, isReady and destroy
 * calls find the record by that id, and every outcome goes out as an event map posted to the main
 * looper.
 */
package elnoto.plugin

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.bytedance.sdk.openadsdk.LocationProvider
import com.bytedance.sdk.openadsdk.TTCustomController
import com.bytedance.sdk.openadsdk.mediation.ad.MediationSplashRequestInfo
import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * One instance serves one Flutter engine. Ad records, privacy values and init flags live in the
 * fields below and survive activity changes. onDetachedFromEngine clears the ad maps and the
 * pending init replies.
 */
class ElnoToAdsPlugin :
  FlutterPlugin,
  MethodChannel.MethodCallHandler,
  EventChannel.StreamHandler,
  ActivityAware {
  /**
   * Set in onAttachedToEngine. Channel callbacks can only arrive after that method registers this
   * object, so the handlers read these without a check.
   */
  private lateinit var methodChannel: MethodChannel
  private lateinit var eventChannel: EventChannel
  private lateinit var applicationContext: Context
  private lateinit var flutterAssets: FlutterPlugin.FlutterAssets
  /**
   * Replies to queued init results and every event are posted through this handler, so they reach
   * Flutter from the main thread whatever thread the SDK callback ran on.
   */
  private val mainHandler = Handler(Looper.getMainLooper())

  private val pluginName = "NvElnotoAds"
  /**
   * Current Activity, null while detached or during a configuration change; show refuses to run
   * without it, and createAdNative falls back to the application context.
   */
  private var activity: Activity? = null
  /**
   * Null until Dart subscribes and again after it cancels; events posted while it is null are
   * dropped in deliverEvent, not buffered.
   */
  private var eventSink: EventChannel.EventSink? = null
  /**
   * Together with initStarted this tracks three states: idle (both false), starting (initStarted
   * true) and done (initialized true, initStarted false). notifyInitFailed returns both to false
   * so a later init retries.
   */
  private var initialized = false
  private var initStarted = false
  /**
   * Arguments of the latest init call, kept even when that init fails; getSdkInfo and
   * hasCustomLocalConfig read it.
   */
  private var initConfig: Map<String, Any?> = emptyMap()
  /**
   * Whole privacy map, replaced by setPrivacyConfig or by an init carrying privacyConfig.
   * applyGdtPrivacySettings reads it on each change, while buildCustomController copies it once
   * during SDK start.
   */
  private var privacyConfig: Map<String, Any?> = emptyMap()
  private var logEnabled = false
  /**
   * Records keyed by instance id, one map per ad type. A record enters before its load call so SDK
   * callbacks can find it, and leaves on load failure or destroy; a closed splash keeps its
   * record.
   */
  private val rewardedAds = LinkedHashMap<String, RewardedAdRecord>()
  private val interstitialAds = LinkedHashMap<String, FullScreenAdRecord>()
  private val splashAds = LinkedHashMap<String, SplashAdRecord>()
  /**
   * Replies of init calls that arrived while a start was running; all of them receive the one
   * outcome of that start.
   */
  private val pendingInitResults = mutableListOf<MethodChannel.Result>()
  /**
   * Decoded image for the splash bottom bar, kept after the first successful decode and dropped on
   * engine detach.
   */
  private var cachedBitmap: Bitmap? = null

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    applicationContext = binding.applicationContext
    flutterAssets = binding.flutterAssets
    methodChannel = MethodChannel(binding.binaryMessenger, METHOD_CHANNEL)
    eventChannel = EventChannel(binding.binaryMessenger, EVENT_CHANNEL)
    methodChannel.setMethodCallHandler(this)
    eventChannel.setStreamHandler(this)
  }

  /**
   * Only splash records own views, so they are detached before the maps are cleared; clearing
   * pendingInitResults drops those replies without answering them.
   */
  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    methodChannel.setMethodCallHandler(null)
    eventChannel.setStreamHandler(null)
    rewardedAds.clear()
    interstitialAds.clear()
    splashAds.values.forEach { removeSplashView(it) }
    splashAds.clear()
    pendingInitResults.clear()
    cachedBitmap = null
    eventSink = null
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  /**
   * The activity is cleared here and restored in onReattachedToActivityForConfigChanges, so a show
   * arriving in between fails with no_activity.
   */
  override fun onDetachedFromActivityForConfigChanges() {
    activity = null
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  override fun onDetachedFromActivity() {
    activity = null
  }

  override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
    eventSink = events
  }

  override fun onCancel(arguments: Any?) {
    eventSink = null
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    // Null arguments become an empty map, so every handler sees missing keys and applies its own
    // defaults or validation.
    val args = call.arguments<Map<String, Any?>>() ?: emptyMap()
    // getSdkInfo reports cached state, touching the SDK only through reflective probes;
    // useMediation defaults to true there just as in buildAdConfig, and pluginVersion is a fixed
    // string.
    when (call.method) {
      "getSdkInfo" -> result.success(
        mapOf(
          "platform" to "android",
          "pluginVersion" to "0.0.1",
          "sdkIntegrated" to isNativeIntegrated(),
          "sdkVersion" to readSdkVersion(),
          "supportCustomLocalConfig" to supportsCustomLocalConfig(),
          "supportMediationSplashRequestInfo" to supportsSplashRequestInfo(),
          "customLocalConfigConfigured" to hasCustomLocalConfig(),
          "initialized" to initialized,
          "enableLog" to logEnabled,
          "activityAttached" to (activity != null),
          "applicationId" to applicationContext.packageName,
          "appId" to initConfig["appId"]?.toString(),
          "useMediation" to (initConfig["useMediation"] as? Boolean ?: true),
          "privacyConfigured" to privacyConfig.isNotEmpty(),
          "rewardedCount" to rewardedAds.size,
          "interstitialCount" to interstitialAds.size,
          "splashCount" to splashAds.size,
        ),
      )

      "setPrivacyConfig" -> handleSetPrivacy(args, result)
      "setLogEnabled" -> {
        // A missing or non-Boolean enable turns logging off. logEnabled also supplies the default
        // debug flag when buildAdConfig runs.
        logEnabled = args["enable"] as? Boolean ?: false
        result.success(null)
      }
      "init" -> handleInit(args, result)
      "load" -> handleLoad(args, result)
      "show" -> handleShow(args, result)
      "destroy" -> handleDestroy(args, result)
      "isReady" -> handleIsReady(args, result)
      else -> result.notImplemented()
    }
  }

  private fun handleInit(args: Map<String, Any?>, result: MethodChannel.Result) {
    // appId is validated before any state changes, so a blank id leaves initConfig, the privacy
    // map and the flags untouched.
    val appId = args["appId"]?.toString().orEmpty()
    if (appId.isBlank()) {
      result.error("invalid_args", "init requires non-empty appId.", null)
      return
    }

    if (!isNativeIntegrated()) {
      result.error(
        "native_not_integrated",
        "ElnoTo Android SDK binaries are not integrated. Put the official AAR/JAR files into android/libs first.",
        null,
      )
      return
    }

    try {
      // Stored before start so getSdkInfo and hasCustomLocalConfig reflect this call even if it
      // later fails.
      initConfig = args
      // A privacyConfig inside init replaces the cached map; without one, the map from
      // setPrivacyConfig stays. Example: setPrivacyConfig({canUseOaid: true}) followed by init
      // without privacyConfig keeps canUseOaid true for the custom controller.
      val rawPrivacyConfig = (args["privacyConfig"] as? Map<*, *>)?.stringifyKeys()
      privacyConfig = rawPrivacyConfig ?: privacyConfig
      applyPrivacySettings()

      // A repeat init after success answers at once and does not restart the SDK, so a different
      // appId in the new call only changes initConfig.
      if (initialized && isSdkReady()) {
        result.success(null)
        return
      }

      // The reply is queued before the start check. While one start runs, later init calls only
      // wait in the list, and only the first call reaches startSdk.
      pendingInitResults += result
      if (initStarted) return
      initStarted = true
      startSdk(args, appId)
    } catch (error: Throwable) {
      notifyInitFailed(
        code = "init_failed",
        message = error.describeError("ElnoTo Android SDK init failed."),
      )
    }
  }

  private fun handleSetPrivacy(args: Map<String, Any?>, result: MethodChannel.Result) {
    // The whole argument map becomes the privacy config, replacing earlier keys rather than
    // merging them. applyGdtPrivacySettings follows at once, but a custom controller built by an
    // earlier init keeps its own copy.
    privacyConfig = args
    applyPrivacySettings()
    sendEvent(
      event = "privacy_updated",
      message = "ElnoTo privacy config cached on Android bridge.",
      extra = mapOf(
        "sdkIntegrated" to isNativeIntegrated(),
        "privacyConfigured" to privacyConfig.isNotEmpty(),
      ),
    )
    result.success(null)
  }

  private fun handleLoad(args: Map<String, Any?>, result: MethodChannel.Result) {
    // Readiness is checked first, so before init every load fails with not_initialized regardless
    // of its arguments.
    if (!initialized || !isSdkReady()) {
      result.error("not_initialized", "ElnoTo SDK is not initialized or ready.", null)
      return
    }
    if (!isNativeIntegrated()) {
      result.error(
        "native_not_integrated",
        "ElnoTo Android SDK binaries are not integrated. Put the official AAR/JAR files into android/libs first.",
        null,
      )
      return
    }

    // adType is not checked yet; an unknown type passes placement validation and is rejected in
    // the else branch below.
    val adType = args["adType"]?.toString().orEmpty()
    val placementId = args["placementId"]?.toString().orEmpty()
    if (placementId.isBlank()) {
      result.error("invalid_args", "load requires non-empty placementId.", null)
      return
    }

    val sceneId = args["sceneId"]?.toString()
    val extra = (args["extra"] as? Map<*, *>)?.stringifyKeys().orEmpty()
    // Ids look like rewarded_ followed by a lowercase random UUID, so the prefix names the map the
    // record lives in.
    val instanceId = "${adType}_${UUID.randomUUID().toString().lowercase()}"

    // For each type, the record is stored and load_start is sent before the SDK load call, because
    // load callbacks look the record up by id and ignore ids they cannot find.
    try {
      when (adType) {
        "rewarded" -> {
          val userId = args["userId"]?.toString()
          val rewardName = args["rewardName"]?.toString()
          // Any Number is truncated to Int, so 2.9 becomes 2; a non-number gives null and no
          // reward amount is set.
          val rewardAmount = (args["rewardAmount"] as? Number)?.toInt()
          val record = RewardedAdRecord(
            instanceId = instanceId,
            placementId = placementId,
            sceneId = sceneId,
            userId = userId,
            rewardName = rewardName,
            rewardAmount = rewardAmount,
            extra = extra,
          )
          rewardedAds[instanceId] = record
          sendEvent(
            event = "load_start",
            adType = adType,
            placementId = placementId,
            instanceId = instanceId,
            extra = buildRewardedInfo(record),
          )
          loadRewardedAd(record, args)
        }

        "interstitial" -> {
          val record = FullScreenAdRecord(
            instanceId = instanceId,
            placementId = placementId,
            sceneId = sceneId,
            extra = extra,
          )
          interstitialAds[instanceId] = record
          sendEvent(
            event = "load_start",
            adType = adType,
            placementId = placementId,
            instanceId = instanceId,
            extra = buildFullScreenInfo(record),
          )
          loadFullScreenAd(record, args)
        }

        "splash" -> {
          val record = SplashAdRecord(
            instanceId = instanceId,
            placementId = placementId,
            sceneId = sceneId,
            extra = extra,
          )
          splashAds[instanceId] = record
          sendEvent(
            event = "load_start",
            adType = adType,
            placementId = placementId,
            instanceId = instanceId,
            extra = buildSplashInfo(record),
          )
          loadSplashAd(record, args)
        }

        else -> {
          result.error("not_implemented_yet", "Only rewarded, interstitial and splash are implemented.", null)
          return
        }
      }

      // Success means only that the load request was made; the outcome arrives later as
      // load_success, cached or load_failed events carrying this instanceId.
      result.success(
        mapOf(
          "instanceId" to instanceId,
          "placementId" to placementId,
          "adType" to adType,
          "sceneId" to sceneId,
          "extra" to extra,
        ),
      )
    } catch (error: Throwable) {
      // Only one map holds the id, so removing it from all three works without knowing the type.
      // load_start was already emitted on this path and no load_failed event follows; the error
      // goes only to this reply. A reflective exception may carry no message, in which case the
      // fallback text is used.
      rewardedAds.remove(instanceId)
      interstitialAds.remove(instanceId)
      splashAds.remove(instanceId)
      result.error(
        "${adType}_load_error",
        error.message ?: "ElnoTo $adType load failed.",
        null,
      )
    }
  }

  private fun handleShow(args: Map<String, Any?>, result: MethodChannel.Result) {
    // An activity is required before the id is even looked up, so without one every show fails
    // with no_activity.
    val instanceId = args["instanceId"]?.toString().orEmpty()
    val currentActivity = activity
    if (currentActivity == null) {
      result.error("no_activity", "No active Activity available for showing ad.", null)
      return
    }

    // An explicit adType picks the map to search; if it names a different type than the id's
    // record, the lookup fails with ad_not_found.
    when (resolveAdType(args, instanceId)) {
      "rewarded" -> {
        val record = rewardedAds[instanceId]
        if (record == null) {
          result.error("ad_not_found", "Rewarded ad handle not found.", null)
          return
        }
        // These checks use the cached ready flag. showRewardedAd then rereads readiness from the
        // ad object and may still throw, which lands in the catch below.
        if (!record.ready || record.adObject == null) {
          result.error("ad_not_ready", "Rewarded ad is not ready.", null)
          return
        }
        sendEvent("show_start", "rewarded", record.placementId, record.instanceId)
        try {
          showRewardedAd(record, currentActivity)
          // Success is sent once the SDK show method has been called; the actual display is
          // reported later by the show_success event from the interaction listener.
          result.success(null)
        } catch (error: Throwable) {
          sendEvent(
            "show_failed",
            "rewarded",
            record.placementId,
            record.instanceId,
            "show_failed",
            error.message ?: "ElnoTo rewarded ad failed to present.",
            buildRewardedInfo(record),
          )
          result.error("show_failed", error.message ?: "ElnoTo rewarded ad failed to present.", null)
        }
      }

      "interstitial" -> {
        val record = interstitialAds[instanceId]
        if (record == null) {
          result.error("ad_not_found", "Interstitial ad handle not found.", null)
          return
        }
        if (!record.ready || record.adObject == null) {
          result.error("ad_not_ready", "Interstitial ad is not ready.", null)
          return
        }
        sendEvent("show_start", "interstitial", record.placementId, record.instanceId)
        try {
          showFullScreenAd(record, currentActivity)
          result.success(null)
        } catch (error: Throwable) {
          sendEvent(
            "show_failed",
            "interstitial",
            record.placementId,
            record.instanceId,
            "show_failed",
            error.message ?: "ElnoTo interstitial ad failed to present.",
            buildFullScreenInfo(record),
          )
          result.error("show_failed", error.message ?: "ElnoTo interstitial ad failed to present.", null)
        }
      }

      "splash" -> {
        val record = splashAds[instanceId]
        if (record == null) {
          result.error("ad_not_found", "Splash ad handle not found.", null)
          return
        }
        if (!record.ready || record.adObject == null) {
          result.error("ad_not_ready", "Splash ad is not ready.", null)
          return
        }
        sendEvent("show_start", "splash", record.placementId, record.instanceId)
        try {
          // When showSplashView throws or cannot be found, showSplashAd has already removed the
          // shell before the catch below runs.
          showSplashAd(record, currentActivity)
          result.success(null)
        } catch (error: Throwable) {
          sendEvent(
            "show_failed",
            "splash",
            record.placementId,
            record.instanceId,
            "show_failed",
            error.message ?: "ElnoTo splash ad failed to present.",
            buildSplashInfo(record),
          )
          result.error("show_failed", error.message ?: "ElnoTo splash ad failed to present.", null)
        }
      }

      else -> result.error("ad_not_found", "Ad handle not found.", null)
    }
  }

  private fun handleIsReady(args: Map<String, Any?>, result: MethodChannel.Result) {
    // A missing id or type yields false instead of an error, so Dart can poll without handling
    // failures.
    val instanceId = args["instanceId"]?.toString().orEmpty()
    when (resolveAdType(args, instanceId)) {
      "splash" -> {
        val record = splashAds[instanceId]
        if (record == null) {
          result.success(false)
          return
        }
        // When an ad object exists, the cached flag is refreshed from it and stored. Without one,
        // the stored flag is returned unchanged, which is false for fresh records and for closed
        // splashes.
        record.adObject?.let { record.ready = isSplashReady(it) }
        result.success(record.ready)
      }

      "interstitial" -> {
        val record = interstitialAds[instanceId]
        if (record == null) {
          result.success(false)
          return
        }
        record.adObject?.let { record.ready = isInterstitialReady(it) }
        result.success(record.ready)
      }

      "rewarded" -> {
        val record = rewardedAds[instanceId]
        if (record == null) {
          result.success(false)
          return
        }
        record.adObject?.let { record.ready = isRewardedReady(it) }
        result.success(record.ready)
      }

      else -> result.success(false)
    }
  }

  private fun handleDestroy(args: Map<String, Any?>, result: MethodChannel.Result) {
    // The id is removed from every map, so no adType is needed; an unknown id still answers
    // success.
    val instanceId = args["instanceId"]?.toString().orEmpty()
    rewardedAds.remove(instanceId)?.let { record ->
      record.adObject?.let(::destroyAdObject)
    }
    interstitialAds.remove(instanceId)?.let { record ->
      record.adObject?.let(::destroyAdObject)
    }
    // Splash cleanup detaches the view before releasing the ad object. destroyAdObject acts only
    // through a mediation manager and does nothing when the ad has none.
    splashAds.remove(instanceId)?.let { record ->
      removeSplashView(record)
      record.adObject?.let(::destroyAdObject)
      record.adObject = null
    }
    result.success(null)
  }

  /**
   * Runs whenever the privacy map changes, whether from setPrivacyConfig or from init.
   */
  private fun applyPrivacySettings() {
    applyGdtPrivacySettings()
  }

  private fun applyGdtPrivacySettings() {
    // The settings class is optional: when it is absent, the ClassNotFoundException is caught by
    // runCatching. Each setter is matched by name with one primitive boolean parameter and skipped
    // when missing, but an exception from one invoke stops the setters after it.
    runCatching {
      val globalSettingClass = Class.forName("com.qq.e.comm.managers.setting.GlobalSetting")
      // This first call passes true regardless of privacyConfig; the three below follow truthy
      // flags, so canUseAndroidId "1" passes true and "yes" passes false.
      globalSettingClass.methods
        .firstOrNull { it.name == "setAgreePrivacyStrategy" && it.parameterCount == 1 && it.parameterTypes[0] == Boolean::class.javaPrimitiveType }
        ?.invoke(null, true)
      globalSettingClass.methods
        .firstOrNull { it.name == "setAgreeReadDeviceId" && it.parameterCount == 1 && it.parameterTypes[0] == Boolean::class.javaPrimitiveType }
        ?.invoke(null, privacyConfig["canUsePhoneState"].truthy())
      globalSettingClass.methods
        .firstOrNull { it.name == "setAgreeReadAndroidId" && it.parameterCount == 1 && it.parameterTypes[0] == Boolean::class.javaPrimitiveType }
        ?.invoke(null, privacyConfig["canUseAndroidId"].truthy())
      globalSettingClass.methods
        .firstOrNull { it.name == "setEnableCollectAppInstallStatus" && it.parameterCount == 1 && it.parameterTypes[0] == Boolean::class.javaPrimitiveType }
        ?.invoke(null, privacyConfig["canUseAppList"].truthy())
    }.onFailure { error ->
      logDebug("applyGdtPrivacySettings failed: ${error.describeError("Unknown error.")}")
    }
  }

  private fun resolveAdType(args: Map<String, Any?>, instanceId: String): String {
    // An explicit adType wins even if it does not match the id. Otherwise the maps are checked in
    // the order rewarded, interstitial, splash, and an unknown id gives an empty string that
    // callers treat as not found.
    return args["adType"]?.toString().orEmpty().ifBlank {
      when {
        rewardedAds.containsKey(instanceId) -> "rewarded"
        interstitialAds.containsKey(instanceId) -> "interstitial"
        splashAds.containsKey(instanceId) -> "splash"
        else -> ""
      }
    }
  }

  private fun supportsSplashRequestInfo(): Boolean {
    // True only when the mediation slot builder has a one-argument setter typed exactly as
    // MediationSplashRequestInfo; any reflection failure reads as false. It runs on every splash
    // load through buildSplashRequestInfo.
    return runCatching {
      val slotBuilderClass = Class.forName("com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot\$Builder")
      val requestInfoClass = Class.forName("com.bytedance.sdk.openadsdk.mediation.ad.MediationSplashRequestInfo")
      slotBuilderClass.methods.any { method ->
        method.name == "setMediationSplashRequestInfo" &&
          method.parameterCount == 1 &&
          method.parameterTypes.firstOrNull() == requestInfoClass
      }
    }.getOrDefault(false)
  }

  private fun hasCustomLocalConfig(): Boolean {
    // Reports whether the last init supplied a non-empty map, not whether the SDK accepted it.
    val raw = initConfig["customLocalConfig"] as? Map<*, *>
    return raw != null && raw.isNotEmpty()
  }

  private fun supportsCustomLocalConfig(): Boolean {
    // Checks only for a one-argument method of that name on the builder; the argument type is not
    // compared.
    return runCatching {
      val configBuilderClass = Class.forName("com.bytedance.sdk.openadsdk.mediation.init.MediationConfig\$Builder")
      configBuilderClass.methods.any { method ->
        method.name == "setCustomLocalConfig" && method.parameterCount == 1
      }
    }.getOrDefault(false)
  }

  /**
   * A fresh ad-native object is created for each load. Both failure cases throw
   * IllegalStateException, which handleLoad turns into a load error reply.
   */
  private fun createAdNative(): Any {
    val adManager = Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk")
      .methods
      .firstOrNull { it.name == "getAdManager" && it.parameterCount == 0 }
      ?.invoke(null)
      ?: throw IllegalStateException("TTAdSdk.getAdManager not found.")
    // 优先使用当前 Activity，否则使用 applicationContext
    val context: Context = activity ?: applicationContext
    // Matched by a single parameter that any Context can fill, so both the Activity and the
    // application context are accepted.
    val createMethod = adManager.javaClass.methods.firstOrNull { method ->
      method.name == "createAdNative" &&
        method.parameterCount == 1 &&
        Context::class.java.isAssignableFrom(method.parameterTypes[0])
    }
    return createMethod?.invoke(adManager, context)
      ?: throw IllegalStateException("TTAdManager.createAdNative not found.")
  }

  private fun loadFullScreenAd(record: FullScreenAdRecord, args: Map<String, Any?>) {
    val adNative = createAdNative()
    val adSlot = buildFullScreenSlot(record, args)
    val listenerClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative\$FullScreenVideoAdListener")
    // The proxy implements the SDK listener interface and routes every callback to
    // FullScreenLoadHandler by method name. It is defined in the interface's own class loader,
    // which must be able to see that interface.
    val listener = Proxy.newProxyInstance(
      listenerClass.classLoader,
      arrayOf(listenerClass),
      FullScreenLoadHandler(record.instanceId),
    )

    // Chosen by name, two parameters and assignability from the built slot and the listener
    // interface, so overloads of other shapes are not picked.
    val loadMethod = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative")
      .methods
      .firstOrNull { method ->
        method.name == "loadFullScreenVideoAd" &&
          method.parameterTypes.size == 2 &&
          method.parameterTypes[0].isAssignableFrom(adSlot.javaClass) &&
          method.parameterTypes[1].isAssignableFrom(listenerClass)
      }
      ?: throw IllegalStateException("TTAdNative.loadFullScreenVideoAd not found.")

    loadMethod.invoke(adNative, adSlot, listener)
  }

  private fun buildFullScreenSlot(record: FullScreenAdRecord, args: Map<String, Any?>): Any {
    val adSlotBuilderClass = Class.forName("com.bytedance.sdk.openadsdk.AdSlot\$Builder")
    // Every setter goes through invokeMethod, which returns false instead of throwing when the SDK
    // has no matching method, so missing optional setters are skipped; only build is required.
    val builder = adSlotBuilderClass.getDeclaredConstructor().newInstance()
    invokeMethod(builder, "setCodeId", record.placementId)
    invokeMethod(builder, "setSupportDeepLink", true)
    invokeMethod(builder, "setOrientation", 1)
    invokeMethod(builder, "setAdCount", 1)

    // Null values are dropped before JSON serialization. buildExtraMap is not used here, so any
    // elnotoSplashRequestInfo or loadTimeoutMs keys in extra also go into media extra.
    val mediaExtra = record.extra.filterValues { it != null }
    if (mediaExtra.isNotEmpty()) {
      invokeMethod(builder, "setMediaExtra", JSONObject(mediaExtra).toString())
    }

    // When the mediation builder class is absent, buildMediationSlot returns null and the ad slot
    // is built without a mediation slot.
    buildMediationSlot(record.sceneId, args, record.extra)?.let { mediationAdSlot ->
      invokeMethod(builder, "setMediationAdSlot", mediationAdSlot)
    }

    return invokeAndRequireResult(builder, "build")
  }

  private fun bindFullScreenListener(record: FullScreenAdRecord, adObject: Any) {
    val listenerClass = Class.forName("com.bytedance.sdk.openadsdk.TTFullScreenVideoAd\$FullScreenVideoAdInteractionListener")
    val listener = Proxy.newProxyInstance(
      listenerClass.classLoader,
      arrayOf(listenerClass),
      FullScreenAdListenerHandler(record.instanceId),
    )
    // Replaces any listener set before; the load handler calls this each time an ad object is
    // delivered.
    invokeMethod(adObject, "setFullScreenVideoAdInteractionListener", listener)
  }

  private fun loadSplashAd(record: SplashAdRecord, args: Map<String, Any?>) {
    val adNative = createAdNative()
    val adSlot = buildSplashSlot(record, args)
    val listenerClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative\$CSJSplashAdListener")
    val listener = Proxy.newProxyInstance(
      listenerClass.classLoader,
      arrayOf(listenerClass),
      SplashLoadHandler(record.instanceId),
    )
    // The timeout comes first from the load argument, then from the same key inside extra, then
    // defaults to 3500 ms. Example: loadTimeoutMs 5000.7 in args gives 5000; only extra
    // {loadTimeoutMs: 2000} gives 2000.
    val timeoutMs = (args["loadTimeoutMs"] as? Number)?.toInt()
      ?: (record.extra["loadTimeoutMs"] as? Number)?.toInt()
      ?: 3500

    // Only the first two parameter types are compared; the third parameter receives timeoutMs as a
    // boxed Int.
    val loadMethod = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative")
      .methods
      .firstOrNull { method ->
        method.name == "loadSplashAd" &&
          method.parameterTypes.size == 3 &&
          method.parameterTypes[0].isAssignableFrom(adSlot.javaClass) &&
          method.parameterTypes[1].isAssignableFrom(listenerClass)
      }
      ?: throw IllegalStateException("TTAdNative.loadSplashAd not found.")

    loadMethod.invoke(adNative, adSlot, listener, timeoutMs)
  }

  private fun buildSplashSlot(record: SplashAdRecord, args: Map<String, Any?>): Any {
    val adSlotBuilderClass = Class.forName("com.bytedance.sdk.openadsdk.AdSlot\$Builder")
    val builder = adSlotBuilderClass.getDeclaredConstructor().newInstance()
    // Screen size of the application context in pixels, used for both the image size and the
    // express view size.
    val displayMetrics = applicationContext.resources.displayMetrics

    invokeMethod(builder, "setCodeId", record.placementId)
    invokeMethod(builder, "setSupportDeepLink", true)
    invokeMethod(builder, "setImageAcceptedSize", displayMetrics.widthPixels, displayMetrics.heightPixels)
    invokeMethod(
      builder,
      "setExpressViewAcceptedSize",
      displayMetrics.widthPixels.toFloat(),
      displayMetrics.heightPixels.toFloat(),
    )

    // Unlike the full-screen and rewarded slots, this one runs extra through buildExtraMap, which
    // removes the control keys, so loadTimeoutMs and elnotoSplashRequestInfo never reach media
    // extra here.
    val mediaExtra = buildExtraMap(record.extra)
    if (mediaExtra.isNotEmpty()) {
      invokeMethod(builder, "setMediaExtra", JSONObject(mediaExtra).toString())
    }

    // The same filtered extra keys also reach the mediation slot as extra objects; request info is
    // attached only when buildSplashRequestInfo produced one.
    buildMediationSlot(
      sceneId = record.sceneId,
      args = args,
      extra = record.extra,
      splashRequestInfo = buildSplashRequestInfo(record.extra),
    )?.let { mediationAdSlot ->
      invokeMethod(builder, "setMediationAdSlot", mediationAdSlot)
    }

    return invokeAndRequireResult(builder, "build")
  }

  private fun buildSplashRequestInfo(extra: Map<String, Any?>): MediationSplashRequestInfo? {
    // A null return here, or from any check below, means the splash loads without request info.
    // That happens when the SDK lacks the setter, when the extra map is missing or incomplete, or
    // when the network name is not recognized. Example: {adnName: " KS ", adnSlotId: "s1", appId:
    // "a1"} gives adnName ks and an empty appKey.
    if (!supportsSplashRequestInfo()) return null
    val map = extractSplashRequestInfo(extra) ?: return null
    val adnName = normalizeNetworkName(map["adnName"]?.toString()) ?: return null
    val adnSlotId = map["adnSlotId"]?.toString()?.trim().orEmpty()
    val appId = map["appId"]?.toString()?.trim().orEmpty()
    val appKey = map["appKey"]?.toString()?.trim().orEmpty()
    if (adnSlotId.isBlank() || appId.isBlank()) return null

    logDebug(
      "apply splash request info adnName=$adnName adnSlotId=$adnSlotId appId=$appId appKeyEmpty=${appKey.isBlank()}",
    )
    return object : MediationSplashRequestInfo(adnName, adnSlotId, appId, appKey) {}
  }

  private fun buildRewardedAdSlot(record: RewardedAdRecord, args: Map<String, Any?>): Any {
    val adSlotBuilderClass = Class.forName("com.bytedance.sdk.openadsdk.AdSlot\$Builder")
    val builder = adSlotBuilderClass.getDeclaredConstructor().newInstance()
    invokeMethod(builder, "setCodeId", record.placementId)
    invokeMethod(builder, "setSupportDeepLink", true)
    // Both spellings are tried. invokeMethod turns the one the builder lacks into a no-op, so the
    // user id is set under whichever name exists.
    if (!record.userId.isNullOrBlank()) {
      invokeMethod(builder, "setUserID", record.userId)
      invokeMethod(builder, "setUserId", record.userId)
    }
    invokeMethod(builder, "setOrientation", 1)
    invokeMethod(builder, "setAdCount", 1)

    // As in buildFullScreenSlot, only null values are removed, so every other extra key, control
    // keys included, is serialized into media extra.
    val mediaExtra = record.extra.filterValues { it != null }
    if (mediaExtra.isNotEmpty()) {
      invokeMethod(builder, "setMediaExtra", JSONObject(mediaExtra).toString())
    }

    buildRewardedMediationSlot(record, args)?.let { mediationAdSlot ->
      invokeMethod(builder, "setMediationAdSlot", mediationAdSlot)
    }

    return invokeAndRequireResult(builder, "build")
  }

  private fun buildMediationSlot(
    sceneId: String?,
    args: Map<String, Any?>,
    extra: Map<String, Any?>,
    rewardName: String? = null,
    rewardAmount: Int? = null,
    splashRequestInfo: MediationSplashRequestInfo? = null,
  ): Any? {
    // When the mediation builder class cannot be loaded, no mediation slot is made and callers
    // attach nothing.
    val mediationSlotClass = runCatching {
      Class.forName("com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot\$Builder")
    }.getOrNull() ?: return null
    val builder = mediationSlotClass.getDeclaredConstructor().newInstance()

    // Reward fields are passed only by buildRewardedMediationSlot; the other ad types leave them
    // null and skip these setters.
    if (!rewardName.isNullOrBlank()) {
      invokeMethod(builder, "setRewardName", rewardName)
    }
    if (rewardAmount != null) {
      invokeMethod(builder, "setRewardAmount", rewardAmount)
    }
    if (!sceneId.isNullOrBlank()) {
      invokeMethod(builder, "setScenarioId", sceneId)
    }
    (args["muted"] as? Boolean)?.let { isMuted ->
      invokeMethod(builder, "setMuted", isMuted)
    }
    // This extra object is set on every mediation slot whatever extra holds. The caller's entries
    // are set after it, so an extra key with the same name is set again afterwards.
    invokeMethod(builder, "setExtraObject", "show_adn_load_error_detail", true)

    // Each remaining extra entry becomes one setExtraObject(key, value) call with its
    // Flutter-decoded value; control keys and null values were already removed by buildExtraMap.
    buildExtraMap(extra).forEach { (key, value) ->
      if (value != null) {
        invokeMethod(builder, "setExtraObject", key, value)
      }
    }
    if (splashRequestInfo != null) {
      invokeMethod(builder, "setMediationSplashRequestInfo", splashRequestInfo)
    }

    return invokeAndRequireResult(builder, "build")
  }

  private fun loadRewardedAd(record: RewardedAdRecord, args: Map<String, Any?>) {
    val adNative = createAdNative()
    val adSlot = buildRewardedAdSlot(record, args)
    val listenerClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative\$RewardVideoAdListener")
    // Callbacks for this load reach RewardedLoadHandler, which finds its record through the id
    // captured here.
    val listener = Proxy.newProxyInstance(
      listenerClass.classLoader,
      arrayOf(listenerClass),
      RewardedLoadHandler(record.instanceId),
    )

    val loadMethod = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative")
      .methods
      .firstOrNull { method ->
        method.name == "loadRewardVideoAd" &&
          method.parameterTypes.size == 2 &&
          method.parameterTypes[0].isAssignableFrom(adSlot.javaClass) &&
          method.parameterTypes[1].isAssignableFrom(listenerClass)
      }
      ?: throw IllegalStateException("TTAdNative.loadRewardVideoAd not found.")

    loadMethod.invoke(adNative, adSlot, listener)
  }

  private fun bindRewardListener(record: RewardedAdRecord, adObject: Any) {
    val listenerClass = Class.forName("com.bytedance.sdk.openadsdk.TTRewardVideoAd\$RewardAdInteractionListener")
    val listener = Proxy.newProxyInstance(
      listenerClass.classLoader,
      arrayOf(listenerClass),
      RewardedAdListenerHandler(record.instanceId),
    )
    invokeMethod(adObject, "setRewardAdInteractionListener", listener)
  }

  private fun bindSplashListener(record: SplashAdRecord, adObject: Any) {
    val listenerClass = Class.forName("com.bytedance.sdk.openadsdk.CSJSplashAd\$SplashAdListener")
    val listener = Proxy.newProxyInstance(
      listenerClass.classLoader,
      arrayOf(listenerClass),
      SplashAdListenerHandler(record.instanceId),
    )
    // Called from both the load-success and render-success callbacks, so the second call replaces
    // the first proxy.
    invokeMethod(adObject, "setSplashAdListener", listener)
  }

  private fun showRewardedAd(record: RewardedAdRecord, currentActivity: Activity) {
    // Readiness is reread and saved to the record before showing, so an expired ad fails here even
    // if its cached flag was true; any exception travels to handleShow, which emits show_failed.
    val adObject = record.adObject ?: throw IllegalStateException("Rewarded ad is not available.")
    record.ready = isRewardedReady(adObject)
    if (!record.ready) {
      throw IllegalStateException("Rewarded ad is not ready.")
    }
    // false means no showRewardVideoAd accepting an Activity exists; an exception thrown by the
    // SDK during the call propagates instead.
    val presented = invokeMethod(adObject, "showRewardVideoAd", currentActivity)
    if (!presented) throw IllegalStateException("showRewardVideoAd not found.")
  }

  private fun showFullScreenAd(record: FullScreenAdRecord, currentActivity: Activity) {
    val adObject = record.adObject ?: throw IllegalStateException("Interstitial ad is not available.")
    record.ready = isInterstitialReady(adObject)
    if (!record.ready) {
      throw IllegalStateException("Interstitial ad is not ready.")
    }
    val presented = invokeMethod(adObject, "showFullScreenVideoAd", currentActivity)
    if (!presented) throw IllegalStateException("showFullScreenVideoAd not found.")
  }

  private fun showSplashAd(record: SplashAdRecord, currentActivity: Activity) {
    val adObject = record.adObject ?: throw IllegalStateException("Splash ad is not available.")
    record.ready = isSplashReady(adObject)
    if (!record.ready) {
      throw IllegalStateException("Splash ad is not ready.")
    }
    // The splash is laid over the activity's content frame, above the Flutter view.
    val rootView = currentActivity.findViewById<ViewGroup>(android.R.id.content)
      ?: throw IllegalStateException("Splash container view not found.")
    // Any container left from an earlier show of this record is detached first, so repeated shows
    // do not stack views.
    removeSplashView(record)
    val (shell, splashView) = createSplashContainer(currentActivity)
    rootView.addView(shell)
    // Recorded before calling the SDK so both failure paths below, and the close callback later,
    // can remove the shell.
    record.container = shell
    val presented = try {
      invokeMethod(adObject, "showSplashView", splashView)
    } catch (error: Exception) {
      removeSplashView(record)
      throw error
    }
    if (!presented) {
      removeSplashView(record)
      throw IllegalStateException("showSplashView not found.")
    }
  }

  private fun dpToPx(dp: Int): Int {
    // applyDimension returns a float that toInt truncates; for example, 108 dp at density 2.75
    // gives 297.0 and so 297 px.
    return TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_DIP,
      dp.toFloat(),
      applicationContext.resources.displayMetrics,
    ).toInt()
  }

  private fun createSplashContainer(currentActivity: Activity): Pair<LinearLayout, FrameLayout> {
    // 容器结构：
    //   shell  (LinearLayout, 竖向, MATCH_PARENT)
    //   ├── splashWrapper (FrameLayout, weight=1)  ← SplashView 放这里
    //   └── skipWrapper   (FrameLayout, 固定108dp, 白色背景, 居中图片)
    val splashWrapper = FrameLayout(currentActivity).apply {
      // Height 0 with weight 1 makes the ad area take all the height left after the fixed bottom
      // bar.
      layoutParams = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        0,
        1f,
      )
      setBackgroundColor(android.graphics.Color.WHITE)
    }

    // 底部区域，108dp 白色背景，居中放置图片
    val skipWrapper = FrameLayout(currentActivity).apply {
      layoutParams = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        dpToPx(108),
      )
      setBackgroundColor(android.graphics.Color.WHITE)
      addView(
        ImageView(currentActivity).apply {
          layoutParams = FrameLayout.LayoutParams(
            dpToPx(152),
            dpToPx(43),
            android.view.Gravity.CENTER,
          )
          adjustViewBounds = true
          scaleType = ImageView.ScaleType.FIT_CENTER
          // A null bitmap, from a missing asset or a failed decode, leaves the image view empty
          // while the bar keeps its size.
          val bmp = loadSplashBitmap()
          if (bmp != null) setImageBitmap(bmp)
        },
      )
    }

    val shell = LinearLayout(currentActivity).apply {
      orientation = LinearLayout.VERTICAL
      layoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT,
      )
      setBackgroundColor(android.graphics.Color.WHITE)
      // Clickable and focusable so that touches on the shell, including the bottom bar, are
      // consumed rather than passed to the views below.
      isClickable = true
      isFocusable = true
      addView(splashWrapper)
      addView(skipWrapper)
    }

    // 返回 shell 和 splashWrapper，SplashView 加到 splashWrapper 里
    return Pair(shell, splashWrapper)
  }

  private fun loadSplashBitmap(): Bitmap? {
    // Failed lookups or decodes are not cached, so each show retries them; a successful decode is
    // reused until engine detach.
    cachedBitmap?.let { return it }
    val assetPath = runCatching {
      // The path is resolved as a Flutter asset of the named package, then opened through the
      // app's asset manager.
      flutterAssets.getAssetFilePathByName("assets/images/group_366.webp", "nv_elnoto_ads")
    }.getOrNull() ?: return null
    return runCatching {
      applicationContext.assets.open(assetPath).use { stream ->
        BitmapFactory.decodeStream(stream)
      }
    }.getOrNull()?.also { cachedBitmap = it }
  }

  private fun buildRewardedMediationSlot(record: RewardedAdRecord, args: Map<String, Any?>): Any? {
    return buildMediationSlot(
      sceneId = record.sceneId,
      args = args,
      extra = record.extra,
      rewardName = record.rewardName,
      rewardAmount = record.rewardAmount,
    )
  }

  private fun buildRewardedInfo(record: RewardedAdRecord, args: Map<String, Any?> = emptyMap()): Map<String, Any?> {
    // Build order sets precedence: extra first, then record fields that overwrite equal keys, then
    // mediation info, then args last. Example: extra {ready: "x"} is overwritten by record.ready,
    // and error details passed as args override everything.
    val info = LinkedHashMap<String, Any?>(record.extra)
    info["sceneId"] = record.sceneId
    info["userId"] = record.userId
    info["rewardName"] = record.rewardName
    info["rewardAmount"] = record.rewardAmount
    info["ready"] = record.ready
    info["rewarded"] = record.rewarded
    record.adObject?.let { info.putAll(buildMediationInfo(it)) }
    info.putAll(args)
    return info
  }

  private fun buildFullScreenInfo(record: FullScreenAdRecord, args: Map<String, Any?> = emptyMap()): Map<String, Any?> {
    val info = LinkedHashMap<String, Any?>(record.extra)
    info["sceneId"] = record.sceneId
    info["ready"] = record.ready
    record.adObject?.let { info.putAll(buildMediationInfo(it)) }
    info.putAll(args)
    return info
  }

  private fun buildSplashInfo(record: SplashAdRecord, args: Map<String, Any?> = emptyMap()): Map<String, Any?> {
    val info = LinkedHashMap<String, Any?>(record.extra)
    info["sceneId"] = record.sceneId
    info["ready"] = record.ready
    // True when extra holds a complete request info map, even if buildSplashRequestInfo dropped it
    // for an unknown network name or for an SDK without support.
    info["splashRequestInfoConfigured"] = extractSplashRequestInfo(record.extra) != null
    record.adObject?.let { info.putAll(buildMediationInfo(it)) }
    info.putAll(args)
    return info
  }

  private fun buildMediationInfo(adObject: Any): Map<String, Any?> {
    val info = LinkedHashMap<String, Any?>()
    // Each getter that is absent, throws or returns null is skipped, so the map holds only what
    // the ad object exposes.
    callGetter(adObject, "getMediaExtraInfo")?.let { info["mediaExtraInfo"] = it.toStringMap() }

    val manager = callGetter(adObject, "getMediationManager")
    if (manager != null) {
      callGetter(manager, "isReady")?.let { info["mediationReady"] = it }
      buildAdInfo(callGetter(manager, "getBestEcpm"))?.let { info["bestEcpm"] = it }
      buildAdInfo(callGetter(manager, "getShowEcpm"))?.let { info["showEcpm"] = it }
      // List entries that yield no fields are dropped, and the key is set only when something
      // remains.
      callGetter(manager, "getCacheList").toNullableList()?.let { cacheList ->
        cacheList.mapNotNull(::buildAdInfo).takeIf { it.isNotEmpty() }?.let { info["cacheList"] = it }
      }
      callGetter(manager, "getMultiBiddingEcpm").toNullableList()?.let { multiBidding ->
        multiBidding.mapNotNull(::buildAdInfo).takeIf { it.isNotEmpty() }?.let { info["multiBiddingEcpm"] = it }
      }
      callGetter(manager, "getAdLoadInfo").toNullableList()?.let { adLoadInfo ->
        adLoadInfo.mapNotNull(::buildAdLoadInfo).takeIf { it.isNotEmpty() }?.let { info["adLoadInfo"] = it }
      }
    }

    // 从 info 中提取字段，写入顶层
    // 优先级：showEcpm > bestEcpm > cacheList 首项 > adLoadInfo（兜底）
    val bestEcpmMap = pickBestEcpm(info)
    // Fallbacks use the first adLoadInfo entry. Example: with no showEcpm and bestEcpm {sdkName:
    // n1, slotId: s1, ecpm: 12.5}, the result is networkName n1, network_placement_id s1 and ecpm
    // 12.5. With no ECPM map at all, adnName and mediationRit from adLoadInfo fill the name and
    // placement, and ecpm stays unset.
    val networkName = bestEcpmMap?.get("sdkName")?.toString()
      ?: extractAdnLoadInfo(info, "adnName")
    val networkPlacementId = bestEcpmMap?.get("slotId")?.toString()
      ?: extractAdnLoadInfo(info, "mediationRit")
    val ecpm = bestEcpmMap?.get("ecpm")?.toString()
    // scenarioId goes only into adInfo, not into the top level.
    val scenarioId = bestEcpmMap?.get("scenarioId")?.toString()

    // 同时写入顶层和 adInfo 子 Map
    if (!networkName.isNullOrBlank()) {
      info["networkName"] = networkName
      info["network_name"] = networkName
    }
    if (!networkPlacementId.isNullOrBlank()) {
      info["network_placement_id"] = networkPlacementId
    }
    if (!ecpm.isNullOrBlank()) {
      info["ecpm"] = ecpm
    }

    // adInfo repeats the values, adding placementId as another name for network_placement_id, and
    // is omitted when empty.
    val adInfoMap = mutableMapOf<String, Any?>()
    if (!networkName.isNullOrBlank()) {
      adInfoMap["networkName"] = networkName
      adInfoMap["network_name"] = networkName
    }
    if (!networkPlacementId.isNullOrBlank()) {
      adInfoMap["network_placement_id"] = networkPlacementId
      adInfoMap["placementId"] = networkPlacementId
    }
    if (!ecpm.isNullOrBlank()) {
      adInfoMap["ecpm"] = ecpm
    }
    if (!scenarioId.isNullOrBlank()) {
      adInfoMap["scenarioId"] = scenarioId
    }

    if (adInfoMap.isNotEmpty()) {
      info["adInfo"] = adInfoMap
    }

    return info
  }

  /** 从 adLoadInfo 首项取指定字段（无 ECPM 信息时的兜底） */
  private fun extractAdnLoadInfo(mediationInfo: Map<String, Any?>, key: String): String? {
    // A non-list value, an empty list or a blank field all give null.
    val adLoadInfo = mediationInfo["adLoadInfo"] as? List<*>
    @Suppress("UNCHECKED_CAST")
    val first = adLoadInfo?.firstOrNull() as? Map<String, Any?>
    return first?.get(key)?.toString()?.takeIf { it.isNotBlank() }
  }

  /** 依次从 showEcpm、bestEcpm、cacheList 首项取 ECPM 信息 */
  private fun pickBestEcpm(mediationInfo: Map<String, Any?>): Map<String, Any?>? {
    // The cacheList head is taken as is, while the two ECPM maps are skipped when empty.
    @Suppress("UNCHECKED_CAST")
    return (mediationInfo["showEcpm"] as? Map<String, Any?>)
      ?.takeIf { it.isNotEmpty() }
      ?: (mediationInfo["bestEcpm"] as? Map<String, Any?>)
        ?.takeIf { it.isNotEmpty() }
      ?: (mediationInfo["cacheList"] as? List<*>)
        ?.firstOrNull()
        ?.let { @Suppress("UNCHECKED_CAST") it as? Map<String, Any?> }
  }

  private fun buildAdInfo(adInfo: Any?): Map<String, Any?>? {
    // Each string getter drops blank results, and reqBiddingType keeps its raw value. The method
    // returns null when no field was found, so callers drop such entries.
    if (adInfo == null) return null
    val info = LinkedHashMap<String, Any?>()
    callStringGetter(adInfo, "getSdkName")?.let { info["sdkName"] = it }
    callStringGetter(adInfo, "getCustomSdkName")?.let { info["customSdkName"] = it }
    callStringGetter(adInfo, "getSlotId")?.let { info["slotId"] = it }
    callStringGetter(adInfo, "getLevelTag")?.let { info["levelTag"] = it }
    callStringGetter(adInfo, "getEcpm")?.let { info["ecpm"] = it }
    callGetter(adInfo, "getReqBiddingType")?.let { info["reqBiddingType"] = it }
    callStringGetter(adInfo, "getErrorMsg")?.let { info["errorMsg"] = it }
    callStringGetter(adInfo, "getRequestId")?.let { info["requestId"] = it }
    callStringGetter(adInfo, "getRitType")?.let { info["ritType"] = it }
    callStringGetter(adInfo, "getSegmentId")?.let { info["segmentId"] = it }
    callStringGetter(adInfo, "getChannel")?.let { info["channel"] = it }
    callStringGetter(adInfo, "getSubChannel")?.let { info["subChannel"] = it }
    callStringGetter(adInfo, "getAbTestId")?.let { info["abTestId"] = it }
    callStringGetter(adInfo, "getScenarioId")?.let { info["scenarioId"] = it }
    callStringGetter(adInfo, "getSubRitType")?.let { info["subRitType"] = it }
    callGetter(adInfo, "getCustomData").toStringMap()?.takeIf { it.isNotEmpty() }?.let { info["customData"] = it }
    return info.takeIf { it.isNotEmpty() }
  }

  private fun buildAdLoadInfo(adLoadInfo: Any?): Map<String, Any?>? {
    if (adLoadInfo == null) return null
    val info = LinkedHashMap<String, Any?>()
    // Only non-blank strings and a non-null errCode are kept; getAdType is stored as adTypeName,
    // and an empty result becomes null.
    callStringGetter(adLoadInfo, "getMediationRit")?.let { info["mediationRit"] = it }
    callStringGetter(adLoadInfo, "getAdnName")?.let { info["adnName"] = it }
    callStringGetter(adLoadInfo, "getAdType")?.let { info["adTypeName"] = it }
    callGetter(adLoadInfo, "getErrCode")?.let { info["errCode"] = it }
    callStringGetter(adLoadInfo, "getErrMsg")?.let { info["errMsg"] = it }
    return info.takeIf { it.isNotEmpty() }
  }

  private fun buildExtraMap(extra: Map<String, Any?>): MutableMap<String, Any?> {
    // Returns a new map without the two control keys and without null values.
    return extra
      .filterKeys { it != "elnotoSplashRequestInfo" && it != "loadTimeoutMs" }
      .filterValues { it != null }
      .toMutableMap()
  }

  private fun extractSplashRequestInfo(extra: Map<String, Any?>): Map<String, Any?>? {
    // adnName, adnSlotId and appId must be non-blank after trimming, while appKey is optional; a
    // non-map value gives null. Keys are stringified first, so non-string keys from Dart still
    // match.
    val raw = extra["elnotoSplashRequestInfo"] as? Map<*, *> ?: return null
    val map = raw.stringifyKeys()
    if (map["adnName"]?.toString()?.trim().isNullOrEmpty()) return null
    if (map["adnSlotId"]?.toString()?.trim().isNullOrEmpty()) return null
    if (map["appId"]?.toString()?.trim().isNullOrEmpty()) return null
    return map
  }

  private fun normalizeNetworkName(raw: String?): String? {
    // Matching runs on the trimmed lowercase value, by exact name or substring, including
    // Chinese-language names, and the first matching branch wins. Example: " MTG " becomes
    // mintegral, and "other" gives null.
    val value = raw?.trim()?.lowercase().orEmpty()
    if (value.isBlank()) return null
    return when {
      value == "pangle" || value == "csj" || value.contains("穿山甲") -> "pangle"
      value == "gdt" || value.contains("优量汇") || value.contains("tencent") -> "gdt"
      value == "baidu" || value.contains("百度") -> "baidu"
      value == "ks" || value.contains("kuaishou") || value.contains("快手") -> "ks"
      value == "mintegral" || value == "mtg" -> "mintegral"
      value == "sigmob" -> "sigmob"
      else -> null
    }
  }

  private fun removeSplashView(record: SplashAdRecord) {
    // Returns early when no container is recorded and nulls the field afterwards, so repeated
    // calls do nothing; errors while removing are swallowed.
    val container = record.container ?: return
    runCatching {
      (container.parent as? ViewGroup)?.removeView(container)
    }
    record.container = null
  }

  /**
   * Each proxy callback looks its record up by id, so after load failure or destroy the id is gone
   * and the callbacks are ignored. Every method returns null.
   */
  private inner class RewardedLoadHandler(
    private val instanceId: String,
  ) : InvocationHandler {
    override fun invoke(proxy: Any?, method: Method, args: Array<out Any?>?): Any? {
      val record = rewardedAds[instanceId] ?: return null
      when (method.name) {
        "onError" -> {
          // The record is dropped before the event, so a later isReady returns false and show
          // reports ad_not_found. The second argument is sent as the message text and also parsed
          // by parseErrorInfo as a per-network JSON array.
          rewardedAds.remove(instanceId)
          val extra = parseErrorInfo(args?.getOrNull(1)?.toString())
          sendEvent(
            event = "load_failed",
            adType = "rewarded",
            placementId = record.placementId,
            instanceId = record.instanceId,
            code = args?.getOrNull(0)?.toString(),
            message = args?.getOrNull(1)?.toString() ?: "ElnoTo rewarded load failed.",
            extra = buildRewardedInfo(record, extra),
          )
        }

        "onRewardVideoCached" -> {
          // A cached callback forces ready to true even when the readiness check said false. If
          // neither this nor the earlier load callback delivered an ad object, ready is true but
          // show still answers ad_not_ready because adObject is null.
          val adObject = args?.getOrNull(0)
          if (adObject != null) {
            record.adObject = adObject
            bindRewardListener(record, adObject)
            record.ready = isRewardedReady(adObject)
          }
          if (!record.ready) {
            record.ready = true
          }
          sendEvent(
            event = "cached",
            adType = "rewarded",
            placementId = record.placementId,
            instanceId = record.instanceId,
            extra = buildRewardedInfo(record, emptyMap()),
          )
        }

        "onRewardVideoAdLoad" -> {
          val adObject = args?.getOrNull(0)
          if (adObject != null) {
            record.adObject = adObject
            bindRewardListener(record, adObject)
            // Here ready comes only from the check, so a load_success event may carry ready false
            // until the cached callback arrives.
            record.ready = isRewardedReady(adObject)
          }
          sendEvent(
            event = "load_success",
            adType = "rewarded",
            placementId = record.placementId,
            instanceId = record.instanceId,
            extra = buildRewardedInfo(record, emptyMap()),
          )
        }
      }
      return null
    }
  }

  private inner class RewardedAdListenerHandler(
    private val instanceId: String,
  ) : InvocationHandler {
    override fun invoke(proxy: Any?, method: Method, args: Array<out Any?>?): Any? {
      val record = rewardedAds[instanceId] ?: return null
      when (method.name) {
        "onAdShow" -> {
          // One show callback produces three events in this order: show_success, impression,
          // video_start.
          sendEvent(
            event = "show_success",
            adType = "rewarded",
            placementId = record.placementId,
            instanceId = record.instanceId,
            extra = buildRewardedInfo(record, emptyMap()),
          )
          sendEvent(
            event = "impression",
            adType = "rewarded",
            placementId = record.placementId,
            instanceId = record.instanceId,
            extra = buildRewardedInfo(record, emptyMap()),
          )
          sendEvent(
            event = "video_start",
            adType = "rewarded",
            placementId = record.placementId,
            instanceId = record.instanceId,
            extra = buildRewardedInfo(record, emptyMap()),
          )
        }

        "onAdVideoBarClick" -> {
          sendEvent(
            event = "clicked",
            adType = "rewarded",
            placementId = record.placementId,
            instanceId = record.instanceId,
            extra = buildRewardedInfo(record, emptyMap()),
          )
        }

        "onAdClose" -> {
          // The ready flag is left unchanged here, while the interstitial handler clears it on
          // close.
          sendEvent(
            event = "closed",
            adType = "rewarded",
            placementId = record.placementId,
            instanceId = record.instanceId,
            extra = buildRewardedInfo(record, emptyMap()),
          )
        }

        "onVideoComplete" -> {
          sendEvent(
            event = "video_end",
            adType = "rewarded",
            placementId = record.placementId,
            instanceId = record.instanceId,
            extra = buildRewardedInfo(record, emptyMap()),
          )
        }

        "onVideoError" -> {
          // Playback errors are reported as show_failed with code video_error, not as a separate
          // event type.
          sendEvent(
            event = "show_failed",
            adType = "rewarded",
            placementId = record.placementId,
            instanceId = record.instanceId,
            code = "video_error",
            message = "ElnoTo rewarded video playback failed.",
            extra = buildRewardedInfo(record, emptyMap()),
          )
        }

        "onRewardArrived" -> {
          // The first argument is isRewardValid: a reward the SDK refuses is neither granted nor
          // reported.
          if (args?.getOrNull(0) != true) return null
          record.rewarded = true
          sendEvent(
            event = "rewarded",
            adType = "rewarded",
            placementId = record.placementId,
            instanceId = record.instanceId,
            extra = buildRewardedInfo(record, emptyMap()),
          )
        }

        "onSkippedVideo" -> {
          sendEvent(
            event = "skipped",
            adType = "rewarded",
            placementId = record.placementId,
            instanceId = record.instanceId,
            extra = buildRewardedInfo(record, emptyMap()),
          )
        }

        "onRewardVerify" -> {
          // Here the flag follows the verify argument and becomes false when that is not a
          // Boolean, while onRewardArrived sets it true only for a valid reward. Each callback
          // emits its own rewarded event.
          record.rewarded = args?.getOrNull(0) as? Boolean ?: false
          // verify is null in the payload, not false, when the first argument is not a Boolean;
          // rewardName falls back to the record's name when the SDK passes none.
          sendEvent(
            event = "rewarded",
            adType = "rewarded",
            placementId = record.placementId,
            instanceId = record.instanceId,
            extra = buildRewardedInfo(
              record,
              mapOf(
                "verify" to (args?.getOrNull(0) as? Boolean),
                "amount" to args?.getOrNull(1),
                "rewardName" to (args?.getOrNull(2) ?: record.rewardName),
              ),
            ),
          )
        }
      }
      return null
    }
  }

  private inner class FullScreenLoadHandler(
    private val instanceId: String,
  ) : InvocationHandler {
    override fun invoke(proxy: Any?, method: Method, args: Array<out Any?>?): Any? {
      val record = interstitialAds[instanceId] ?: return null
      when (method.name) {
        "onError" -> {
          interstitialAds.remove(instanceId)
          val extra = parseErrorInfo(args?.getOrNull(1)?.toString())
          sendEvent(
            event = "load_failed",
            adType = "interstitial",
            placementId = record.placementId,
            instanceId = record.instanceId,
            code = args?.getOrNull(0)?.toString(),
            message = args?.getOrNull(1)?.toString() ?: "ElnoTo interstitial load failed.",
            extra = buildFullScreenInfo(record, extra),
          )
        }

        "onFullScreenVideoCached" -> {
          // When the cached callback carries no ad object, the one from onFullScreenVideoAdLoad is
          // reused and its listener rebound; ready is forced true afterwards.
          val adObject = args?.getOrNull(0) ?: record.adObject
          if (adObject != null) {
            record.adObject = adObject
            bindFullScreenListener(record, adObject)
            record.ready = isInterstitialReady(adObject)
          }
          if (!record.ready) {
            record.ready = true
          }
          sendEvent(
            event = "cached",
            adType = "interstitial",
            placementId = record.placementId,
            instanceId = record.instanceId,
            extra = buildFullScreenInfo(record, emptyMap()),
          )
        }

        "onFullScreenVideoAdLoad" -> {
          val adObject = args?.getOrNull(0)
          if (adObject != null) {
            record.adObject = adObject
            bindFullScreenListener(record, adObject)
            record.ready = isInterstitialReady(adObject)
          }
          sendEvent(
            event = "load_success",
            adType = "interstitial",
            placementId = record.placementId,
            instanceId = record.instanceId,
            extra = buildFullScreenInfo(record, emptyMap()),
          )
        }
      }
      return null
    }
  }

  private inner class FullScreenAdListenerHandler(
    private val instanceId: String,
  ) : InvocationHandler {
    override fun invoke(proxy: Any?, method: Method, args: Array<out Any?>?): Any? {
      val record = interstitialAds[instanceId] ?: return null
      when (method.name) {
        "onAdShow" -> {
          sendEvent(
            event = "show_success",
            adType = "interstitial",
            placementId = record.placementId,
            instanceId = record.instanceId,
            extra = buildFullScreenInfo(record, emptyMap()),
          )
          sendEvent(
            event = "impression",
            adType = "interstitial",
            placementId = record.placementId,
            instanceId = record.instanceId,
            extra = buildFullScreenInfo(record, emptyMap()),
          )
          sendEvent(
            event = "video_start",
            adType = "interstitial",
            placementId = record.placementId,
            instanceId = record.instanceId,
            extra = buildFullScreenInfo(record, emptyMap()),
          )
        }

        "onAdVideoBarClick" -> {
          sendEvent(
            event = "clicked",
            adType = "interstitial",
            placementId = record.placementId,
            instanceId = record.instanceId,
            extra = buildFullScreenInfo(record, emptyMap()),
          )
        }

        "onAdClose" -> {
          // Closing marks the ad used, so a later show answers ad_not_ready until isReady rereads
          // readiness from the ad object.
          record.ready = false
          sendEvent(
            event = "closed",
            adType = "interstitial",
            placementId = record.placementId,
            instanceId = record.instanceId,
            extra = buildFullScreenInfo(record, emptyMap()),
          )
        }

        "onVideoComplete" -> {
          sendEvent(
            event = "video_end",
            adType = "interstitial",
            placementId = record.placementId,
            instanceId = record.instanceId,
            extra = buildFullScreenInfo(record, emptyMap()),
          )
        }

        "onSkippedVideo" -> {
          sendEvent(
            event = "skipped",
            adType = "interstitial",
            placementId = record.placementId,
            instanceId = record.instanceId,
            extra = buildFullScreenInfo(record, emptyMap()),
          )
        }
      }
      return null
    }
  }

  private inner class SplashLoadHandler(
    private val instanceId: String,
  ) : InvocationHandler {
    override fun invoke(proxy: Any?, method: Method, args: Array<out Any?>?): Any? {
      // onSplashLoadFail carries the error object first and onSplashRenderFail carries it second;
      // the code and message are read from it reflectively.
      val record = splashAds[instanceId] ?: return null
      when (method.name) {
        "onSplashLoadFail" -> {
          // Only a load failure removes the record; a render failure keeps it together with its ad
          // object.
          splashAds.remove(instanceId)
          val error = args?.getOrNull(0)
          val extra = parseErrorInfo(error.extractErrorMessage())
          sendEvent(
            event = "load_failed",
            adType = "splash",
            placementId = record.placementId,
            instanceId = record.instanceId,
            code = error.extractErrorCode(),
            message = error.extractErrorMessage() ?: "ElnoTo splash load failed.",
            extra = buildSplashInfo(record, extra),
          )
        }

        "onSplashLoadSuccess" -> {
          val adObject = args?.getOrNull(0)
          if (adObject != null) {
            record.adObject = adObject
            bindSplashListener(record, adObject)
            record.ready = isSplashReady(adObject)
          }
          sendEvent(
            event = "load_success",
            adType = "splash",
            placementId = record.placementId,
            instanceId = record.instanceId,
            extra = buildSplashInfo(record, emptyMap()),
          )
        }

        "onSplashRenderSuccess" -> {
          val adObject = args?.getOrNull(0)
          if (adObject != null) {
            record.adObject = adObject
            bindSplashListener(record, adObject)
            // A successful render forces ready true without calling isSplashReady.
            record.ready = true
          }
          sendEvent(
            event = "render_success",
            adType = "splash",
            placementId = record.placementId,
            instanceId = record.instanceId,
            extra = buildSplashInfo(record, emptyMap()),
          )
        }

        "onSplashRenderFail" -> {
          val error = args?.getOrNull(1)
          val extra = parseErrorInfo(error.extractErrorMessage())
          sendEvent(
            event = "render_failed",
            adType = "splash",
            placementId = record.placementId,
            instanceId = record.instanceId,
            code = error.extractErrorCode(),
            message = error.extractErrorMessage() ?: "ElnoTo splash render failed.",
            extra = buildSplashInfo(record, extra),
          )
        }
      }
      return null
    }
  }

  private inner class SplashAdListenerHandler(
    private val instanceId: String,
  ) : InvocationHandler {
    override fun invoke(proxy: Any?, method: Method, args: Array<out Any?>?): Any? {
      val record = splashAds[instanceId] ?: return null
      when (method.name) {
        "onSplashAdShow" -> {
          sendEvent(
            event = "show_success",
            adType = "splash",
            placementId = record.placementId,
            instanceId = record.instanceId,
            extra = buildSplashInfo(record, emptyMap()),
          )
          sendEvent(
            event = "impression",
            adType = "splash",
            placementId = record.placementId,
            instanceId = record.instanceId,
            extra = buildSplashInfo(record, emptyMap()),
          )
        }

        "onSplashAdClick" -> {
          sendEvent(
            event = "clicked",
            adType = "splash",
            placementId = record.placementId,
            instanceId = record.instanceId,
            extra = buildSplashInfo(record, emptyMap()),
          )
        }

        "onSplashAdClose" -> {
          // Close releases everything but the record: the view is detached and the ad destroyed
          // and cleared, so isReady then answers false and show answers ad_not_ready. closeType is
          // the second callback argument.
          record.ready = false
          removeSplashView(record)
          record.adObject?.let(::destroyAdObject)
          record.adObject = null
          sendEvent(
            event = "closed",
            adType = "splash",
            placementId = record.placementId,
            instanceId = record.instanceId,
            extra = buildSplashInfo(record, mapOf("closeType" to args?.getOrNull(1))),
          )
        }
      }
      return null
    }
  }

  /**
   * Acts on the start callback by method name, and only on success and fail. fail reads the code
   * and message from its first two arguments, with fallbacks when they are missing.
   */
  private inner class SdkInitCallbackHandler(
    private val appId: String,
  ) : InvocationHandler {
    override fun invoke(proxy: Any?, method: Method, args: Array<out Any?>?): Any? {
      logDebug("TTAdSdk init callback method=${method.name} args=${args?.contentToString()}")
      when (method.name) {
        "success" -> notifyInitialized(appId)
        "fail" -> {
          notifyInitFailed(
            code = args?.getOrNull(0)?.toString() ?: "init_failed",
            message = args?.getOrNull(1)?.toString() ?: "ElnoTo Android SDK start failed.",
          )
        }
      }
      return null
    }
  }

  private fun startSdk(initArgs: Map<String, Any?>, appId: String) {
    val ttAdSdkClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk")
    val useMediation = initArgs["useMediation"]
    logDebug("startSdk begin appId=$appId useMediation=$useMediation privacyConfigured=${privacyConfig.isNotEmpty()}")
    // buildAdConfig 与 TTAdSdk.init 的异常分别包装
    val config = try {
      buildAdConfig(initArgs)
    } catch (buildError: Throwable) {
      throw IllegalStateException("buildAdConfig failed: ${buildError.describeError()}", buildError)
    }
    // The first public init whose first parameter takes a Context and that has at least two
    // parameters is used; only the two- and three-parameter forms are invoked, with null for the
    // third.
    val initMethod = ttAdSdkClass.methods.firstOrNull { method ->
      method.name == "init" &&
        method.parameterTypes.size >= 2 &&
        Context::class.java.isAssignableFrom(method.parameterTypes[0])
    } ?: throw IllegalStateException("TTAdSdk.init not found.")

    try {
      when (initMethod.parameterTypes.size) {
        2 -> initMethod.invoke(null, applicationContext, config)
        3 -> initMethod.invoke(null, applicationContext, config, null as Any?)
        else -> throw IllegalStateException("Unsupported TTAdSdk.init signature.")
      }
      logDebug("TTAdSdk.init invoked")
    } catch (initError: Throwable) {
      // describeError later reports the innermost cause, so an init that threw
      // RuntimeException("boom") reaches Dart as java.lang.RuntimeException: boom without this
      // prefix.
      throw IllegalStateException("TTAdSdk.init failed: ${initError.describeError()}", initError)
    }

    // If init alone made the SDK ready, start is skipped and the queued replies are answered at
    // once.
    if (isSdkReady()) {
      logDebug("TTAdSdk already ready after init")
      notifyInitialized(appId)
      return
    }

    // Otherwise start receives a proxy callback, and the queued replies wait for its success or
    // fail.
    val callbackClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk\$Callback")
    val callback = Proxy.newProxyInstance(
      callbackClass.classLoader,
      arrayOf(callbackClass),
      SdkInitCallbackHandler(appId),
    )
    val startMethod = ttAdSdkClass.methods.firstOrNull { method ->
      method.name == "start" &&
        method.parameterCount == 1 &&
        method.parameterTypes[0].isAssignableFrom(callbackClass)
    } ?: throw IllegalStateException("TTAdSdk.start not found.")

    try {
      startMethod.invoke(null, callback)
      logDebug("TTAdSdk.start invoked")
    } catch (startError: Throwable) {
      throw IllegalStateException("TTAdSdk.start failed: ${startError.describeError()}", startError)
    }
  }

  private fun notifyInitFailed(code: String, message: String) {
    // Both flags are reset so the next init call starts over.
    initialized = false
    initStarted = false
    sendEvent(
      event = "init_failed",
      code = code,
      message = message,
      extra = mapOf(
        "sdkIntegrated" to isNativeIntegrated(),
        "privacyConfigured" to privacyConfig.isNotEmpty(),
      ),
    )

    // The list is copied and cleared before posting, so each reply is answered once and an init
    // arriving later queues afresh.
    val callbacks = pendingInitResults.toList()
    pendingInitResults.clear()
    callbacks.forEach { callback ->
      mainHandler.post {
        callback.error(code, message, null)
      }
    }
  }

  private fun notifyInitialized(appId: String) {
    // Ignores a success that arrives after initialization already completed, so no second
    // initialized event is sent.
    if (initialized && !initStarted) {
      return
    }
    initialized = true
    initStarted = false
    sendEvent(
      event = "initialized",
      message = "ElnoTo Android bridge initialized. SDK is ready for load/show.",
      extra = mapOf(
        "appId" to appId,
        "sdkIntegrated" to true,
        "privacyConfigured" to privacyConfig.isNotEmpty(),
      ),
    )

    val callbacks = pendingInitResults.toList()
    pendingInitResults.clear()
    callbacks.forEach { callback ->
      mainHandler.post {
        callback.success(null)
      }
    }
  }

  private fun buildAdConfig(initArgs: Map<String, Any?>): Any {
    val adConfigClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdConfig\$Builder")
    val builder = adConfigClass.getDeclaredConstructor().newInstance()
    // useMediation defaults to true when absent or not a Boolean; debug falls back to logEnabled
    // and appName to the package name.
    val useMediation = initArgs["useMediation"] as? Boolean ?: true

    invokeMethod(builder, "appId", initArgs["appId"]?.toString())
    invokeMethod(builder, "appName", initArgs["appName"]?.toString() ?: applicationContext.packageName)
    invokeMethod(builder, "debug", initArgs["debug"] as? Boolean ?: logEnabled)
    invokeMethod(builder, "useTextureView", true)
    invokeMethod(builder, "allowShowNotify", true)
    invokeMethod(builder, "allowShowPageWhenScreenLock", true)
    invokeMethod(builder, "supportMultiProcess", false)
    invokeMethod(builder, "useMediation", useMediation)
    // The controller copies the privacy map now, so privacy changes after this build do not reach
    // it.
    invokeMethod(builder, "customController", buildCustomController())

    buildMediationConfig(initArgs)?.let { config ->
      invokeMethod(builder, "setMediationConfig", config)
    }

    return invokeAndRequireResult(builder, "build")
  }

  private fun buildMediationConfig(initArgs: Map<String, Any?>): Any? {
    val mediationConfigBuilderClass = runCatching {
      Class.forName("com.bytedance.sdk.openadsdk.mediation.init.MediationConfig\$Builder")
    }.getOrNull() ?: return null

    // Each optional field below is set only when present and non-empty; customLocalConfig goes in
    // as a JSONObject and customMap as a plain map.
    val builder = mediationConfigBuilderClass.getDeclaredConstructor().newInstance()

    // A non-blank userId from init is passed as the publisher device id.
    initArgs["userId"]?.toString()
      ?.takeIf { it.isNotBlank() }
      ?.let { userId ->
        invokeMethod(builder, "setPublisherDid", userId)
      }

    (initArgs["customLocalConfig"] as? Map<*, *>)
      ?.stringifyKeys()
      ?.takeIf { it.isNotEmpty() }
      ?.let { customLocalConfig ->
        invokeMethod(builder, "setCustomLocalConfig", JSONObject(customLocalConfig))
      }

    (initArgs["customMap"] as? Map<*, *>)
      ?.stringifyKeys()
      ?.takeIf { it.isNotEmpty() }
      ?.let { customMap ->
        invokeMethod(builder, "setLocalExtra", customMap)
      }

    return invokeAndRequireResult(builder, "build")
  }

  private fun buildCustomController(): Any {
    // toMap copies the map, so the controller keeps the values from this moment.
    val config = privacyConfig.toMap()
    return object : TTCustomController() {
      override fun isCanUsePhoneState(): Boolean = config["canUsePhoneState"].truthy()
      // Identifiers are returned only when their flag is truthy; otherwise, or when the value is
      // missing, an empty string is returned.
      override fun getDevOaid(): String = if (config["canUseOaid"].truthy()) config["oaid"]?.toString().orEmpty() else ""
      override fun isCanUseWifiState(): Boolean = config["canUseWifiState"].truthy()
      override fun getAndroidId(): String = if (isCanUseAndroidId()) config["androidId"]?.toString().orEmpty() else ""
      override fun getMediationPrivacyConfig(): IMediationPrivacyConfig = MediationPrivacyConfig(config)
      override fun isCanUseLocation(): Boolean = config["canUseLocation"].truthy()
      // A location needs canUseLocation and both coordinates parseable by coerceDouble; latitude
      // given as the string "31.2" works, while "n/a" gives null.
      override fun getTTLocation(): LocationProvider? {
        if (!isCanUseLocation()) return null
        val latitude = coerceDouble(config["latitude"]) ?: return null
        val longitude = coerceDouble(config["longitude"]) ?: return null
        return LocationInfo(latitude, longitude)
      }
      override fun isCanUseAndroidId(): Boolean = config["canUseAndroidId"].truthy()
      override fun alist(): Boolean = config["canUseAppList"].truthy()
      override fun isCanUseWriteExternal(): Boolean = config["canUseWriteExternal"].truthy()
      // Reads the customMap key of the privacy map, not init's customMap; null values are dropped
      // because the return type allows none.
      override fun userPrivacyConfig(): Map<String, Any> {
        return (config["customMap"] as? Map<*, *>)
          ?.stringifyKeys()
          .orEmpty()
          .filterValues { it != null }
          .mapValues { it.value as Any }
      }
    }
  }

  private fun readSdkVersion(): String? {
    // Tries zero-argument version getters on the ad manager first, then static ones on the SDK
    // class; blank results and any reflection error yield null.
    return runCatching {
      val ttAdSdkClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk")

      val adManagerValue = ttAdSdkClass.methods
        .firstOrNull { it.name == "getAdManager" && it.parameterCount == 0 }
        ?.invoke(null)

      val fromAdManager = adManagerValue?.javaClass?.methods
        ?.firstOrNull { method ->
          (method.name == "getSDKVersion" || method.name == "getSdkVersion" || method.name == "getVersion") &&
            method.parameterCount == 0
        }
        ?.invoke(adManagerValue)
        ?.toString()
        ?.takeIf { it.isNotBlank() }
      if (fromAdManager != null) {
        return@runCatching fromAdManager
      }

      ttAdSdkClass.methods
        .firstOrNull { method ->
          (method.name == "getSDKVersion" || method.name == "getSdkVersion" || method.name == "getVersion") &&
            method.parameterCount == 0
        }
        ?.invoke(null)
        ?.toString()
        ?.takeIf { it.isNotBlank() }
    }.getOrNull()
  }

  private fun isNativeIntegrated(): Boolean = true

  /**
   * isSdkReady is preferred, and isInitSuccess is used only when it is missing; anything but a
   * true result, including an error, reads as not ready.
   */
  private fun isSdkReady(): Boolean {
    return runCatching {
      val ttAdSdkClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk")
      val method = ttAdSdkClass.methods.firstOrNull { it.name == "isSdkReady" && it.parameterCount == 0 }
      val ready = if (method == null) {
        ttAdSdkClass.methods
          .firstOrNull { it.name == "isInitSuccess" && it.parameterCount == 0 }
          ?.invoke(null)
      } else {
        method.invoke(null)
      }
      ready == true
    }.getOrDefault(false)
  }

  private fun isInterstitialReady(adObject: Any): Boolean {
    // A Boolean from the mediation manager decides. Otherwise the ad counts as ready only while
    // its expiration timestamp, read as a Long, lies in the future: a timestamp 1000 ms ahead
    // gives true, and a missing one gives false.
    readManagerReady(adObject)?.let { return it }
    val expirationTimestamp = callGetter(adObject, "getExpirationTimestamp") as? Long
    return expirationTimestamp?.let { it > System.currentTimeMillis() } ?: false
  }

  private fun isRewardedReady(adObject: Any): Boolean {
    readManagerReady(adObject)?.let { return it }
    val expirationTimestamp = callGetter(adObject, "getExpirationTimestamp") as? Long
    return expirationTimestamp?.let { it > System.currentTimeMillis() } ?: false
  }

  private fun isSplashReady(adObject: Any): Boolean {
    // Without an answer from the manager, the ad counts as ready when it exposes a splash view.
    readManagerReady(adObject)?.let { return it }
    return callGetter(adObject, "getSplashView") != null
  }

  private fun readManagerReady(adObject: Any): Boolean? {
    // null means undecided: there is no manager, or its isReady is missing or not Boolean.
    val manager = callGetter(adObject, "getMediationManager") ?: return null
    return callGetter(manager, "isReady") as? Boolean
  }

  private fun destroyAdObject(adObject: Any) {
    // Destruction goes only through the mediation manager; an ad object without one is left alone.
    val manager = callGetter(adObject, "getMediationManager") ?: return
    invokeMethod(manager, "destroy")
  }

  private fun parseErrorInfo(raw: String?): Map<String, Any?> {
    // Expects a JSON array of per-network objects. Example: [{"adn_name":"a","error_code":1}]
    // yields rawErrorMessage plus one detail, with empty strings for missing text fields and 0 for
    // a missing code. Non-JSON text, or an array with no objects, yields only rawErrorMessage, and
    // blank input yields an empty map.
    val value = raw?.trim().orEmpty()
    if (value.isEmpty()) return emptyMap()
    return runCatching {
      val list = mutableListOf<Map<String, Any?>>()
      val array = JSONArray(value)
      for (index in 0 until array.length()) {
        val item = array.optJSONObject(index) ?: continue
        list += mapOf(
          "adnName" to item.optString("adn_name"),
          "mediationRit" to item.optString("mediation_rit"),
          "adType" to item.optString("ad_type"),
          "errorCode" to item.optInt("error_code"),
          "errorMsg" to item.optString("error_msg"),
        )
      }
      if (list.isEmpty()) {
        mapOf("rawErrorMessage" to value)
      } else {
        mapOf(
          "rawErrorMessage" to value,
          "adnLoadErrorDetail" to list,
        )
      }
    }.getOrElse { mapOf("rawErrorMessage" to value) }
  }

  private fun sendEvent(
    event: String,
    adType: String? = null,
    placementId: String? = null,
    instanceId: String? = null,
    code: String? = null,
    message: String? = null,
    extra: Map<String, Any?> = emptyMap(),
  ) {
    // All seven keys are present in every payload even when null, so Dart can read them without
    // checks.
    val payload = mapOf(
      "event" to event,
      "adType" to adType,
      "placementId" to placementId,
      "instanceId" to instanceId,
      "code" to code,
      "message" to message,
      "extra" to extra,
    )
    if (logEnabled) {
      formatEventLog(payload)
    }
    // Delivery is deferred to the main looper and eventSink is read when the post runs, so a
    // cancel in between drops the event.
    mainHandler.post {
      deliverEvent(payload)
    }
  }

  private fun deliverEvent(payload: Map<String, Any?>) {
    eventSink?.success(payload)
  }

  /**
   * Example: {event: load_failed, adType: null, placementId: p1, code: 1} gives "event=load_failed
   * adType=sdk placementId=p1 code=1"; a blank code or message and an empty extra are left out.
   */
  private fun formatEventLog(payload: Map<String, Any?>): String {
    val event = payload["event"]?.toString().orEmpty()
    val adType = payload["adType"]?.toString().orEmpty().ifBlank { "sdk" }
    val placementId = payload["placementId"]?.toString().orEmpty().ifBlank { "-" }
    val code = payload["code"]?.toString().orEmpty()
    val message = payload["message"]?.toString().orEmpty()
    val extra = payload["extra"] as? Map<*, *>
    val extraText = if (extra != null && extra.isNotEmpty()) " extra=${extra.stringifyKeys()}" else ""
    return "event=$event adType=$adType placementId=$placementId" +
      (if (code.isBlank()) "" else " code=$code") +
      (if (message.isBlank()) "" else " msg=$message") +
      extraText
  }

  private fun logDebug(message: String) {}

  /**
   * false means no public method has that name, arity and compatible arguments; exceptions from
   * the call itself propagate, wrapped by reflection.
   */
  private fun invokeMethod(target: Any, methodName: String, vararg args: Any?): Boolean {
    val method = findMethod(target.javaClass, methodName, args) ?: return false
    method.invoke(target, *args)
    return true
  }

  private fun invokeAndRequireResult(target: Any, methodName: String, vararg args: Any?): Any {
    // Used for build steps: a missing method and a null return both throw with the same message.
    val method = findMethod(target.javaClass, methodName, args)
      ?: throw IllegalStateException("$methodName not found on ${target.javaClass.name}.")
    return method.invoke(target, *args)
      ?: throw IllegalStateException("$methodName not found on ${target.javaClass.name}.")
  }

  private fun findMethod(targetClass: Class<*>, methodName: String, args: Array<out Any?>): Method? {
    // Searches public methods, inherited ones included, and returns the first whose name, arity
    // and argument types fit; among overloads that fit the same arguments, whichever getMethods
    // lists first is used.
    return targetClass.methods.firstOrNull { method ->
      method.name == methodName &&
        method.parameterTypes.size == args.size &&
        method.parameterTypes.indices.all { index -> isAssignable(method.parameterTypes[index], args[index]) }
    }
  }

  private fun isAssignable(targetType: Class<*>, value: Any?): Boolean {
    // null fits any non-primitive parameter. Primitive parameter types are mapped to their wrapper
    // class, so a boxed Int matches an int parameter, as in setAdCount(1).
    if (value == null) return !targetType.isPrimitive
    return targetType.kotlin.javaObjectType.isAssignableFrom(value.javaClass)
  }

  private class MediationPrivacyConfig(
    private val config: Map<String, Any?>,
  ) : IMediationPrivacyConfig {
    /**
     * Both answers come from the privacy snapshot passed in by buildCustomController.
     */
    override fun isLimitPersonalAds(): Boolean {
      return config["isLimitPersonalAds"].truthy()
    }

    override fun isProgrammaticRecommend(): Boolean {
      return config["isProgrammaticRecommend"].truthy()
    }
  }

  private class LocationInfo(
    private val latitude: Double,
    private val longitude: Double,
  ) : LocationProvider {
    override fun getLatitude(): Double = latitude
    override fun getLongitude(): Double = longitude
  }

  private companion object {
    /**
     * These names must match the channels opened on the Dart side.
     */
    const val METHOD_CHANNEL = "nv_elnoto_ads"
    const val EVENT_CHANNEL = "nv_elnoto_ads/events"
  }

  /**
   * adObject is filled by load callbacks, and ready caches the last readiness seen; rewarded is
   * set by the reward callbacks and reported in event extras.
   */
  private data class RewardedAdRecord(
    val instanceId: String,
    val placementId: String,
    val sceneId: String?,
    val userId: String?,
    val rewardName: String?,
    val rewardAmount: Int?,
    val extra: Map<String, Any?>,
    var adObject: Any? = null,
    var ready: Boolean = false,
    var rewarded: Boolean = false,
  )

  private data class FullScreenAdRecord(
    val instanceId: String,
    val placementId: String,
    val sceneId: String?,
    val extra: Map<String, Any?>,
    var adObject: Any? = null,
    var ready: Boolean = false,
  )

  /**
   * container holds the shell view while a splash is shown and is null otherwise.
   */
  private data class SplashAdRecord(
    val instanceId: String,
    val placementId: String,
    val sceneId: String?,
    val extra: Map<String, Any?>,
    var adObject: Any? = null,
    var ready: Boolean = false,
    var container: ViewGroup? = null,
  )
}

// ──── 顶层工具函数 ────

private fun Any?.truthy(): Boolean {
  // Examples: "TRUE" and "1" are true and "yes" is false; 2.5 becomes 2 and is true, 0.5 becomes 0
  // and is false; other types are false.
  return when (this) {
    null -> false
    is Boolean -> this
    is Number -> toInt() != 0
    is String -> equals("true", ignoreCase = true) || this == "1"
    else -> false
  }
}

private fun Map<*, *>.stringifyKeys(): Map<String, Any?> {
  // Keys are converted with toString; if two keys give the same text, the later entry wins.
  return entries.associate { (key, value) -> key.toString() to value }
}

private fun Any?.toStringMap(): Map<String, Any?>? {
  return (this as? Map<*, *>)?.stringifyKeys()
}

/**
 * Copies only real List values; arrays and other collections give null.
 */
private fun Any?.toNullableList(): List<Any?>? {
  return (this as? List<*>)?.toList()
}

private fun Any?.extractErrorCode(): String? {
  // The string getters are tried first and skip blank results; the raw getters then return the
  // value's text even when blank. Example: a getCode returning 0 gives "0".
  if (this == null) return null
  callStringGetter(this, "getCode")?.let { return it }
  callStringGetter(this, "getErrorCode")?.let { return it }
  callGetter(this, "getCode")?.toString()?.let { return it }
  return callGetter(this, "getErrorCode")?.toString()
}

private fun Any?.extractErrorMessage(): String? {
  // Falls back to the object's own toString when neither message getter yields text.
  if (this == null) return null
  callStringGetter(this, "getMsg")?.let { return it }
  callStringGetter(this, "getErrorMsg")?.let { return it }
  return toString().takeIf { it.isNotBlank() }
}

private fun coerceDouble(rawValue: Any?): Double? {
  return when (rawValue) {
    is Number -> rawValue.toDouble()
    is String -> rawValue.toDoubleOrNull()
    else -> null
  }
}

private fun Throwable.unwrap(): Throwable {
  // Follows the target of each InvocationTargetException, or otherwise the cause, down to the
  // innermost throwable; it stops when there is none or when a throwable is its own cause.
  var current = this
  while (true) {
    val next = (current as? InvocationTargetException)?.targetException ?: current.cause
    if (next == null || next === current) return current
    current = next
  }
}

private fun Throwable.describeError(fallback: String = "Unknown error."): String {
  val unwrapped = unwrap()
  val className = unwrapped::class.java.name
  // The innermost message is preferred, with the outer one as fallback; the class name always
  // comes from the innermost throwable.
  val message = unwrapped.message?.takeIf { it.isNotBlank() } ?: message?.takeIf { it.isNotBlank() }
  return when {
    message != null -> "$className: $message"
    className.isNotBlank() -> className
    else -> fallback
  }
}

private fun callGetter(target: Any, methodName: String): Any? {
  // Any failure, including a missing getter, is turned into null.
  return runCatching {
    target.javaClass.methods.firstOrNull { it.name == methodName && it.parameterCount == 0 }?.invoke(target)
  }.getOrNull()
}

private fun callStringGetter(target: Any, methodName: String): String? {
  // Combines callGetter with toString and drops blank text, so an absent getter and an empty value
  // both give null.
  return callGetter(target, methodName)?.toString()?.takeIf { it.isNotBlank() }
}
