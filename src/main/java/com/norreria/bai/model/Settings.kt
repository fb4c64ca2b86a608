/*
 * Holds three integer preferences and converts them to and from a string-keyed map, using the same
 * keys in both directions.
 */
package com.norreria.bai.model

import java.io.Serializable

data class Settings(
    val music: Int,
    val sound: Int,
    val vibration: Int,
) : Serializable {
    fun toJson(): Map<String, Int> =
        mapOf(
            "music" to music,
            "sound_effect" to sound,
            "vibration_feedback" to vibration,
        )

    companion object {
        // Missing or non-numeric entries become 2, and toInt truncates, so 2.9 gives 2.
        fun fromJson(json: Map<String, Any?>): Settings =
            Settings(
                music = (json["music"] as? Number)?.toInt() ?: 2,
                sound = (json["sound_effect"] as? Number)?.toInt() ?: 2,
                vibration = (json["vibration_feedback"] as? Number)?.toInt() ?: 2,
            )
    }
}
