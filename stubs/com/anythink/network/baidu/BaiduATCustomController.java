// Stand-in for the Taku (AnyThink) Baidu network's privacy controller (the SDK is not served here).
package com.anythink.network.baidu;

public abstract class BaiduATCustomController {
    public boolean getPermissionAppList() { return true; }

    public boolean getPermissionRunningApp() { return true; }

    public boolean getPermissionAppUpdate() { return true; }
}
