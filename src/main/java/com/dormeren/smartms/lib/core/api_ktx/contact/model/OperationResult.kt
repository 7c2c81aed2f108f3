/*
 * Wraps an operation's outcome together with its status. Each factory fills only the fields that
 * belong to its status: success carries the data, and error carries the code and an optional
 * exception.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact.model

data class OperationResult<T>(
    val status: Status,
    val data: T? = null,
    val errorCode: Int? = null,
    val error: Exception? = null
) {
    enum class Status {
        SUCCESS,
        ERROR,
        LOADING
    }

    companion object {
        fun <T> success(data: T): OperationResult<T> {
            return OperationResult(Status.SUCCESS, data, null, null)
        }

        fun <T> error(errorCode: Int, error: Exception? = null): OperationResult<T> {
            return OperationResult(Status.ERROR, null, errorCode, error)
        }

        fun <T> loading(data: T? = null): OperationResult<T> {
            return OperationResult(Status.LOADING, null, null, null)
        }
    }
}
