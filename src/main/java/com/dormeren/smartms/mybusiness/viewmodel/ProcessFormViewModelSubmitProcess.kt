/*
 * Submits the process through the view model's stack. Only after the stack reports success does it
 * fetch the process UUID, submit to scheduling, check for missed recipients and pass that flag to
 * onSuccess. Stack failures go straight to onError.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import app.process3.ProcessFormViewModel

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.RecipientModel
import app.scheduling.work.ServiceOrderRepository
import kotlinx.coroutines.runBlocking

internal suspend fun ProcessFormViewModel.submitProcess(
    context: Context, processName: String, recipientList: List<RecipientModel>,
    onError: (error: MyBusinessError) -> Unit, onSuccess: ((hasMissedItems: Boolean) -> Unit)?
) {
    // When stack is null the safe call skips everything, so neither onSuccess nor onError is ever
    // invoked.
    stack?.submit(context, processName, recipientList, {

        val processUuid = getProcessUuid()
        val repository = ServiceOrderRepository(context)
        // Blocks until the process is also submitted to the scheduling module
        runBlocking { submitProcessInScheduling(repository, processUuid, context) }
        val hasMissedRecipients =
            hasMissedItems(context, null)
        onSuccess?.invoke(hasMissedRecipients)
    }, onError)
}
