/*
 * Saves the model's process stack under a new name with the selected recipients. It stores the
 * returned name in mutableProcessName, then forwards success or failure to the caller's optional
 * callbacks.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import app.process3.ProcessFormModelView

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.RecipientModel

class SaveProcessCoroutine(
    private val model: ProcessFormModelView,
    private val context: Context,
    private val newProcessName: String,
    private val selectedRecipients: List<RecipientModel>,
    private val  isAutomatic:Boolean,
    private val onSuccess: (() -> Unit)?,
    private val onError: (() -> Unit)?
)
{
    suspend fun run() {
        // A null processStack skips the save, so neither callback runs. The success value is cast
        // to String?, so a non-null value of any other type throws before onSuccess is called.
        model.processStack?.save(
            context = context,
            processName = newProcessName,
            recipientList = selectedRecipients,
            isAutomatic = isAutomatic,
            onSuccess = {
                model.mutableProcessName.value = it as String?
                onSuccess?.invoke()
                return@save
            },
            onError = {
                onError?.invoke()
                return@save
            }
        )
        return
    }
}
