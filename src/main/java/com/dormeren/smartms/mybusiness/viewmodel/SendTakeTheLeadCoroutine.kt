/*
 * Requests the lead on the process stack and reports the ApiResult through optional callbacks,
 * passing each failure as a message prefixed with "Error: ".
 */
package com.dormeren.smartms.mybusiness.viewmodel

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.stack.STWProcessStack

class SendTakeTheLeadCoroutine(
    private val stack: STWProcessStack,
    private val context: Context,
    private val onSuccess: (() -> Unit)?,
    private val onError: ((String) -> Unit)?
)
{

    suspend fun run() {
        when (val result = stack.takeTheLead(context)) {
            is ApiResult.Success -> {
                onSuccess?.invoke()
                return
            }
            is ApiResult.Error -> {
                // A null error or a null message still produces text, "Error: null", through the
                // string template.
                onError?.invoke("Error: ${result.error?.message}")
                return
            }
        }
    }
}
