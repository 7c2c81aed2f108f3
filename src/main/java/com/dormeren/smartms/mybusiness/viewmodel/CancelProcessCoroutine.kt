/*
 * Cancels the view model's process stack using the reason in reasonLiveData and wraps the caller's
 * callbacks in action objects that carry the network state. Network availability is read once,
 * before the cancel call. Both callbacks therefore report the state as it was when cancelling
 * began.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import app.process3.ProcessFormViewModel

import android.content.Context

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

import network.isNetworkAvailable

suspend fun ProcessFormViewModel.cancelProcessCoroutine(
    context: Context,
    onSuccess: ((isNetworkAvailable: Boolean) -> Unit)?,
    onError: ((isNetworkAvailable: Boolean, error: MyBusinessError?) -> Unit)?
) {
    val reason = reasonLiveData.value.orEmpty()
    val isNetworkAvailable = isNetworkAvailable(context)
    // When processStack is null, nothing is cancelled and neither callback runs.
    processStack?.let { stack ->
        val successAction = CancelProcessSuccessAction(
            onSuccess = onSuccess,
            isNetworkAvailable = isNetworkAvailable,
            context = context,
            stack = stack
        )

        val errorAction = CancelProcessErrorAction(
            onError = onError,
            isNetworkAvailable = isNetworkAvailable
        )

        stack.cancel(
            context = context,
            cancelReason = reason,
            onSuccess = successAction,
            onError = errorAction
        )
    }
}
