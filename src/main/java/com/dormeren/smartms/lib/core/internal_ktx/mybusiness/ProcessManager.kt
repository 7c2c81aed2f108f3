package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import android.content.ContentValues
import android.content.Context
import android.util.Pair
import androidx.lifecycle.LifecycleOwner
import processing.ProcessValueStore
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.stack.STWProcessStack
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem
import com.dormeren.smartms.lib.core.internal_ktx.ObservableManager
import com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack.ProcessStackManager
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import provider.ContentResolverWrapper
import registry.ProcessStackRegistry

object ProcessManager : ObservableManager() {

    /**
     * Does nothing when the item is null. An attachment still flagged for automatic download gets
     * that flag cleared first, then a fresh download check runs; otherwise only the failed-status
     * case retries.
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
            // The flag is written to 0 before checkDownload so that a second failure of the same
            // attachment takes the retry branch instead of another automatic attempt.
            if (automaticDownload == 1) {
                val contentValues = ContentValues().apply {
                    put("automatic_download", 0)
                }
                ContentResolverWrapper.getInstance().update(
                    context,
                    attachment,
                    contentValues
                )
                ProcessValueStore.getInstance().checkDownload(context, attachment)
            } else {
                // The process attachment download failed: start the retry mechanism
                if (attachmentStatus == 2 && attachment.transferType == 1L) {
                    Logger.i(
                        Pair.create("ProcessManager", "checkFailedProcessDownload"),
                        "MY_BUSINESS_PROCESS",
                        "start process retry mechanism"
                    )
                    ProcessValueStore.getInstance().checkPendingDownload(context)
                }
            }
        }
    }

    suspend fun createProcessStack(context: Context,
                                   processUUID: String,
                                   lifecycleOwner: LifecycleOwner): ApiResult<STWProcessStack> {
        // At most three stacks may be registered at once; the fourth request fails with error code
        // 5 until one is released.
        val mapSize = ProcessStackRegistry.stacks.size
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
        // The count check and this creation are separate steps, so concurrent callers can both
        // pass the check.
        return ProcessStackManager.createProcessStack(context, processUUID, lifecycleOwner)
    }

    suspend fun takeTheLead(context: Context, processUUID: String): ApiResult<Any> {
        // An empty UUID is rejected with code 1 before any work moves off the caller's dispatcher.
        if (processUUID.isEmpty()) {
            Logger.w(
                Pair.create("ProcessManager", "takeTheLead"),
                "MY_BUSINESS_PROCESS",
                "processUUID is empty"
            )
            return ApiResult.Error(
                MyBusinessError(
                    1,
                    "processUUID is empty"
                )
            )
        }
        return withContext(Dispatchers.Default) {
            return@withContext takeTheLeadInternal(context, processUUID)
        }
    }

    /**
     * Submit, complete and save only move the call onto Dispatchers.Default; results come back
     * through the callbacks rather than a return value.
     */
    suspend fun submitProcess(
        context: Context,
        processUUID: String,
        requestUUID: String,
        process: JSONObject,
        attachments: Array<String>?,
        onSuccess: (() -> Unit)?,
        onError: ((MyBusinessError) -> Unit)?) {
        withContext(Dispatchers.Default) {
            submitProcessInternal(context, processUUID, requestUUID, process, attachments, onSuccess, onError)
        }
    }

    suspend fun completeProcess(
        context: Context,
        processUUID: String,
        requestUUID: String,
        process: JSONObject,
        attachments: Array<String>?,
        onSuccess: (() -> Unit)?,
        onError: ((MyBusinessError) -> Unit)?) {
        withContext(Dispatchers.Default) {
            completeProcessInternal(context, processUUID, requestUUID, process, attachments, onSuccess, onError)
        }
    }

    suspend fun saveProcess(
        context: Context,
        processUUID: String,
        requestUUID: String,
        process: JSONObject,
        attachments: Array<String>?,
        onSuccess: (() -> Unit)?,
        onError: ((MyBusinessError) -> Unit)?) {
        withContext(Dispatchers.Default) {
            saveProcessInternal(context, processUUID, requestUUID, process, attachments, onSuccess, onError)
        }
    }
}
