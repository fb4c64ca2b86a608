// Stand-in for the CSJ/Pangle ad SDK's privacy controller (the SDK is not served here): what an app
// lets the SDK read. Every answer defaults to no.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;
import java.util.Map;

public abstract class TTCustomController {
    public boolean isCanUsePhoneState() { return false; }

    public String getDevOaid() { return null; }

    public boolean isCanUseWifiState() { return false; }

    public String getAndroidId() { return null; }

    public IMediationPrivacyConfig getMediationPrivacyConfig() { return null; }

    public boolean isCanUseLocation() { return false; }

    public LocationProvider getTTLocation() { return null; }

    public boolean isCanUseAndroidId() { return false; }

    public boolean alist() { return false; }

    public boolean isCanUseWriteExternal() { return false; }

    public Map<String, Object> userPrivacyConfig() { return null; }
}
