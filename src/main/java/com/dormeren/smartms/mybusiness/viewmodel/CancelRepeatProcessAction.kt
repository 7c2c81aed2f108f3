/*
 * Stops repetition of the model's process stack in the background and reports the outcome through
 * optional callbacks.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import app.process3.ProcessFormModelView

import android.content.Context

import androidx.lifecycle.viewModelScope

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CancelRepeatProcessAction(
    private val model: ProcessFormModelView,
    private val onStart: (() -> Unit)?,
    private val context: Context,
    private val onSuccess: (() -> Unit)?,
    private val onError: ((myBusinessError: MyBusinessError?) -> Unit)?
) : Function0<Unit> {

    override fun invoke() {
        val stack = model.processStack
        // When the model has no stack, nothing runs: onStart is skipped and neither callback
        // fires.
        if (stack != null) {
            onStart?.invoke()
            // On Dispatchers.Default, the success and error callbacks run off the main thread.
            model.viewModelScope.launch(Dispatchers.Default) {
                stopRepeatAndNotify(stack = stack, context = context, onSuccess = onSuccess, onError = onError)
            }
        }
    }
}
