// Stand-in for the CSJ/Pangle ad SDK's entry point (ad services are not rebuilt here): init keeps the
// config, start succeeds for a config with an app id, and the ad manager serves stand-in ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static final int NOT_INITIALIZED = 4000;
    private static TTAdConfig config;
    private static boolean ready;
    private static final TTAdManager manager = new TTAdManager();

    private TTAdSdk() {}

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        ready = false;
    }

    public static void start(Callback callback) {
        if (config == null || config.appId == null || config.appId.isEmpty()) {
            callback.fail(NOT_INITIALIZED, "TTAdSdk.init was not called with an app id");
            return;
        }
        ready = true;
        callback.success();
    }

    public static boolean isSdkReady() { return ready; }

    public static TTAdManager getAdManager() { return manager; }
}
