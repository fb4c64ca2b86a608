/*
 * Has WindCustomController report that the installed-app list may not be used.
 */
package com.norreria.nv_taku_ads

import com.sigmob.windad.WindCustomController

class NvTakuAdsWindCustomController : WindCustomController() {

    /**
     * 是否允许获取应用安装列表
     */
    override fun isCanUseAppList(): Boolean {
        return false
    }


}
