// Stand-in for the CSJ/Pangle ad SDK's ad request (the SDK is not served here).
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

public final class AdSlot {
    public final String codeId;
    public final String userId;
    public final String mediaExtra;
    public final MediationAdSlot mediationAdSlot;

    private AdSlot(Builder builder) {
        codeId = builder.codeId;
        userId = builder.userId;
        mediaExtra = builder.mediaExtra;
        mediationAdSlot = builder.mediationAdSlot;
    }

    public static final class Builder {
        private String codeId;
        private String userId;
        private String mediaExtra;
        private MediationAdSlot mediationAdSlot;

        public Builder setCodeId(String id) { codeId = id; return this; }

        public Builder setSupportDeepLink(boolean value) { return this; }

        public Builder setOrientation(int orientation) { return this; }

        public Builder setAdCount(int count) { return this; }

        public Builder setUserID(String id) { userId = id; return this; }

        public Builder setImageAcceptedSize(int width, int height) { return this; }

        public Builder setExpressViewAcceptedSize(float width, float height) { return this; }

        public Builder setMediaExtra(String extra) { mediaExtra = extra; return this; }

        public Builder setMediationAdSlot(MediationAdSlot slot) { mediationAdSlot = slot; return this; }

        public AdSlot build() { return new AdSlot(this); }
    }
}
