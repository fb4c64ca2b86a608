package app.accessibility

/**
 * Why a bill overlay shows its error state; each overlay picks its text by this type.
 */
enum class ErrorType {
    ERROR_LOCAL_TIMEOUT,
    ERROR_NET,
    ERROR_REPEAT,
    ERROR_NORMAL,
    TOKEN_EXPIRED,
    ERROR_CAPTURE_FAILED,
    ERROR_CONTENT_ERROR,
    ERROR_USE_SERVER,
}
