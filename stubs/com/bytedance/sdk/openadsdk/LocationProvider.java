// Stand-in for the CSJ/Pangle ad SDK's location (the SDK is not served here).
package com.bytedance.sdk.openadsdk;

public interface LocationProvider {
    double getLatitude();

    double getLongitude();
}
