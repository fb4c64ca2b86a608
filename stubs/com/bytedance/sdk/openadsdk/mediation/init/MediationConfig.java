// Stand-in for the CSJ/Pangle ad SDK's mediation settings (the SDK is not served here): accepted, not used.
package com.bytedance.sdk.openadsdk.mediation.init;

import java.util.Map;
import org.json.JSONObject;

public final class MediationConfig {
    public static final class Builder {
        public Builder setPublisherDid(String did) { return this; }

        public Builder setCustomLocalConfig(JSONObject config) { return this; }

        public Builder setLocalExtra(Map<String, Object> extra) { return this; }

        public MediationConfig build() { return new MediationConfig(); }
    }
}
