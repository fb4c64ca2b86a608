package config

import app.billing.AppConfig

/**
 * The bill server's endpoints. The system property quickbill.api.base replaces AppConfig's base
 * URL, so that runs and tests reach a server on this machine.
 */
object ApiUrls {
    const val BASE_URL_PROPERTY = "quickbill.api.base"

    fun baseUrl(): String = System.getProperty(BASE_URL_PROPERTY) ?: AppConfig.apiBaseUrl

    fun getBillUrl(): String = baseUrl().trimEnd('/') + "/bill/recognize"
}
