// Stand-in for the CSJ/Pangle ad SDK's mediation privacy answers (the SDK is not served here).
package com.bytedance.sdk.openadsdk.mediation.init;

public interface IMediationPrivacyConfig {
    boolean isLimitPersonalAds();

    boolean isProgrammaticRecommend();
}
