/*
 * Asks the stack to release control and routes the ApiResult to the optional callbacks, prefixing
 * the error text with "Error: ".
 */
package com.dormeren.smartms.mybusiness.viewmodel

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.stack.STWProcessStack

class SendCancelTakeTheLeadCoroutine (
    private val stack:STWProcessStack,
    private val context:Context,
    private val onSuccess: (() -> Unit)?,
    private val onError: ((String) -> Unit)?
){
     suspend fun run() {
        // A null error or a null message still yields a string, "Error: null", from the template.
        when (val result = stack.releaseTheControl(context)) {
            is ApiResult.Success -> onSuccess?.invoke()
            is ApiResult.Error -> onError?.invoke("Error: ${result.error?.message}")
        }
    }
}
