// Stand-in for the CSJ/Pangle ad SDK's start settings (the SDK is not served here).
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;

public final class TTAdConfig {
    public final String appId;
    public final String appName;
    public final boolean debug;
    public final boolean useMediation;
    public final TTCustomController customController;
    public final MediationConfig mediationConfig;

    private TTAdConfig(Builder builder) {
        appId = builder.appId;
        appName = builder.appName;
        debug = builder.debug;
        useMediation = builder.useMediation;
        customController = builder.customController;
        mediationConfig = builder.mediationConfig;
    }

    public static final class Builder {
        private String appId;
        private String appName;
        private boolean debug;
        private boolean useMediation;
        private TTCustomController customController;
        private MediationConfig mediationConfig;

        public Builder appId(String id) { appId = id; return this; }

        public Builder appName(String name) { appName = name; return this; }

        public Builder debug(boolean value) { debug = value; return this; }

        public Builder useTextureView(boolean value) { return this; }

        public Builder allowShowNotify(boolean value) { return this; }

        public Builder allowShowPageWhenScreenLock(boolean value) { return this; }

        public Builder supportMultiProcess(boolean value) { return this; }

        public Builder useMediation(boolean value) { useMediation = value; return this; }

        public Builder customController(TTCustomController controller) { customController = controller; return this; }

        public Builder setMediationConfig(MediationConfig config) { mediationConfig = config; return this; }

        public TTAdConfig build() { return new TTAdConfig(this); }
    }
}
