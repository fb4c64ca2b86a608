package com.norreria.bai.model

import java.io.Serializable

/**
 * The user's profile ("user_profile"), kept as it was given.
 */
data class CatInfo(
    val values: Map<String, Any?>
) : Serializable {
    fun toJson(): Map<String, Any?> = values

    companion object {
        fun fromJson(json: Map<String, Any?>): CatInfo = CatInfo(json.toMap())
    }
}
