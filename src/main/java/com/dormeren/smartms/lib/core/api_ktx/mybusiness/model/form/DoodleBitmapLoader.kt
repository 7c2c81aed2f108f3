/*
 * Reads the item's current doodle file as a Bitmap on the IO dispatcher and hands the result to
 * onBitmapLoaded on the main dispatcher.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.graphics.Bitmap
import app.mybusiness.process.MediaOrRecipientLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DoodleBitmapLoader(
    private val item: DoodleItem,
    private val onBitmapLoaded: (bitmap: Bitmap?) -> Unit
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val fileName = item._currentFile.value
        // Without a file name the callback still runs, with null, so callers are answered even
        // when nothing is stored.
        if (fileName == null) {
            withContext(Dispatchers.Main) { onBitmapLoaded(null) }
            return
        }

        val bitmap = withContext(Dispatchers.IO) {
            MediaOrRecipientLoader(0, item.processUUID!!, fileName).load() as Bitmap?
        }
        withContext(Dispatchers.Main) { onBitmapLoaded(bitmap) }
    }
}
