/*
 * Subclasses the Baidu network custom controller so that its app-list, running-app and app-update
 * permission queries report false.
 */
package com.norreria.nv_taku_ads

import com.anythink.network.baidu.BaiduATCustomController

class NvTakuAdsBaiduCustomController : BaiduATCustomController() {

    /**
     * 是否允许获取应用列表
     */
    override fun getPermissionAppList(): Boolean {
        return false
    }
    override fun getPermissionRunningApp(): Boolean {
        return false
    }
    override fun getPermissionAppUpdate(): Boolean {
        return false
    }


}
