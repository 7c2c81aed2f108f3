/*
 * Wraps a File as a no-argument function that opens a fresh FileInputStream on each call.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging.factory

import java.io.File
import java.io.FileInputStream

internal class AttachmentFactoryCreateAndSaveFileFromUriResult1(
    private val file: File
) : () -> FileInputStream {
    override fun invoke(): FileInputStream = file.inputStream()
}
