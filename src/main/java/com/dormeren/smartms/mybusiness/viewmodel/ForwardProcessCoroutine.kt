/*
 * Asks the model's process stack to forward its process, passing the context and both callbacks
 * through unchanged.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import app.process3.ProcessFormModelView

import android.content.Context
import android.net.Uri

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

class ForwardProcessCoroutine(
    private val model: ProcessFormModelView,
    private val context: Context,
    private val onSuccess: Function1<Any?, Unit>?,
    private val onError: ((MyBusinessError) -> Unit)?
) {
    suspend fun invokeSuspend() {
        // When processStack is null, nothing runs and neither callback fires.
        model.processStack?.forward(
            context,
            onSuccess,
            onError
        )
    }
}
