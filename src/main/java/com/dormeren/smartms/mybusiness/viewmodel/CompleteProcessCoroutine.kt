/*
 * Completes the model's process stack with the given name and recipients. On success,
 * CompleteProcessAction runs the local completion and reports connectivity. Errors go straight to
 * onError. If the stack is null, no callback runs.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import app.process3.ProcessFormModelView

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.RecipientModel

suspend fun ProcessFormModelView.completeProcessCoroutine(
    context: Context,
    processName: String?,
    recipientList: List<RecipientModel>?,
    onError: ((error: MyBusinessError) -> Unit)?,
    onSuccess: ((isNetworkAvailable: Boolean) -> Unit)?
) {
    processStack?.let {
        val onSuccessAction = CompleteProcessAction(
            context = context,
            model = this,
            onSuccess = onSuccess
        )

        it.complete(
            context, processName, recipientList, onSuccessAction, onError
        )
    }
}
