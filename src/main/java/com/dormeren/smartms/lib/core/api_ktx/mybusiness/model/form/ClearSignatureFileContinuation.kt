/*
 * Runs the file deletion on the IO dispatcher, then resumes in the caller's context to reset the
 * item's file and URI state and fire the optional callback.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import app.mybusiness.process.AttachmentAndThumbDeleter
import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Deletes the current signature file and, on success, clears it from the item.
internal suspend fun clearSignatureFile(item: SignatureItem, onComplete: (() -> Unit)?) {
    val file = item._currentFile.value
    if (file != null) {
        val context = SdkEnvironment.sdkState.context
        // processUUID must be set whenever a file is present; a null here throws before onComplete
        // runs.
        val processUUID = item.processUUID!!
        val success = withContext(Dispatchers.IO) {
            AttachmentAndThumbDeleter(context, processUUID, file).delete()
        }
        if (success) {
            item._currentFileUri.value = null
            item._currentFile.value = null
        }
    }
    // Reached both when no file is set and after any deletion that returns, successful or not.
    onComplete?.invoke()
}
