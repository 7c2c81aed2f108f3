/*
 * Decodes a signature item's current file into a Bitmap on the IO dispatcher, then hands the
 * result to the callback on the main dispatcher.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.graphics.Bitmap
import app.mybusiness.process.MediaOrRecipientLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadSignatureBitmap(item: SignatureItem, callback: (Bitmap?) -> Unit) {
    val file = item._currentFile.value
    // The early return still switches to Main, so the callback runs on the same dispatcher on both
    // paths.
    if (file == null) {
        withContext(Dispatchers.Main) {
            callback.invoke(null)
        }
        return
    }
    // processUUID must be set whenever a file is present, or this throws before the callback runs.
    val processUUID = item.processUUID!!
    val bitmap = withContext(Dispatchers.IO) {
        MediaOrRecipientLoader(0, processUUID, file
        ).load() as Bitmap?
    }
    withContext(Dispatchers.Main) {
        callback.invoke(bitmap)
    }
}
