/*
 * Process-wide HTTP client that sends asynchronous GET, form-encoded POST and multipart POST
 * requests through one OkHttp client and unwraps each JSON reply from a BaseResponse envelope.
 * init must run before any request, because it stores the application context, caches the token
 * and builds the client; a request made earlier reports code -1. Each request method builds its
 * request, passes it to applyHeaders, which adds the caller's headers and then the fixed client
 * headers, and enqueues it. Replies go through parseResponse, which calls exactly one of onSuccess
 * or onFailure on the caller's ApiCallback.
 */
package app.net

import android.content.Context

import app.billing.BillPrefs
import app.billing.DeviceInfo

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norreria.bai.api.response.BaseResponse

import java.io.IOException
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dispatcher
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class ApiClient {
    /**
     * Stays null until init runs; each request method checks it before use.
     */
    private var client: OkHttpClient? = null
    private val gson: Gson = Gson()
    /**
     * Overwritten by both refreshToken and readToken, so it holds whatever token was extracted
     * most recently.
     */
    private var token:String?=null;
    /**
     * Only used to look up the app's version name for the Client-Version header.
     */
    private var context: Context? = null

    companion object {
        @Volatile
        private var INSTANCE: ApiClient? = null

        fun getInstance(): ApiClient {
            // Double-checked locking: the unlocked read is the fast path, and the second check
            // inside synchronized means two racing threads still create only one instance;
            // @Volatile makes the published instance visible to other threads.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: ApiClient().also { INSTANCE = it }
            }
        }


    }

    /**
     * Calling this again replaces the client with a newly built one and re-reads the token.
     */
    fun init(context: Context) {
        this.context = context.applicationContext
        refreshToken()

        client = OkHttpClient.Builder()
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false) // 禁用连接失败重试
            .dispatcher(Dispatcher().apply {
                // Up to 64 calls run at once overall and 10 per host; further enqueued calls wait
                // in the dispatcher queue.
                maxRequests = 64
                maxRequestsPerHost = 10
            })
            .build()
    }

    /**
     * Matching ignores case and looks only at the suffix, so "Scan.JPEG" gives image/jpeg and
     * "notes.tar.gz" falls through to application/octet-stream.
     */
    private fun getMimeType(fileName: String): String {
        return when {
            fileName.endsWith(".png", ignoreCase = true) -> "image/png"
            fileName.endsWith(".jpg", ignoreCase = true) || fileName.endsWith(
                ".jpeg", ignoreCase = true
            ) -> "image/jpeg"

            fileName.endsWith(".gif", ignoreCase = true) -> "image/gif"
            fileName.endsWith(".webp", ignoreCase = true) -> "image/webp"
            fileName.endsWith(".pdf", ignoreCase = true) -> "application/pdf"
            fileName.endsWith(".txt", ignoreCase = true) -> "text/plain"

            else -> "application/octet-stream"
        }
    }


    /**
     * Caller headers go in first with addHeader, which appends rather than replaces, so a
     * caller-supplied Authorization ends up sent alongside the one added below.
     */
    private fun applyHeaders(builder: Request.Builder, headers: Map<String, String>?) {
        headers?.forEach { (k, v) ->
            builder.addHeader(k, v)
        }

        // The token is re-read from stored user info on every request, so a login or logout takes
        // effect without calling refreshToken.
        val token = readToken()

        // Falls back to "1.0.0" when init has not run or no version name is found, so the header
        // then reads "v1.0.0".
        val versionName: String = context?.packageManager
            ?.getPackageInfo(context?.getPackageName() ?: "", 0)?.versionName ?: "1.0.0"
        builder.addHeader("Client-Version", "v$versionName")
        builder.addHeader("Client-App-Type", "1")
        // Sent even when no token was found, in which case the value is an empty string.
        builder.addHeader("Authorization", token)
        builder.addHeader("Client-Device-ID", DeviceInfo().deviceId())
        // Model is upper-cased and joined to the OS version with a dash; for example, model "pixel
        // 7" with OS version "14" gives "PIXEL 7-14".
        builder.addHeader(
            "Client-Device-Model",
            DeviceInfo().model().uppercase() + "-" + DeviceInfo().osVersion()
        )
        if(BillPrefs.isV2Style()) {
            builder.addHeader("Client-Style-Version", "v2")
        } else {
            builder.addHeader("Client-Style-Version", "v1")
        }
    }


    /**
     * Pulls the first "token":"..." string value from the stored user JSON with a regex instead of
     * parsing it, so a match anywhere counts, even inside a nested object; for example
     * {"id":3,"token":"abc"} yields "abc". No stored info, no match or an exception all leave an
     * empty string.
     */
    fun refreshToken() {
        val userJson = BillPrefs.getUserInfo()

        // 使用正则表达式尝试提取 token
        if (userJson != null && userJson.isNotEmpty()) {
            try {
                val tokenPattern = Regex("\"token\"\\s*:\\s*\"([^\"]*)\"")
                val matchResult = tokenPattern.find(userJson)
                token = matchResult?.groupValues?.getOrNull(1) ?: ""
            } catch (e: Exception) {
                token = ""
            }
        } else {
            token = ""

        }

    }
    /**
     * Same extraction as refreshToken, but it also updates the cached field and always returns a
     * non-null string.
     */
    fun readToken(): String {
        val userJson = BillPrefs.getUserInfo()

        // 使用正则表达式尝试提取 token
        if (userJson != null && userJson.isNotEmpty()) {
            try {
                val tokenPattern = Regex("\"token\"\\s*:\\s*\"([^\"]*)\"")
                val matchResult = tokenPattern.find(userJson)
                token = matchResult?.groupValues?.getOrNull(1) ?: ""
            } catch (e: Exception) {
                token = ""
            }
        } else {
            token = ""
        }
        return token ?: ""
    }

    /**
     * Each param is added as a query parameter using its toString(); with no params the URL is
     * used unchanged.
     */
    fun get(
        url: String,
        params: Map<String, Any>? = null,
        headers: Map<String, String>? = null,
        responseType: Type,
        callback: ApiCallback
    ) {

        try {
            if (client == null) {
                callback.onFailure(-1, "Network client not initialized")
                return
            }

            val finalUrl = if (!params.isNullOrEmpty()) {
                val urlBuilder = url.toHttpUrlOrNull()?.newBuilder()
                params.forEach { (k, v) -> urlBuilder?.addQueryParameter(k, v.toString()) }
                urlBuilder?.build().toString()
            } else {
                url
            }

            val requestBuilder = Request.Builder().url(finalUrl)
            applyHeaders(requestBuilder, headers)
            val request = requestBuilder.build()

            // OkHttp runs these callbacks on its dispatcher threads, so ApiCallback handlers are
            // not called on the main thread.
            client!!.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // Every IOException, including one from a cancelled call, is reported as -2
                    // here.
                    callback.onFailure(-2, e.message ?: "Network error")
                }

                override fun onResponse(call: Call, response: Response) {
                    parseResponse(response, responseType, callback)
                }
            })
        } catch (e: Exception) {
            // Catches exceptions raised while building the request synchronously, such as a URL
            // that Request.Builder rejects, and reports them as -3.
            callback.onFailure(-3, e.message ?: "Request build error")
        }
    }

    /**
     * Params are sent as an application/x-www-form-urlencoded body using each value's toString();
     * with null params the POST carries an empty form.
     */
    fun post(
        url: String,
        params: Map<String, Any>? = null,
        headers: Map<String, String>? = null,
        responseType: Type,
        callback: ApiCallback
    ) {

        try {
            if (client == null) {
                callback.onFailure(-1, "Network client not initialized")
                return
            }
            // 验证 URL
            val httpUrl = url.toHttpUrlOrNull()
            // Rejecting an unparseable URL here gives a clear -3 before any request is built.
            if (httpUrl == null) {
                callback.onFailure(-3, "Invalid URL")
                return
            }
            // 核心：将 Map 转换为表单参数
            val formBuilder = FormBody.Builder()
            params?.forEach { (key, value) ->
                formBuilder.add(key, value.toString())
            }
            val body = formBuilder.build()

            val requestBuilder = Request.Builder().url(url).post(body)
            applyHeaders(requestBuilder, headers)
            val request = requestBuilder.build()
            client!!.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // Unlike get and postMultipart, a cancelled POST produces no callback at all.
                    if(call.isCanceled()){
                        return
                    }

                    callback.onFailure(-2, e.message ?: "Network error")
                }

                override fun onResponse(call: Call, response: Response) {
                    parseResponse(response, responseType, callback)
                }
            })
        } catch (e: Exception) {
            callback.onFailure(-3, e.message ?: "Request build error")
        }
    }

    /**
     * Each entry in files maps a form field name to a (fileName, bytes) pair, and the whole byte
     * array is held in memory as the part body.
     */
    fun postMultipart(
        url: String,
        params: Map<String, String>? = null,
        files: Map<String, kotlin.Pair<String, ByteArray>>? = null,
        headers: Map<String, String>? = null,
        responseType: Type,
        callback: ApiCallback
    ) {
        try {
            if (client == null) {
                callback.onFailure(-1, "Network client not initialized")
                return
            }

            // 验证 URL
            val httpUrl = url.toHttpUrlOrNull()
            if (httpUrl == null) {
                callback.onFailure(-3, "Invalid URL")
                return
            }
            val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)

            // 添加文本参数
            params?.forEach { (key, value) ->
                multipartBuilder.addFormDataPart(key, value)
            }

            // 添加文件
            files?.forEach { (key, filePair) ->
                val (fileName, fileBytes) = filePair

                // 根据文件扩展名设置正确的 MIME 类型
                val mimeType = getMimeType(fileName)
                // The part's content type comes from the file name's extension via getMimeType.
                val fileRequestBody = fileBytes.toRequestBody(mimeType.toMediaType())
                multipartBuilder.addFormDataPart(key, fileName, fileRequestBody)
            }

            val multipartBody = multipartBuilder.build()
            val requestBuilder = Request.Builder().url(url).post(multipartBody)
            applyHeaders(requestBuilder, headers)
            val request = requestBuilder.build()

            client!!.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    callback.onFailure(-2, e.message ?: "Network error")
                }

                override fun onResponse(call: Call, response: Response) {
                    parseResponse(response, responseType, callback)
                }
            })
        } catch (e: Exception) {
            // Synchronous build errors here are reported with code -2.
            callback.onFailure(-2, e.message ?: "Request build error")
        }
    }

    /**
     * 解析 HTTP 响应 - 使用 Java 反射
     */
    fun parseResponse(
        response: Response, responseType: Type, callback: ApiCallback
    ) {
        // Set before onSuccess, so an exception thrown by the caller's own handler is not reported
        // as a failure of the same reply.
        var delivered = false
        try {

            // The body is read fully into a string once, before the status check, because an
            // OkHttp body can only be consumed once.
            val responseBody = response.body?.string()

            if (!response.isSuccessful) {

                // For a non-2xx status the HTTP code itself becomes the failure code, for example
                // 404.
                callback.onFailure(
                    response.code, "HTTP Error: ${response.code} - ${response.message}"
                )
                return
            }

            if (responseBody.isNullOrEmpty()) {

                callback.onFailure(-4, "Empty response")
                return
            }

            // 使用 Java 反射解析响应

            // 获取正确的泛型类型
            val typeToken = TypeToken.getParameterized(BaseResponse::class.java, responseType)
            // Builds the type BaseResponse<responseType>; for example, passing User::class.java
            // lets Gson create data as a User instead of a generic map.
            val type = typeToken.getType()
            val baseResponse = gson.fromJson<BaseResponse<Any>>(responseBody, type)
            // 检查响应代码 (同时检查HTTP状态码和业务状态码)
            if (response.code == 200 && baseResponse.code == 1) {
                // 成功

                val data = baseResponse.data
                // Success needs HTTP status exactly 200 and envelope code 1. Null data is thrown
                // and ends up reported as -5 with "Data is null".
                if (data != null) {
                    delivered = true
                    callback.onSuccess(data)
                } else {
                    val errorMsg = "Data is null"
                    throw Exception(errorMsg)
                }
            } else {
                // 业务错误或HTTP错误

                // 使用业务错误消息或HTTP错误消息
                val errorMessage = when {
                    // A 2xx status other than 200, such as 201, lands here and gives "HTTP Error:
                    // 201 - ...", while the code passed on is the envelope's code.
                    response.code != 200 -> "HTTP Error: ${response.code} - ${response.message}"
                    baseResponse.message.isNotEmpty() -> baseResponse.message
                    else -> "Business logic error"
                }

                // The code given to the caller here is the envelope's business code, not the HTTP
                // status.
                callback.onFailure(baseResponse.code, errorMessage)
            }
        } catch (e: Exception) {
            // Malformed JSON and the null-data case both arrive here as -5.
            if (!delivered) callback.onFailure(-5, e.message ?: "Response parse error")
        }
    }

}
