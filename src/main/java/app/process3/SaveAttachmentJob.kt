/*
 * Stores a bitmap as an image attachment, using the form picker's title and subtitle, and logs the
 * outcome. It calls onSaved only on success.
 */
package app.process3

import android.content.Context
import android.graphics.Bitmap
import android.util.Pair
import app.util.debug.ValueMappers
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi

suspend fun saveAttachmentJob(
    context: Context,
    formPicker: FormPickerViewModel,
    thumbnail: Bitmap,
    onSaved: () -> Unit
) {
    val result = STWProcessApi.addImageAttachment(
        context,
        formPicker.title,
        thumbnail,
        formPicker.subtitle
    )
    if (result is ApiResult.Success) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ImageEditViewModel", "saveAttachment"),
            "MY_BUSINESS",
            "thumbnail is saved"
        )
        onSaved()
    } else if (result is ApiResult.Error) {
        // On error, onSaved is not called, so the caller learns of the failure only through this
        // warning log, whose message may be null.
        ValueMappers.logWarning(
            "An error occurred while saving Image: ",
            result.error?.message,
            STWLoggerHelper.LOGGER,
            Pair.create("ImageEditViewModel", "saveAttachment"),
            "MY_BUSINESS"
        )
    }
}
