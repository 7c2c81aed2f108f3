/*
 * Cancels the model's process stack without a reason and forwards the outcome to optional
 * callbacks. If the stack is null, neither callback runs.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import app.process3.ProcessFormModelView

import android.content.Context

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

suspend fun ProcessFormModelView.cancelScheduleCoroutine(
    context: Context,
    onSuccess: (() -> Unit)?,
    onError: ((error: MyBusinessError) -> Unit)?
) {
    processStack?.cancel(context = context,
        onSuccess = { onSuccess?.invoke() }, onError = { onError?.invoke(it) })
}
