package app.billing

import android.content.Context
import android.graphics.Typeface
import android.os.Build

/**
 * The overlay's type faces: the system font at the asked weight (400, 500 or 700).
 */
object FontLoader {
    fun getTypeface(context: Context, weight: Int): Typeface =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Typeface.create(Typeface.DEFAULT, weight, false)
        } else if (weight >= 600) {
            Typeface.DEFAULT_BOLD
        } else {
            Typeface.DEFAULT
        }
}
