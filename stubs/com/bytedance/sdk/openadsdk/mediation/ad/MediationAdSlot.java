// Stand-in for the CSJ/Pangle ad SDK's mediation slot settings (the SDK is not served here): accepted,
// not used.
package com.bytedance.sdk.openadsdk.mediation.ad;

public final class MediationAdSlot {
    public static final class Builder {
        public Builder setRewardName(String name) { return this; }

        public Builder setRewardAmount(int amount) { return this; }

        public Builder setScenarioId(String id) { return this; }

        public Builder setMuted(boolean value) { return this; }

        public Builder setExtraObject(String key, Object value) { return this; }

        public Builder setMediationSplashRequestInfo(MediationSplashRequestInfo info) { return this; }

        public MediationAdSlot build() { return new MediationAdSlot(); }
    }
}
