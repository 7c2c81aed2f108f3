/*
 * Duplicates the process held by a stack and, on success, points the form model at the copy. A
 * non-success result and a null or empty process UUID take the same failure path: a warning log,
 * onFailure on the main thread, then owner.initialized cleared. On success the owner's version and
 * UUID are set before the stack is released, and onSuccess receives the result data on the main
 * thread.
 */
package app.process3

import android.content.Context
import android.util.Pair

import app.processform.ProcessFormAction
import app.processform.ProcessFormCallback

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.stack.STWProcessStack

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Duplicates a process via the process stack and reloads the duplicated process in the form model.
 */
class DuplicateProcessTask(
    private val stack: STWProcessStack,
    private val context: Context,
    private val owner: ProcessFormModelView,
    private val onFailure: ProcessFormAction,
    private val onSuccess: ProcessFormCallback,
) {
    suspend fun run() {
        val result = stack.duplicate(context)
        if (result !is ApiResult.Success) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("ProcessFormModelView", "duplicateProcess"),
                "MY_BUSINESS",
                "Error while duplicating process"
            )
            withContext(Dispatchers.Main) {
                onFailure.invoke()
            }
            owner.initialized = false
            return
        }
        // result is smart-cast to Success here, but its data may still be null, which gives a null
        // UUID and so the failure path.
        val processUUID = result.data?.processUUID
        if (processUUID.isNullOrEmpty()) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("ProcessFormModelView", "duplicateProcess"),
                "MY_BUSINESS",
                "Error while duplicating process"
            )
            withContext(Dispatchers.Main) {
                onFailure.invoke()
            }
            owner.initialized = false
            return
        }
        STWLoggerHelper.LOGGER.i(
            Pair.create("ProcessFormModelView", "duplicateProcess"),
            "MY_BUSINESS",
            "load duplicated process"
        )
        owner.version = 27
        owner.processUUID = processUUID
        // The stack is released only after the new UUID is stored on the owner.
        stack.release()
        // Clears the history version; LiveData.value must be set on the main thread (the caller runs on IO).
        withContext(Dispatchers.Main) { owner.mutableHistoryVersion.value = null }
        withContext(Dispatchers.Main) {
            onSuccess.invoke(result.data)
        }
    }
}
