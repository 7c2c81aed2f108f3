/*
 * Signals onStart, then launches cancelScheduleCoroutine in the model's viewModelScope on
 * Dispatchers.Default.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import app.process3.ProcessFormModelView

import android.content.Context

import androidx.lifecycle.viewModelScope

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CancelScheduleAction(
    private val onStart: (() -> Unit)?,
    private val model: ProcessFormModelView,
    private val context: Context,
    private val onSuccess: (() -> Unit)?,
    private val onError: ((error: MyBusinessError) -> Unit)?
) : Function0<Unit> {

    override fun invoke() {
        // Unlike CancelRepeatProcessAction, this fires onStart even when the model has no process
        // stack. In that case no success or error callback follows.
        onStart?.invoke()
        model.viewModelScope.launch(context = Dispatchers.Default) {
            model.cancelScheduleCoroutine(
                context = context,
                onSuccess = onSuccess,
                onError = onError
            )
        }
    }
}
