// Stand-in for the CSJ/Pangle ad SDK's full-screen video (ad services are not rebuilt here): showing it
// plays through at once: shown, completed, closed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public final class TTFullScreenVideoAd {
    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private final long expirationTimestamp;
    private final MediationBaseManager manager;
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd(long expirationTimestamp) {
        this.expirationTimestamp = expirationTimestamp;
        this.manager = new MediationBaseManager(expirationTimestamp);
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) { this.listener = listener; }

    public long getExpirationTimestamp() { return expirationTimestamp; }

    public MediationBaseManager getMediationManager() { return manager; }

    public void showFullScreenVideoAd(Activity activity) {
        if (!manager.isReady()) throw new IllegalStateException("full-screen ad is not ready");
        manager.markShown();
        if (listener == null) return;
        listener.onAdShow();
        listener.onVideoComplete();
        listener.onAdClose();
    }
}
