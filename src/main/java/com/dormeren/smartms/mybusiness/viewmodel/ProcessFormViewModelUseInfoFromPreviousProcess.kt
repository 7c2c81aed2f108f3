/*
 * Asks the stack to load data from a previous process for one widget, skipping blacklisted widget
 * UUIDs. The form is reloaded whether the load succeeds or fails.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import app.process3.ProcessFormViewModel

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.stack.STWProcessStack

internal suspend fun ProcessFormViewModel.useInfoFromPreviousProcess(
    stack: STWProcessStack,
    context: Context,
    widgetItem: WidgetItem,
    widgetValues: Any?,
    blacklistedWidgetsUuids: List<String>,
    onSuccess: (() -> Unit)?,
    onError: ((error: MyBusinessError) -> Unit)?
) {
    stack.loadPreviousProcessData(
        context,
        widgetItem.uuid,
        widgetValues,
        blacklistedWidgetsUuids,
        {
            // The caller's callback runs before reloadForm on both paths, so it sees the form
            // before it is refreshed.
            onSuccess?.invoke()
            reloadForm(context)
        },
        { error ->
            onError?.invoke(error)
            reloadForm(context)
        }
    )
}
