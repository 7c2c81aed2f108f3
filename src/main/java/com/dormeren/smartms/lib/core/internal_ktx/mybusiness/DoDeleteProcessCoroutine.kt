/*
 * Deletes a single process by UUID from the local database and, if a row was removed, records it
 * in process history and queues a delete message for synchronization. run() is a blocking
 * function, not a suspend one, so callers wrap it in an IO context, as
 * DeleteProcessWithCancelCoroutine does. The result is returned as an ApiResult instead of through
 * a callback: Success carries the row count, and any exception becomes a code 4 error.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import android.content.Context
import android.util.Pair

import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import app.sip.SipManager
import com.dormeren.smartms.lib.logger.Logger

import java.util.UUID

import database.DatabaseProvider

import history.ProcessHistory

import app.data.entity.AttachmentEntity

import handler.ResponseHandler

import request.MessageSendRequest

import sipmessage.SipMessageFactory

internal class DoDeleteProcessCoroutine(
    private val context: Context,
    private val process: STWProcess
) {

    fun run(): ApiResult<Int> {
        Logger.i(Pair.create(TAG_PM, "deleteProcess"), "MY_BUSINESS_PROCESS", "Start Delete process")
        return try {
            val processDao =
                DatabaseProvider.AppDatabaseProviderCompanion.getInstance(context).processDao()
            val rowsDeleted = processDao.deleteProcessesByUUID(listOf(process.processUUID))
            // Zero rows, for example when the process was already removed, still yields Success(0)
            // below, with no history record or synchronization.
            if (rowsDeleted > 0) {

                ProcessHistory.getInstance()
                    .recordDeletion(process.processId.toString(), process.processUUID)

                // Synchro Process
                val processUUIDList = listOf(process.processUUID)
                val sipMessage = SipMessageFactory.createProcessDeleteMessage(context, processUUIDList)
                sipMessage.uuid = UUID.randomUUID().toString()
                val handler = ResponseHandler()
                val attachmentEntityForProcess = AttachmentEntity()
                val messageSendRequest =
                    MessageSendRequest(sipMessage, attachmentEntityForProcess, handler)

                SipManager.getInstance().addRequest(messageSendRequest)
            }
            ApiResult.Success(rowsDeleted)
        } catch (e: Exception) {
            // The exception is only logged; the returned error carries no cause.
            Logger.e(Pair.create(TAG_PM, "deleteProcess"), e, "MY_BUSINESS_PROCESS", "delete process error")
            ApiResult.Error(
                MyBusinessError(4,
                    "The synchronization of deleted processes failed")
            )
        }
    }

    companion object {
        private const val TAG_PM = "ProcessManager"
    }
}
