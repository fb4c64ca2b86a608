/*
 * Holds a user-info response and converts it to and from a nested string-keyed map. The top level
 * carries code, message, request_id and timestamp, and a "data" map carries the user, settings and
 * profile objects plus three flags. toJson and fromJson use the same keys, while the nested User,
 * Settings and CatInfo maps are built and parsed by those types' own toJson and fromJson.
 */
package com.norreria.bai.model

import java.io.Serializable

/**
 * 用户信息模型
 * 
 * 包含完整的用户信息，
 * 包括用户基本信息、设置信息和虚拟形象信息
 * 
 */
data class UserInfoModel(
    /** 响应状态码 */
    val code: Int,
    /** 响应消息 */
    val message: String,
    /** 请求ID */
    val requestId: String,
    /** 响应时间戳 */
    val timestamp: Int,
    /** 用户基本信息 */
    var user: User,
    /** 是否有上月账单记录 */
    val hasLastMothLedger: Boolean,
    /** 是否开启了用户密码锁 */
    var isOpenPwdLock: Boolean,
    /** 用户设置信息 */
    val settings: Settings,
    /** 虚拟形象信息 */
    val catInfo: CatInfo,
    /** 是否有记账记录 */
    val hasLedgeRecord: Boolean
) : Serializable {
    
    /**
     * Builds the map shape: wrapper fields sit at the top level and the rest go under "data",
     * where settings is written as "user_settings" and catInfo as "user_profile".
     */
    fun toJson(): Map<String, Any> = mapOf(
        "code" to code,
        "message" to message,
        "request_id" to requestId,
        "timestamp" to timestamp,
        "data" to mapOf(
            "user" to user.toJson(),
            "has_last_month_ledger" to hasLastMothLedger,
            "is_open_user_pwd_lock" to isOpenPwdLock,
            "user_settings" to settings.toJson(),
            "user_profile" to catInfo.toJson(),
            "has_ledge_record" to hasLedgeRecord
        )
    )
    
    companion object {
        val serialVersionUID: Long = -2579386368620865598L
        
        // Parses leniently, so a missing or wrong-typed value never throws here. Numbers accept
        // any Number and are truncated by toInt, e.g. a timestamp given as the Double 1.7E9
        // becomes 1700000000; a missing code becomes -1, strings become empty and flags become
        // false.
        fun fromJson(json: Map<String, Any?>): UserInfoModel {
            // A missing or non-map "data" becomes an empty map, so each nested fromJson is still
            // called, with an empty map.
            val data = json["data"] as? Map<String, Any?> ?: emptyMap()
            return UserInfoModel(
                code = (json["code"] as? Number)?.toInt() ?: -1,
                message = json["message"] as? String ?: "",
                requestId = json["request_id"] as? String ?: "",
                timestamp = (json["timestamp"] as? Number)?.toInt() ?: 0,
                user = User.fromJson(data["user"] as? Map<String, Any?> ?: emptyMap()),
                hasLastMothLedger = data["has_last_month_ledger"] as? Boolean ?: false,
                isOpenPwdLock = data["is_open_user_pwd_lock"] as? Boolean ?: false,
                settings = Settings.fromJson(data["user_settings"] as? Map<String, Any?> ?: emptyMap()),
                catInfo = CatInfo.fromJson(data["user_profile"] as? Map<String, Any?> ?: emptyMap()),
                hasLedgeRecord = data["has_ledge_record"] as? Boolean ?: false
            )
        }
    }
}
