// Stand-in for the CSJ/Pangle ad SDK's mediation slot settings (the SDK is not served here).
package com.bytedance.sdk.openadsdk.mediation.ad;

import java.util.HashMap;
import java.util.Map;

public final class MediationAdSlot {
    public final String rewardName;
    public final int rewardAmount;
    public final String scenarioId;
    public final boolean muted;
    public final Map<String, Object> extraObject;
    public final MediationSplashRequestInfo splashRequestInfo;

    private MediationAdSlot(Builder builder) {
        rewardName = builder.rewardName;
        rewardAmount = builder.rewardAmount;
        scenarioId = builder.scenarioId;
        muted = builder.muted;
        extraObject = builder.extraObject;
        splashRequestInfo = builder.splashRequestInfo;
    }

    public static final class Builder {
        private String rewardName;
        private int rewardAmount;
        private String scenarioId;
        private boolean muted;
        private final Map<String, Object> extraObject = new HashMap<>();
        private MediationSplashRequestInfo splashRequestInfo;

        public Builder setRewardName(String name) { rewardName = name; return this; }

        public Builder setRewardAmount(int amount) { rewardAmount = amount; return this; }

        public Builder setScenarioId(String id) { scenarioId = id; return this; }

        public Builder setMuted(boolean value) { muted = value; return this; }

        public Builder setExtraObject(String key, Object value) { extraObject.put(key, value); return this; }

        public Builder setMediationSplashRequestInfo(MediationSplashRequestInfo info) { splashRequestInfo = info; return this; }

        public MediationAdSlot build() { return new MediationAdSlot(this); }
    }
}
