/*
 * Deletes the item's current doodle attachment on the IO dispatcher, then calls onRemoved, which
 * runs even when no file is set.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import app.mybusiness.process.AttachmentAndThumbDeleter
import core.SdkEnvironment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DoodleFileRemover(
    private val item: DoodleItem,
    private val onRemoved: (() -> Unit)?,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        item._currentFile.value?.let {
            val fileRemoved = withContext(Dispatchers.IO) {
                AttachmentAndThumbDeleter(
                    SdkEnvironment.sdkState.context,
                    item.processUUID!!,
                    it
                ).delete()
            }

            // The file name and URI are cleared only when delete reports success; on failure the
            // item keeps pointing at the old file.
            if (fileRemoved) {
                item._currentFileUri.value = null
                item._currentFile.value = null
            }
        }
        onRemoved?.invoke()
    }
}
