/*
 * Awaits the stack's stopRepeat call and sends its ApiResult to one of two optional callbacks.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import android.content.Context

import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.stack.STWProcessStack

internal suspend fun stopRepeatAndNotify(
    stack: STWProcessStack,
    context: Context,
    onSuccess: Function0<Unit>?,
    onError: Function1<MyBusinessError, Unit>?
) {
    val result = stack.stopRepeat(context)
    when (result) {
        is ApiResult.Success -> {
            if (onSuccess != null) {
                onSuccess()
            }
        }
        is ApiResult.Error -> {
            if (onError != null) {
                // The cast expects the stack to report a MyBusinessError; any other error type
                // throws ClassCastException before onError is reached.
                onError(result.error as MyBusinessError)
            }
        }
    }
}
