/*
 * Has the TTCustomController report, through alist, that app-list access is refused.
 */
package com.norreria.nv_taku_ads

import com.bytedance.sdk.openadsdk.TTCustomController

/**
 * 穿山甲SDK 自定义配置类
 * 用于隐私合规配置
 */
class NvTakuAdsTtCustomController : TTCustomController() {
    /**
     * 是否允许获取应用安装列表
     * 返回false表示禁止获取
     */
    override fun alist(): Boolean {
        return false
    }

}
