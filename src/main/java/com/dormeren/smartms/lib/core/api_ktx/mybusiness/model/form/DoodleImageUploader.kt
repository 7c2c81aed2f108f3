/*
 * Saves a drawn bitmap as a new PNG attachment of the item's process and, on success, deletes the
 * previous file and records the new name. Upload and deletion run on the IO dispatcher, while the
 * item update, the logging and the callbacks run on the main dispatcher. onRequestSent reports the
 * outcome, and onFinished follows it in both branches.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.graphics.Bitmap
import android.util.Pair
import app.mybusiness.process.AddProcessImageAttachment
import app.mybusiness.process.AttachmentAndThumbDeleter
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import core.SdkEnvironment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

internal class DoodleImageUploader(
    private val item: DoodleItem,
    private val bitmap: Bitmap,
    private val onRequestSent: (success: Boolean) -> Unit,
    private val onFinished: () -> Unit
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Remember the previously uploaded file; it is removed only after the new upload succeeds
        val previousFile = item._currentFile.value

        // A random UUID gives each upload a fresh name, so it differs from previousFile and the
        // later delete does not remove the new upload.
        val fileName = "${UUID.randomUUID()}.png"
        val result = withContext(Dispatchers.IO) {
            AddProcessImageAttachment(
                SdkEnvironment.sdkState.context,
                item.processUUID!!,
                bitmap,
                fileName
            )()
        }

        if (result is ApiResult.Success<*>) {
            // The delete result is ignored, so a failed delete still lets the new name be stored
            // below.
            previousFile?.let {
                withContext(Dispatchers.IO) {
                    AttachmentAndThumbDeleter(
                        SdkEnvironment.sdkState.context,
                        item.processUUID!!,
                        it
                    ).delete()
                }
            }
        }

        withContext(Dispatchers.Main) {
            when (result) {
                is ApiResult.Success<*> -> {
                    item._currentFile.value = fileName
                    onRequestSent(true)
                }
                else -> {
                    (result as? ApiResult.Error<*>)?.error?.let {
                        STWLoggerHelper.LOGGER.w(
                            Pair.create("DoodleFieldItem", "addDoodleFile"),
                            "MY_BUSINESS",
                            "Unable to commit doodle file: ${it.code}: ${it.message}"
                        )
                    }
                    onRequestSent(false)
                }
            }
            onFinished()
        }
    }
}
