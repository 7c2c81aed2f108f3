/*
 * Deletes one process, first sending a cancel action to the server when the process is owned and
 * its current version is above zero. Only a Success from ProcessManager.request lets the local
 * delete go ahead; otherwise that error is returned and nothing is deleted. Processes that are not
 * owned, or whose version is zero or lower, skip the cancel and go straight to the delete, which
 * runs on the IO dispatcher.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import android.content.Context

import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import sipmessage.SipMessageFactory

internal class DeleteProcessWithCancelCoroutine(
    private val process: STWProcess,
    private val context: Context,
) {

    suspend fun run(): ApiResult<Int> {
        return if (process.iOwn && process.currentVersion > 0) {
            val sipMessage =
                SipMessageFactory.createProcessActionMessage(context, process.processUUID, "cancel", process.currentVersion)
            sipMessage.uuid = UUID.randomUUID().toString()

            val result =
                ProcessManager.request(10000L, sipMessage)

            if (result is ApiResult.Success) {
                withContext(Dispatchers.IO) {
                    DoDeleteProcessCoroutine(context, process).run()
                }
            } else {
                ApiResult.Error((result as ApiResult.Error).error)
            }
        } else {
            withContext(Dispatchers.IO) {
                DoDeleteProcessCoroutine(context, process).run()
            }
        }
    }
}
