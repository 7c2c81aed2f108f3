/*
 * Runs after the stack cancels successfully. It reports the captured network flag to the caller
 * first, then cancels the process locally by its UUID through a new ServiceOrderRepository.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import android.content.Context

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.stack.STWProcessStack
import app.scheduling.work.ServiceOrderRepository

import com.dormeren.smartms.scheduling.internal.cancelProcess
import kotlinx.coroutines.runBlocking

class CancelProcessSuccessAction(
    private val onSuccess: ((Boolean) -> Unit)?,
    private val isNetworkAvailable: Boolean,
    private val context: Context,
    private val stack: STWProcessStack
) : Function0<Unit> {

    override fun invoke() {
        onSuccess?.invoke(isNetworkAvailable)

        val processId = stack.processUUID
        val serviceOrderRepository = ServiceOrderRepository(context)

        // runBlocking holds the invoking thread until the local cancel finishes, and this happens
        // after onSuccess has already run.
        runBlocking {
            cancelProcess(serviceOrderRepository, processId, context)
        }
    }
}
