// Stand-in for the Sigmob network's privacy controller (the SDK is not served here).
package com.sigmob.windad;

public abstract class WindCustomController {
    public boolean isCanUseAppList() { return true; }
}
