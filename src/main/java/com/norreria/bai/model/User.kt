/*
 * Carries a user's profile, membership and session fields and converts them to and from a map with
 * snake_case keys. toJson writes each property under the same key that fromJson reads. As a
 * result, a map produced by toJson rebuilds an equal User. Being Serializable lets the whole
 * object be passed or stored as one value.
 */
package com.norreria.bai.model

import java.io.Serializable

data class User(
    val id: String,
    val userCode: String,
    val countryCode: String,
    val phone: String,
    val sex: Int,
    val wxOpenid: String,
    val wxNickname: String,
    val vipLevel: Int,
    val vipStartDate: String?,
    val vipEndDate: String?,
    val vipSt: Int,
    val vipEt: Int,
    val nickname: String,
    val avatarUrl: String,
    val locale: String,
    val isGuest: Boolean,
    val createdTime: String,
    val token: String,
    val isRegister: Boolean,
    val loginTime: Int,
) : Serializable {
    /**
     * Null dates are written as null values rather than left out, so the map always holds all
     * twenty keys.
     */
    fun toJson(): Map<String, Any?> =
        mapOf(
            "id" to id,
            "user_code" to userCode,
            "country_code" to countryCode,
            "phone" to phone,
            "sex" to sex,
            "wx_openid" to wxOpenid,
            "wx_nickname" to wxNickname,
            "vip_level" to vipLevel,
            "vip_start_date" to vipStartDate,
            "vip_end_date" to vipEndDate,
            "vip_st" to vipSt,
            "vip_et" to vipEt,
            "nickname" to nickname,
            "avatar_url" to avatarUrl,
            "locale" to locale,
            "is_guest" to isGuest,
            "created_time" to createdTime,
            "token" to token,
            "is_register" to isRegister,
            "login_time" to loginTime,
        )

    companion object {
        // Safe casts mean bad input never throws. A missing or wrongly typed string becomes an
        // empty string, a number becomes 0, and the two dates stay null. isGuest defaults to true
        // but isRegister defaults to false, so an empty map yields an unregistered guest. toInt
        // truncates decimals and keeps only the low 32 bits of a large Long.
        fun fromJson(json: Map<String, Any?>): User =
            User(
                id = json["id"] as? String ?: "",
                userCode = json["user_code"] as? String ?: "",
                countryCode = json["country_code"] as? String ?: "",
                phone = json["phone"] as? String ?: "",
                sex = (json["sex"] as? Number)?.toInt() ?: 0,
                wxOpenid = json["wx_openid"] as? String ?: "",
                wxNickname = json["wx_nickname"] as? String ?: "",
                vipLevel = (json["vip_level"] as? Number)?.toInt() ?: 0,
                vipStartDate = json["vip_start_date"] as? String,
                vipEndDate = json["vip_end_date"] as? String,
                vipSt = (json["vip_st"] as? Number)?.toInt() ?: 0,
                vipEt = (json["vip_et"] as? Number)?.toInt() ?: 0,
                nickname = json["nickname"] as? String ?: "",
                avatarUrl = json["avatar_url"] as? String ?: "",
                locale = json["locale"] as? String ?: "",
                isGuest = json["is_guest"] as? Boolean ?: true,
                createdTime = json["created_time"] as? String ?: "",
                token = json["token"] as? String ?: "",
                isRegister = json["is_register"] as? Boolean ?: false,
                loginTime = (json["login_time"] as? Number)?.toInt() ?: 0,
            )
    }
}
