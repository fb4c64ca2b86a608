// Stand-in for the CSJ/Pangle ad SDK's per-ad mediation manager (the SDK is not served here): an ad is
// ready until it is shown, destroyed or expired.
package com.bytedance.sdk.openadsdk.mediation.manager;

public final class MediationBaseManager {
    private final long expirationTimestamp;
    private boolean used;
    private boolean destroyed;

    public MediationBaseManager(long expirationTimestamp) {
        this.expirationTimestamp = expirationTimestamp;
    }

    public boolean isReady() {
        return !used && !destroyed && System.currentTimeMillis() < expirationTimestamp;
    }

    public void markShown() { used = true; }

    public void destroy() { destroyed = true; }
}
