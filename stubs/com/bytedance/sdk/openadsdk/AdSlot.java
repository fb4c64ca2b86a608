// Stand-in for the CSJ/Pangle ad SDK's ad request (the SDK is not served here): the code id is kept, the
// other settings are accepted.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

public final class AdSlot {
    public final String codeId;

    private AdSlot(String codeId) {
        this.codeId = codeId;
    }

    public static final class Builder {
        private String codeId;

        public Builder setCodeId(String id) { codeId = id; return this; }

        public Builder setSupportDeepLink(boolean value) { return this; }

        public Builder setOrientation(int orientation) { return this; }

        public Builder setAdCount(int count) { return this; }

        public Builder setUserID(String id) { return this; }

        public Builder setImageAcceptedSize(int width, int height) { return this; }

        public Builder setExpressViewAcceptedSize(float width, float height) { return this; }

        public Builder setMediaExtra(String extra) { return this; }

        public Builder setMediationAdSlot(MediationAdSlot slot) { return this; }

        public AdSlot build() { return new AdSlot(codeId); }
    }
}
