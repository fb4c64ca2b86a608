package com.norreria.bai

import android.app.Application
import app.billing.BillPrefs
import app.billing.EventStore
import com.norreria.bai.api.ApiService

/**
 * The application: opens the shared preferences in listen mode, starts the API client, and records
 * each quick-bill result.
 */
class MyApp : Application() {

    override fun onCreate() {
        super.onCreate()
        BillPrefs.initialize(this, true, object : BillPrefs.PrefChangeListener {
            override fun onChanged(key: String, value: Any?) {
                // A login or logout on the Flutter side changes the stored user and its token.
                if (key == "flutter.userInfo") ApiService.getInstance().refreshToken()
            }
        })
        ApiService.getInstance().init(this)
    }

    /**
     * Saves the result as an event (broadcast to the Flutter side) and in the quick-bill history.
     */
    fun recordEvent(
        isSuccess: Boolean,
        isScreenShot: Boolean,
        isFloatBall: Boolean,
        category: String,
        amount: String?,
        isIncome: Boolean,
        errorReason: String,
        recognizedText: String,
    ) {
        val type = if (isIncome) "income" else "expense"
        val event = EventStore.buildEvent(isScreenShot, isFloatBall, category, amount ?: "", type, isSuccess, errorReason, recognizedText)
        EventStore.saveEvent(this, event, broadcast = true)
        BillPrefs.recordObveNor(isScreenShot, isFloatBall, category, amount ?: "", type, isSuccess, errorReason, recognizedText)
    }
}
