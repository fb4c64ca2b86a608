// Stand-in for the CSJ/Pangle ad SDK's loader (ad services are not rebuilt here): a slot with a
// numeric code id loads a stand-in ad at once; a blank or non-numeric (unknown) one fails through the
// listener's error callback.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Each load answers inside the call, unlike the SDK, which calls back after a network load, and
 * the splash timeout is ignored. An all-digit code id gets a new ad that expires in 30 minutes,
 * passed to the load callback and then the cached or render one. Any other id, or null, gets error
 * 20001.
 */
public final class TTAdNative {
    public static final int INVALID_CODE_ID = 20001;
    static final long AD_LIFETIME_MS = 30 * 60 * 1000L;

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    private static boolean knownSlot(AdSlot slot) {
        return slot.codeId != null && slot.codeId.matches("[0-9]+");
    }

    private static long expiration() {
        return System.currentTimeMillis() + AD_LIFETIME_MS;
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        if (!knownSlot(slot)) {
            listener.onError(INVALID_CODE_ID, "unknown code id: " + slot.codeId);
            return;
        }
        TTRewardVideoAd ad = new TTRewardVideoAd(expiration());
        listener.onRewardVideoAdLoad(ad);
        listener.onRewardVideoCached(ad);
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        if (!knownSlot(slot)) {
            listener.onError(INVALID_CODE_ID, "unknown code id: " + slot.codeId);
            return;
        }
        TTFullScreenVideoAd ad = new TTFullScreenVideoAd(expiration());
        listener.onFullScreenVideoAdLoad(ad);
        listener.onFullScreenVideoCached(ad);
    }

    public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeout) {
        if (!knownSlot(slot)) {
            listener.onSplashLoadFail(new CSJAdError(INVALID_CODE_ID, "unknown code id: " + slot.codeId));
            return;
        }
        CSJSplashAd ad = new CSJSplashAd(context, expiration());
        listener.onSplashLoadSuccess(ad);
        listener.onSplashRenderSuccess(ad);
    }
}
