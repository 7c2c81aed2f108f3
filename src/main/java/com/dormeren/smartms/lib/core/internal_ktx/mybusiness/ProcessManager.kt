/*
 * Singleton entry point for process work. It handles attachments whose download was automatic or
 * failed, caps how many process stacks may be open, and moves submit, complete and save calls onto
 * a background dispatcher. It keeps no state of its own: the stack count comes from
 * ProcessStackManager's stacks map, and download and retry work goes to the MyBusinessManager
 * singleton. Each action method suspends until the package-level function of the same name
 * returns, and results reach the caller only through onSuccess and onError.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import android.content.ContentValues
import android.content.Context
import android.util.Pair
import androidx.lifecycle.LifecycleOwner
import app.mybusiness.MyBusinessManager
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.stack.STWProcessStack
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem
import com.dormeren.smartms.lib.core.internal_ktx.ObservableManager
import app.business.process.ProcessStackManager
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import com.dormeren.smartms.lib.core.data.provider.ProcessAttachmentDataProvider

object ProcessManager : ObservableManager() {

    /**
     * A null attachment does nothing. An attachment with automatic download set to 1 takes only
     * the first branch, whatever its status.
     */
    fun checkFailedProcessDownload(context: Context, processAttachmentItem: ProcessAttachmentItem?) {
        processAttachmentItem?.let { attachment ->
            val attachmentStatus = attachment.attachmentStatus.toInt()
            val automaticDownload = attachment.automaticDownload
            Logger.d(
                Pair.create("ProcessManager", "checkFailedProcessDownload"),
                "MY_BUSINESS_PROCESS",
                "attachmentStatus : $attachmentStatus"
            )
            if (automaticDownload == 1) {
                val contentValues = ContentValues().apply {
                    // Stores 0 under automatic_download, so later reads of this attachment from
                    // storage no longer show automatic download.
                    put("automatic_download", 0)
                }
                ProcessAttachmentDataProvider.getInstance().updateAttachment(
                    attachment,
                    contentValues
                )
                // Runs after the update above, so the download check sees the flag already cleared
                // in storage.
                MyBusinessManager.getInstance().checkProcessDownloading(context, attachment)
            } else {
                // The process attachment download failed: start the retry mechanism
                if (attachmentStatus == 2 && attachment.transferType == 1L) {
                    // Reached only when automatic download is not 1, the status is 2 and the
                    // transfer type is 1. For example, status 2 with transfer type 0 gets only the
                    // debug log.
                    Logger.i(
                        Pair.create("ProcessManager", "checkFailedProcessDownload"),
                        "MY_BUSINESS_PROCESS",
                        "start process retry mechanism"
                    )
                    MyBusinessManager.getInstance().retryPendingRequests(context)
                }
            }
        }
    }

    suspend fun createProcessStack(context: Context,
                                   processUUID: String,
                                   lifecycleOwner: LifecycleOwner): ApiResult<STWProcessStack> {
        val mapSize = ProcessStackManager.stacks.size
        // At most three stacks may be open. With 0, 1 or 2 a new stack is created; with 3 or more
        // the call returns error code 5 without calling ProcessStackManager.
        if (mapSize >= 3) {
            Logger.w(
                Pair.create("ProcessStackManager", "createProcessStack"),
                "MY_BUSINESS_PROCESS",
                "The maximum stack instances allowed is reached"
            )
            return ApiResult.Error(
                MyBusinessError(
                    5,
                    "The maximum allowed number of active stacks at the same time is reached. Please be sure to release all unused stacks before"
                )
            )
        }
        // The cast is unchecked, so at run time it checks only that the value is an ApiResult,
        // because of type erasure.
        @Suppress("UNCHECKED_CAST")
        return ProcessStackManager.createProcessStack(context, processUUID, lifecycleOwner) as ApiResult<STWProcessStack>
    }

    suspend fun submitProcess(
        context: Context,
        processUUID: String,
        processName: String?,
        values: JSONObject?,
        recipients: Array<String>?,
        onSuccess: (() -> Unit)?,
        onError: ((MyBusinessError) -> Unit)?) {
        // The argument order changes here: the package-level function takes processUUID first and
        // context second.
        withContext(Dispatchers.Default) {
            // The fully qualified name selects the package-level function instead of this object's
            // member of the same name.
            com.dormeren.smartms.lib.core.internal_ktx.mybusiness.submitProcess(processUUID, context, onError, processName, values, recipients, onSuccess)
        }
    }

    suspend fun completeProcess(
        context: Context,
        processUUID: String,
        processName: String?,
        values: JSONObject?,
        recipients: Array<String>?,
        onSuccess: (() -> Unit)?,
        onError: ((MyBusinessError) -> Unit)?) {
        // Same pattern as submitProcess: the package-level completeProcess runs on
        // Dispatchers.Default, and its outcome arrives only through the callbacks.
        withContext(Dispatchers.Default) {
            com.dormeren.smartms.lib.core.internal_ktx.mybusiness.completeProcess(processUUID, context, onError, processName, values, recipients, onSuccess)
        }
    }

    suspend fun saveProcess(
        context: Context,
        processUUID: String,
        processName: String?,
        values: JSONObject?,
        recipients: Array<String>?,
        onSuccess: (() -> Unit)?,
        onError: ((MyBusinessError) -> Unit)?) {
        // Same pattern again for saving: the package-level saveProcess runs off the caller's
        // dispatcher, and this method returns once it finishes.
        withContext(Dispatchers.Default) {
            com.dormeren.smartms.lib.core.internal_ktx.mybusiness.saveProcess(processUUID, context, onError, processName, values, recipients, onSuccess)
        }
    }
}
