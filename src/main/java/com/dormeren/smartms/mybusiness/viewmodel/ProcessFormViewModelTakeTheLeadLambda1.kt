/*
 * Captures a view model, context and callbacks so that performTakeTheLead can run later as a
 * no-argument callback.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import app.process3.ProcessFormViewModel

import android.content.Context

class ProcessFormViewModelTakeTheLeadLambda1(
    private val viewModel: ProcessFormViewModel,
    private val context: Context,
    private val onSuccess: () -> Unit,
    private val onError: (error: String) -> Unit
) :
    () -> Unit {
    override fun invoke() {
        viewModel.performTakeTheLead(context, onSuccess, onError)
    }
}
