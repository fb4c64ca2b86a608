/*
 * Reads a capture request from the launching intent or a default one, stores it as pending and
 * opens the system screen-capture consent screen. onActivityResult then forwards that request with
 * the consent outcome to the capture service, clears the pending copy and closes. The request
 * field carries the request between these two calls.
 */
package com.norreria.bai

import android.app.Activity
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import app.obvenor.CaptureRequest
import app.obvenor.ObveNorIntentFactory

/**
 * Asks for screen-capture consent for one capture request, then hands the request, with the
 * answer, to ScreenshotService.
 */
class ScreenshotActivity : Activity() {

    private var request: CaptureRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null from orDefaultRequest ends the activity before any consent prompt.
        val found = ObveNorIntentFactory.orDefaultRequest(this, ObveNorIntentFactory.readRequestFromIntent(intent))
        if (found == null) {
            finish()
            return
        }
        request = found
        ObveNorIntentFactory.savePendingRequest(this, found)
        val manager = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val current = request
        if (requestCode != REQUEST_CAPTURE || current == null) return
        // Consent counts only with RESULT_OK and a data intent; a refusal is still forwarded to
        // the service.
        val granted = resultCode == RESULT_OK && data != null
        startService(ObveNorIntentFactory.createCaptureServiceIntent(this, current, granted, resultCode, data))
        ObveNorIntentFactory.clearPendingRequest(this, current.requestId)
        finish()
    }

    companion object {
        const val REQUEST_CAPTURE = 1001
    }
}
