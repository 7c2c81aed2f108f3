/*
 * Duplicates the process held by an STWProcessStack and points a ProcessFormViewModel at the copy.
 * invokeSuspend asks the stack for a duplicate. On success it stores the new UUID in the model,
 * releases the stack, posts a null process and calls onSuccess on the main thread. Every failure
 * path logs a warning, calls onError on the main thread and only then clears the model's loading
 * flag.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import app.process3.ProcessFormViewModel

import android.content.Context
import android.util.Pair

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.stack.STWProcessStack

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DuplicateProcessCoroutine(
    private val stack: STWProcessStack,
    private val context: Context,
    private val model: ProcessFormViewModel,
    private val onError: Function0<Unit>?,
    private val onSuccess: Function1<STWProcess, Unit>?
) {
    suspend fun invokeSuspend() {
        val result = stack.duplicate(context)
        // Any ApiResult other than Success counts as a failure, whatever its type.
        if (result !is ApiResult.Success) {
            logError()
            reportError()
            model.isLoading = false
        } else {
            // A Success whose data is null takes the same failure path.
            val processInstance = result.data as STWProcess?
            if (processInstance == null) {
                logError()
                reportError()
                model.isLoading = false
            } else {
                // A copy with an empty processUUID is also treated as a failure.
                if (!(processInstance.processUUID.isEmpty())) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("ProcessFormModelView", "duplicateProcess"),
                        "MY_BUSINESS",
                        "load duplicated process"
                    )
                    model.mode = 27
                    model.processUuid = processInstance.processUUID
                    // The UUID is saved in the model before the stack is released, and posting
                    // null replaces the LiveData's current process so its observers see it
                    // cleared.
                    stack.release()
                    model.processLiveData.postValue(null)
                    val notified = withContext(Dispatchers.Main) {
                        onSuccess?.invoke(processInstance)
                    }
                    // A missing success callback is treated as a failure
                    if (notified == null) {
                        logError()
                        reportError()
                        model.isLoading = false
                    }
                } else {
                    logError()
                    reportError()
                    model.isLoading = false
                }
            }
        }
    }

    private suspend fun logError() {
        STWLoggerHelper.LOGGER.w(
            Pair.create("ProcessFormModelView", "duplicateProcess"),
            "MY_BUSINESS",
            "Error while duplicating process"
        )
    }

    private suspend fun reportError() {
        withContext(Dispatchers.Main) {
            onError?.invoke()
        }
    }
}
