/*
 * Asserts that each of the three ad networks' custom controllers refuses the app list, and the
 * first one also refuses running apps and app updates.
 */
package com.norreria.nv_taku_ads

import org.junit.Assert.assertFalse
import org.junit.Test

class PrivacyControllersTest {
    @Test
    fun everyNetworkIsRefusedTheDeviceData() {
        val baidu = NvTakuAdsBaiduCustomController()
        assertFalse(baidu.permissionAppList || baidu.permissionRunningApp || baidu.permissionAppUpdate)
        assertFalse(NvTakuAdsTtCustomController().alist())
        assertFalse(NvTakuAdsWindCustomController().isCanUseAppList)
    }
}
