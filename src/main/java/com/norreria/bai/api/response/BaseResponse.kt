package com.norreria.bai.api.response

/**
 * The bill server's envelope; code 1 means success. The defaults stand for absent fields.
 */
data class BaseResponse<T>(
    val code: Int = 0,
    val message: String = "",
    val data: T? = null,
)
