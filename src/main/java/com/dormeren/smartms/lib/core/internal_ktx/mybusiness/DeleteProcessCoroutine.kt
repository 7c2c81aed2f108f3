/*
 * Deletes a batch of processes from the local database and, when at least one row is removed,
 * records each deletion in process history and queues a single delete message so the removal is
 * synchronized. run() is a suspend function. Its outcome reaches the caller only through one of
 * three small callback classes, each invoked on the main dispatcher: the empty-list error, the
 * success report or the failure error. Any exception from the DAO, the history or the message
 * setup is caught and routed to the failure callback.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import android.util.Pair

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessDeleteCallback
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import app.sip.SipManager
import com.dormeren.smartms.lib.logger.Logger

import java.util.UUID

import core.SdkEnvironment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import database.DatabaseProvider

import history.ProcessHistory

import app.data.entity.AttachmentEntity

import handler.ResponseHandler

import request.MessageSendRequest

import sipmessage.SipMessageFactory

import query.BatchQueryHelper

internal class DeleteProcessCoroutine(
    private val processList: List<STWProcess>?,
    private val callback: STWProcessDeleteCallback?
) {

    suspend fun run() {
        Logger.i(Pair.create(TAG_PM, "deleteProcesses"), "MY_BUSINESS_PROCESS", "Start Delete processes")

        // A null or empty list returns before any database access, so the caller receives only the
        // code 1 error.
        if (processList.isNullOrEmpty()) {
            Logger.w(Pair.create(TAG_PM, "deleteProcesses"), "MY_BUSINESS_PROCESS", "Process list is null or empty")
            withContext(Dispatchers.Main) { DeleteProcessEmptyListCallback(callback).run() }
            return
        }

        try {
            val processUUIDList = processList.map { it.processUUID }
            val processDao =
                DatabaseProvider.AppDatabaseProviderCompanion.getInstance(SdkEnvironment.sdkState.context).processDao()
            // The UUID list is handed to the batch helper together with the DAO delete
            val rowsDeleted =
                BatchQueryHelper.execute(processUUIDList, DeleteProcessesByUuidReference(processDao))
            // When no row matched, history and synchronization are skipped, yet success is still
            // reported below.
            if (rowsDeleted > 0) {
                processList.forEach {
                    ProcessHistory.getInstance().recordDeletion(it.processId.toString(), it.processUUID)
                }

                // Synchro Process
                val context = SdkEnvironment.sdkState.context
                val sipMessage = SipMessageFactory.createProcessDeleteMessage(context, processUUIDList)
                sipMessage.uuid = UUID.randomUUID().toString()
                val handler = ResponseHandler()
                val attachmentEntityForProcess = AttachmentEntity()
                val messageSendRequest =
                    MessageSendRequest(sipMessage, attachmentEntityForProcess, handler)

                SipManager.getInstance().addRequest(messageSendRequest)
            }
            // The count passed on is the size of the requested list rather than rowsDeleted.
            withContext(Dispatchers.Main) { DeleteProcessSuccessCallback(callback, processList).run() }
        } catch (e: Exception) {
            Logger.e(Pair.create(TAG_PM, "deleteProcesses"), e, "MY_BUSINESS_PROCESS", "delete process error")
            withContext(Dispatchers.Main) { DeleteProcessFailureCallback(callback).run() }
        }
    }

    companion object {
        private const val TAG_PM = "ProcessManager"
    }
}
