/*
 * Forwards a cancel request for one process to the MyBusinessManager singleton. The callback
 * object it passes carries onSuccess, onError, the ProcessEntity and the context, so the manager's
 * answer can reach the caller and the stored process.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import app.data.entity.ProcessEntity
import app.mybusiness.MyBusinessManager

internal fun cancelProcessRequest(context: Context,
                         requestUUID: String,
                         processUUID: String,
                         onSuccess: (() -> Unit)?,
                         process: ProcessEntity,
                         onError: ((MyBusinessError) -> Unit)?) {
    MyBusinessManager.getInstance().cancelProcess(
        context, requestUUID, processUUID,
        CancelProcessScheduleCallback(onSuccess, process, context, onError)
    )
}
