/*
 * Checks UserInfoModel.fromJson against a full response map and an empty one. The full map must
 * read into the model, come back unchanged through toJson and Java serialization, and the empty
 * map must give guest defaults.
 */
package com.norreria.bai.model

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class UserInfoModelTest {
    private val full = mapOf(
        "code" to 1, "message" to "ok", "request_id" to "r", "timestamp" to 9,
        "data" to mapOf(
            "user" to mapOf("id" to "u1", "nickname" to "白", "vip_level" to 2.7, "is_guest" to false, "token" to "t"),
            "has_last_month_ledger" to true,
            "is_open_user_pwd_lock" to true,
            "user_settings" to mapOf("music" to 1, "sound_effect" to 0),
            "user_profile" to mapOf("cat" to "橘猫", "level" to 3),
            "has_ledge_record" to true,
        ),
    )

    @Test
    fun aFullMapReadsAndWritesBack() {
        val model = UserInfoModel.fromJson(full)
        assertEquals("白", model.user.nickname)
        // vip_level 2.7 reads as 2, so the fraction is dropped rather than rounded, which would
        // give 3.
        assertEquals(2, model.user.vipLevel)
        // music 1 and sound_effect 0 come from user_settings; the third value is 2 here and in the
        // empty-map default.
        assertEquals(Settings(1, 0, 2), model.settings)
        assertEquals("橘猫", model.catInfo.values["cat"])
        assertEquals(model, UserInfoModel.fromJson(model.toJson()))
        @Suppress("UNCHECKED_CAST")
        val settings = (model.toJson()["data"] as Map<String, Any?>)["user_settings"] as Map<String, Any?>
        assertEquals(1, settings["music"])
        // The round trip through ObjectOutputStream only works if the model and every value it
        // holds are Serializable, and the copy must equal the original.
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).writeObject(model) }.toByteArray()
        assertEquals(model, ObjectInputStream(ByteArrayInputStream(bytes)).readObject())
    }

    @Test
    fun anEmptyMapGivesAGuestWithDefaults() {
        val model = UserInfoModel.fromJson(emptyMap())
        // Missing keys give defaults instead of failing: code -1, a guest user, Settings(2, 2, 2)
        // and empty cat info.
        assertEquals(-1, model.code)
        assertTrue(model.user.isGuest)
        assertEquals(Settings(2, 2, 2), model.settings)
        assertTrue(model.catInfo.values.isEmpty())
    }
}
