/*
 * Represents a failure from the business module as an Error with a code, message, optional cause
 * and an untyped data payload. Codes come from the nested ErrorCode constants, numbered 1 to 10.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness

import androidx.annotation.IntDef
import com.dormeren.smartms.lib.core.api_ktx.Error

class MyBusinessError(
    @ErrorCode code: Int,
    message: String?,
    throwable: Throwable? = null,
    val data: Any? = null
) : Error(code, message, throwable) {
    /**
     * IntDef makes lint flag any code argument outside these constants; nothing is checked at
     * runtime.
     */
    @IntDef(
        value = [ErrorCode.INVALID_PARAMS, ErrorCode.SERVER_ERROR, ErrorCode.NETWORK_ERROR, ErrorCode.SYNCHRONIZATION_FAILED, ErrorCode.ILLEGAL_STATE, ErrorCode.TEMPLATE_NOT_READY, ErrorCode.PROCESS_NOT_READY, ErrorCode.STORAGE_OPERATION_FAILED, ErrorCode.PROCESS_NOT_FOUND, ErrorCode.PROCESS_ATTACHMENT_INFECTED]
    )
    /**
     * SOURCE retention means the annotation is gone after compilation.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ErrorCode {
        companion object {
            const val INVALID_PARAMS = 1
            const val SERVER_ERROR = 2
            const val NETWORK_ERROR = 3
            const val SYNCHRONIZATION_FAILED = 4
            const val ILLEGAL_STATE = 5
            const val TEMPLATE_NOT_READY = 6
            const val PROCESS_NOT_READY = 7
            const val STORAGE_OPERATION_FAILED = 8
            const val PROCESS_NOT_FOUND = 9
            const val PROCESS_ATTACHMENT_INFECTED = 10
        }
    }
}
