// Stand-in for the CSJ/Pangle ad SDK's ad manager (ad services are not rebuilt here).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {
    public static final String VERSION = "stand-in";

    public TTAdNative createAdNative(Context context) { return new TTAdNative(context); }

    public String getSDKVersion() { return VERSION; }
}
