/*
 * Loads the template preview of the view model's process. On success it puts the returned form
 * into the view model, clears the history version and marks the model uninitialised, then runs the
 * success callback. Any other outcome is logged and reported through the failure callback, if one
 * was given.
 */
package app.process3

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi

internal suspend fun LoadProcessPreviewJob(
    viewModel: ProcessFormModelView,
    failureCallback: (() -> Unit)?,
    successCallback: (() -> Unit)?
) {

        STWLoggerHelper.LOGGER.i(
            Pair.create("ProcessFormModelView", "loadPreview"),
            "MY_BUSINESS",
            "load template preview"
        )
        // The edit mode is set before the request, so it stays changed even when loading fails.
        viewModel.editMode = 3
        val uuid = viewModel.processUUID
        val loadResult = STWProcessApi.loadProcessPreview(uuid)

        if (loadResult is ApiResult.Success) {
            val updatedForm = loadResult.data
            if (updatedForm != null) {
                viewModel.processForm = updatedForm
                // Both are reset together with the form, so history and initialisation state do
                // not carry over from the replaced form.
                viewModel.mutableHistoryVersion.value = null
                viewModel.initialized = false
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ProcessFormModelView", "loadPreview"),
                    "MY_BUSINESS",
                    "template preview loaded"
                )
                if (successCallback != null) {
                    successCallback.invoke()
                    // Returning here skips the warning and the failure callback below.
                    return
                }
            }
            // Reached also when the form was loaded but no success callback was given
            STWLoggerHelper.LOGGER.w(
                Pair.create("ProcessFormModelView", "openProcess"),
                "MY_BUSINESS",
                "process stack is null"
            )
            failureCallback?.invoke()
        } else {
            STWLoggerHelper.LOGGER.w(
                Pair.create("ProcessFormModelView", "openProcess"),
                "MY_BUSINESS",
                "cannot load process"
            )
            failureCallback?.invoke()
        }

}
