// Shared by the CSJ/Pangle ad stand-ins (ad services are not rebuilt here): an ad's expiry and its
// mediation manager, which tells whether it can still be shown.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public abstract class StandInAd {
    private final long expirationTimestamp;
    private final MediationBaseManager manager;

    StandInAd(long expirationTimestamp) {
        this.expirationTimestamp = expirationTimestamp;
        this.manager = new MediationBaseManager(expirationTimestamp);
    }

    public long getExpirationTimestamp() { return expirationTimestamp; }

    public MediationBaseManager getMediationManager() { return manager; }

    /** Marks the ad shown; it can be shown once. */
    void use(String name) {
        if (!manager.isReady()) throw new IllegalStateException(name + " is not ready");
        manager.markShown();
    }
}
