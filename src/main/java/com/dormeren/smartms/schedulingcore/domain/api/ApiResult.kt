/*
 * Wraps a call outcome as a status plus optional data and message; the companion factories fix the
 * status, and only error sets a message.
 */
package com.dormeren.smartms.schedulingcore.domain.api

data class ApiResult<out T>(val status: Status, val data: T?, val message: String?) {
    enum class Status {
        SUCCESS,
        ERROR,
        LOADING
    }

    companion object {
        fun <T> success(data: T?): ApiResult<T> {
            return ApiResult(Status.SUCCESS, data, null)
        }

        /**
         * An error may still carry data next to its message.
         */
        fun <T> error(message: String, data: T? = null): ApiResult<T> {
            return ApiResult(Status.ERROR, data, message)
        }

        fun <T> loading(data: T? = null): ApiResult<T> {
            return ApiResult(Status.LOADING, data, null)
        }
    }
}
