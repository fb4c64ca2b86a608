package app.net

/**
 * Result of an ApiClient request: the parsed data, or a code with its message.
 */
interface ApiCallback {
    fun onSuccess(result: Any?)

    fun onFailure(code: Int, error: String)
}
