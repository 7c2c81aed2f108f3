/*
 * Success action for completing a process. It marks the process complete locally through a new
 * ServiceOrderRepository, then reports connectivity to the caller.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import app.process3.ProcessFormModelView

import android.content.Context

import app.scheduling.work.ServiceOrderRepository

import com.dormeren.smartms.scheduling.internal.completeProcess
import kotlinx.coroutines.runBlocking

class CompleteProcessAction(
    private val context: Context,
    private val model: ProcessFormModelView,
    private val onSuccess: ((isNetworkAvailable: Boolean) -> Unit)?
) : Function0<Unit> {
    override fun invoke() {
        val taskId = model.processUUID
        val serviceOrderRepository = ServiceOrderRepository(context)

        // runBlocking holds the calling thread until local completion finishes, so onSuccess runs
        // only afterwards.
        runBlocking {
            completeProcess(serviceOrderRepository, taskId, context)
        }

        // Connectivity is checked after the local work, not captured beforehand as the cancel
        // actions do.
        val successful = ProcessFormModelView.checkInternetConnection(context, null)
        onSuccess?.invoke(successful)
    }
}
