/*
 * Pairs an operation status with optional data and an integer error.
 */
package com.dormeren.smartms.scheduling.app

data class OperationResult<T>(val status: Status, val data: T?, val error: Int?) {

    enum class Status {
        SUCCESS,
        ERROR,
        LOADING
    }
}
