/*
 * Captures a view model, context and both callbacks, then defers performTakeTheLead until invoked
 * as a no-argument function.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import app.process3.ProcessFormViewModel

import android.content.Context

class ProcessFormViewModelTakeTheLeadLambda3(
    private val viewModel: ProcessFormViewModel,
    private val context: Context,
    private val onSuccess: () -> Unit,
    private val onError: (error: String) -> Unit
) : () -> Unit {

    override fun invoke() {
        viewModel.performTakeTheLead(
            context,
            onSuccess,
            onError
        )

    }

}
