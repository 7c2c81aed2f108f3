/*
 * Forwards its stored context and callbacks to the model's cancelTakeTheLeadInternal, so the call
 * can be handed around as a no-argument function.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import app.process3.ProcessFormViewModel

import android.content.Context

class CancelTakeTheLeadAction(
    private val model: ProcessFormViewModel,
    private val context: Context,
    private val onSuccess: (() -> Unit)?,
    private val onError: ((error: String?) -> Unit)?
) : Function0<Unit> {

    override fun invoke() {
        model.cancelTakeTheLeadInternal(context = context, onSuccess = onSuccess, onError = onError)
    }
}
