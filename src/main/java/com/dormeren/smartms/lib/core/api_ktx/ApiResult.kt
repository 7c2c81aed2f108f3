package com.dormeren.smartms.lib.core.api_ktx

/**
 * Result of an SDK API call: the data on success, or the error (which may be null) on failure.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()

    data class Error<out T>(val error: com.dormeren.smartms.lib.core.api_ktx.Error?) : ApiResult<T>()
}
