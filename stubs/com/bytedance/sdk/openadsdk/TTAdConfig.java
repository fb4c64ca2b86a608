// Stand-in for the CSJ/Pangle ad SDK's start settings (the SDK is not served here): the app id is kept,
// the other settings are accepted.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;

public final class TTAdConfig {
    public final String appId;

    private TTAdConfig(String appId) {
        this.appId = appId;
    }

    public static final class Builder {
        private String appId;

        public Builder appId(String id) { appId = id; return this; }

        public Builder appName(String name) { return this; }

        public Builder debug(boolean value) { return this; }

        public Builder useTextureView(boolean value) { return this; }

        public Builder allowShowNotify(boolean value) { return this; }

        public Builder allowShowPageWhenScreenLock(boolean value) { return this; }

        public Builder supportMultiProcess(boolean value) { return this; }

        public Builder useMediation(boolean value) { return this; }

        public Builder customController(TTCustomController controller) { return this; }

        public Builder setMediationConfig(MediationConfig config) { return this; }

        public TTAdConfig build() { return new TTAdConfig(appId); }
    }
}
