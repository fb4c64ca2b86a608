/*
 * Wraps the shared ApiClient behind a lazily created singleton, with one method per endpoint. init
 * must be called first so the client receives the application context. fetchBillInfo and
 * fetchAcConfig launch a GlobalScope coroutine on Dispatchers.IO and return immediately, handing
 * the response type and the caller's ApiCallback straight to the client. Bill requests go either
 * as multipart with an image or as plain text parameters.
 */
package com.norreria.bai.api

import android.content.Context
import app.billing.BillPrefs
import com.google.gson.reflect.TypeToken
import com.norreria.bai.model.AccessibilityConfig
import com.norreria.bai.model.BillInfoModel
import config.ApiUrls
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.net.ApiCallback
import app.net.ApiClient

/**
 * API服务封装
 * 
 * 提供统一的网络请求入口，封装底层网络客户端，简化调用方式。
 * 响应类型通过 Gson 的 TypeToken 指定，请求在 IO 协程中发起。
 * 
 */
class ApiService {
    
    private val client: ApiClient = ApiClient.getInstance()
    private var appContext: Context? = null
    
    companion object {
        /**
         * The volatile field plus the re-check inside synchronized ensures only one instance is
         * created when several threads call getInstance at once.
         */
        @Volatile
        private var instance: ApiService? = null
        
        fun getInstance(): ApiService {
            return instance ?: synchronized(this) {
                instance ?: ApiService().also { instance = it }
            }
        }
    }
    
    /**
     * 初始化，传入上下文
     */
    fun init(context: Context) {
        // Only the application context is kept, so a passed-in Activity or Service is not held by
        // this singleton.
        this.appContext = context.applicationContext
        client.init(context.applicationContext)
    }
    
    /**
     * 发起账单信息请求
     *
     * @param msg 消息文本内容
     * @param autoSourceType 自动记账来源类型
     * @param requestType 请求类型（默认 2）
     * @param bs 图片数据，为空时只提交文本参数
     * @param fileName 上传文件名
     * @param callback 回调
     */
    fun fetchBillInfo(
        msg: String,
        autoSourceType: Int,
        requestType: Int = 2,
        bs: ByteArray? = null,
        fileName: String = "screenshot.jpg",
        callback: ApiCallback
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            // All values are sent as strings; is_auto_account is always "1" and request_type
            // defaults to "2".
            val params = mapOf(
                "msg" to msg,
                "auto_source_type" to autoSourceType.toString(),
                "is_auto_account" to "1",
                "request_type" to requestType.toString()
            )

            // The image is uploaded only when it is non-empty and the V2 style is on; otherwise bs
            // is ignored and only the text parameters are posted, so a 0-byte array takes the
            // plain post.
            if (bs != null && bs.isNotEmpty() && BillPrefs.isV2Style()) {
                // 多部分表单：上传图片及文本参数
                val imageData = mapOf(
                    "file" to Pair(fileName, bs)
                )

                client.postMultipart(
                    ApiUrls.getBillUrl(),
                    params,
                    imageData,
                    responseType = object : TypeToken<BillInfoModel>() {}.type,
                    callback = callback
                )
            } else {
                // 仅提交文本参数
                client.post(
                    ApiUrls.getBillUrl(),
                    params,
                    responseType = object : TypeToken<BillInfoModel>() {}.type,
                    callback = callback
                )
            }
        }
    }
    
    /**
     * 获取无障碍配置
     * 
     */
    fun fetchAcConfig(url: String, callback: ApiCallback) {
        GlobalScope.launch(Dispatchers.IO) {
            client.get(
                url,
                responseType = object : TypeToken<AccessibilityConfig>() {}.type,
                callback = callback
            )
        }
    }
    
    /**
     * 刷新Token
     * 
     */
    fun refreshToken() {
        // Unlike the fetch methods, this call runs on the caller's thread.
        client.refreshToken()
    }
}
