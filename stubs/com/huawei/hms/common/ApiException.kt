// Stand-in for Huawei's API error (the SDK is not served here).
package com.huawei.hms.common

class ApiException(val statusCode: Int, message: String) : Exception(message)
