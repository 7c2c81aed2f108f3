/*
 * Opens the held URI through the context's ContentResolver on each call, and the result may be a
 * null stream.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging.factory

import android.content.Context
import android.net.Uri
import java.io.InputStream

internal class AttachmentFactoryCreateAndSaveFileFromUriResult2(
    private val context: Context,
    private val safeUri: Uri
) : () -> InputStream? {
    override fun invoke(): InputStream? = context.contentResolver.openInputStream(safeUri)
}
