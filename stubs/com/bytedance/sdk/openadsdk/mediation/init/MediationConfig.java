// Stand-in for the CSJ/Pangle ad SDK's mediation settings (the SDK is not served here).
package com.bytedance.sdk.openadsdk.mediation.init;

import java.util.Map;
import org.json.JSONObject;

public final class MediationConfig {
    public final String publisherDid;
    public final JSONObject customLocalConfig;
    public final Map<String, Object> localExtra;

    private MediationConfig(Builder builder) {
        publisherDid = builder.publisherDid;
        customLocalConfig = builder.customLocalConfig;
        localExtra = builder.localExtra;
    }

    public static final class Builder {
        private String publisherDid;
        private JSONObject customLocalConfig;
        private Map<String, Object> localExtra;

        public Builder setPublisherDid(String did) { publisherDid = did; return this; }

        public Builder setCustomLocalConfig(JSONObject config) { customLocalConfig = config; return this; }

        public Builder setLocalExtra(Map<String, Object> extra) { localExtra = extra; return this; }

        public MediationConfig build() { return new MediationConfig(this); }
    }
}
