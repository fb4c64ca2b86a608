// Stand-in for the CSJ/Pangle ad SDK's rewarded video (ad services are not rebuilt here): showing it
// plays through at once: shown, completed, reward given, closed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public final class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    private final long expirationTimestamp;
    private final MediationBaseManager manager;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(long expirationTimestamp) {
        this.expirationTimestamp = expirationTimestamp;
        this.manager = new MediationBaseManager(expirationTimestamp);
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) { this.listener = listener; }

    public long getExpirationTimestamp() { return expirationTimestamp; }

    public MediationBaseManager getMediationManager() { return manager; }

    public void showRewardVideoAd(Activity activity) {
        if (!manager.isReady()) throw new IllegalStateException("rewarded ad is not ready");
        manager.markShown();
        if (listener == null) return;
        listener.onAdShow();
        listener.onVideoComplete();
        listener.onRewardArrived(true, 0, new Bundle());
        listener.onAdClose();
    }
}
