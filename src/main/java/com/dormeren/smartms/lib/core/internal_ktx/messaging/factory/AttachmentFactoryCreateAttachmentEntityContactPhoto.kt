/*
 * Extracts a contact's photo as a Pair of preview bytes and stored file name, or returns null when
 * there is no photo URI or a file URI points to a missing file. Content URIs are queried for a
 * display name and MIME type, while file URIs take both from the file name. Either way,
 * AttachmentFactory.createAndSaveFileFromUri yields the stored name. The whole stream is then read
 * into memory and written through Storage.fileStrategy() under that name.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging.factory

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Pair
import androidx.core.net.toFile
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import com.dormeren.smartms.lib.core.util.nameWithExtension
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureUriUtil
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.IOException
import java.security.GeneralSecurityException
import mime.fileExtension
import mime.fileType
import storage.Storage

internal class AttachmentFactoryCreateAttachmentEntityContactPhoto(
    private val context: Context,
    private val attachment: Attachment
) : () -> Pair<Any?, String?>? {
    override fun invoke(): Pair<Any?, String?>? {
        // Precondition: attachment must be an Attachment.Contact or the cast throws
        // ClassCastException; a null photoUri ends the call with null before any I/O.
        val uri: Uri = (attachment as Attachment.Contact).photoUri?.let { SecureUriUtil.safeUri(it) } ?: return null
        val secureUri = uri

        // Despite its name this holds a MIME type, and image/jpeg is kept when the resolver
        // reports no type.
        var fileExtension = "image/jpeg"
        var fileName: String? = null
        var filePreview: Any? = fileExtension

        // Only file-scheme URIs take the else branch, which matters because toFile() accepts no
        // other scheme.
        if (secureUri.scheme != "file") {
            // A query for all columns is tried first; if it throws, a second asks only for name
            // and size, and if that also throws the cursor is null and naming is skipped.
            val cursor = try {
                context.contentResolver.query(secureUri, null, null, null, null)
            } catch (e: Exception) {
                try {
                    context.contentResolver.query(secureUri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)
                } catch (e: Exception) {
                    null
                }
            }

            try {
                // Only the first row is read; a null or empty cursor leaves fileName null, so the
                // later Storage write is skipped.
                if (cursor?.moveToFirst() == true) {
                    // get attachment name
                    val displayNameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    fileName = if (displayNameIndex > -1) cursor.getString(displayNameIndex) else null
                    // Fallbacks run in order, each only while the name is still null or empty: the
                    // title column, then a column literally named display_name, then the URI path.
                    if (fileName.isNullOrEmpty()) {
                        val titleIndex = cursor.getColumnIndex(MediaStore.MediaColumns.TITLE)
                        if (titleIndex > -1) {
                            fileName = cursor.getString(titleIndex)
                        }
                    }
                    if (fileName.isNullOrEmpty()) {
                        val contactNameIndex = cursor.getColumnIndex("display_name")
                        if (contactNameIndex > -1) {
                            fileName = cursor.getString(contactNameIndex)
                        }
                    }
                    if (fileName.isNullOrEmpty()) {
                        val path = secureUri.path
                        fileName = path
                        // Only the last segment is kept, e.g. path "/photos/a.jpg" gives
                        // "a.jpg".
                        val index = path?.lastIndexOf('/') ?: -1
                        if (index != -1) {
                            fileName = path?.substring(index + 1)
                        }
                    }

                    // get attachment mime type
                    context.contentResolver.getType(secureUri)?.let {
                        fileExtension = it
                        filePreview = fileExtension
                    }

                    // save the attachment
                    val nameExtension = fileName.let { if (it.isNullOrEmpty()) "" else it.nameWithExtension().toString() }
                    // The returned value replaces fileName and is the name the bytes are written
                    // under below.
                    fileName = AttachmentFactory.createAndSaveFileFromUri(fileExtension,
                            nameExtension.ifEmpty { fileExtension.fileExtension().toString() })
                }
            } finally {
                // Closed in finally so an exception while reading columns still releases the
                // cursor.
                cursor?.close()
            }

            try {
                // Cleared first so a failed or null stream returns a null preview rather than the
                // MIME string assigned earlier.
                filePreview = null
                context.contentResolver.openInputStream(secureUri)?.use { stream ->
                    ByteArrayOutputStream().use { output ->
                        val buffer = ByteArray(4096)
                        var read: Int
                        // Copies in 4096-byte chunks until read returns -1, so the whole photo is
                        // held in memory.
                        while (stream.read(buffer).also { read = it } != -1) {
                            output.write(buffer, 0, read)
                        }
                        filePreview = output.toByteArray()
                        // The bytes are stored only when a name exists; otherwise the photo is
                        // still returned as preview but not saved.
                        ByteArrayInputStream(output.toByteArray()).use { input ->
                            fileName?.let { name ->
                                Storage.fileStrategy().write(input, name, false)
                            }
                        }
                    }
                }
            } catch (e: IOException) {
                // Failures are logged and swallowed, so the Pair is still returned with whatever
                // preview and name were set before the failure.
                Logger.w(Pair.create("AttachmentFactory", "extractAttachmentData"), "ATTACHMENT", "IOException occurred")
            } catch (e: SecurityException) {
                Logger.w(Pair.create("AttachmentFactory", "extractAttachmentData"), "ATTACHMENT", "SecurityException occurred")
            } catch (e: GeneralSecurityException) {
                Logger.w(Pair.create("AttachmentFactory", "extractAttachmentData"), "ATTACHMENT", "GeneralSecurityException occurred")
            }
        } else {
            secureUri.toFile().run {
                // A file URI to a missing file gives null, the same result as having no photo URI.
                if (!exists()) {
                    return null
                }
                val extension = name.nameWithExtension()
                // The MIME type comes from the file's extension via fileType(), defaulting to
                // image/jpeg when nameWithExtension() gives null.
                fileName = AttachmentFactory.createAndSaveFileFromUri(
                        if (extension != null) extension.fileType() else "image/jpeg",
                        extension
                )

                try {
                    // Same read-then-store sequence as the content branch, reading the file
                    // directly; here fileName is asserted non-null for the write.
                    filePreview = null
                    FileInputStream(this).use { stream ->
                        ByteArrayOutputStream().use { output ->
                            val buffer = ByteArray(4096)
                            var read: Int
                            while (stream.read(buffer).also { read = it } != -1) {
                                output.write(buffer, 0, read)
                            }
                            filePreview = output.toByteArray()
                            ByteArrayInputStream(output.toByteArray()).use { input ->
                                Storage.fileStrategy().write(input, fileName!!, false)
                            }
                        }
                    }
                } catch (e: IOException) {
                    Logger.w(Pair.create("AttachmentFactory", "extractAttachmentData"), "ATTACHMENT", "IOException occurred")
                } catch (e: SecurityException) {
                    Logger.w(Pair.create("AttachmentFactory", "extractAttachmentData"), "ATTACHMENT", "SecurityException occurred")
                } catch (e: GeneralSecurityException) {
                    Logger.w(Pair.create("AttachmentFactory", "extractAttachmentData"), "ATTACHMENT", "GeneralSecurityException occurred")
                }
            }
        }

        // first is the photo bytes or null, and second is the stored name or null, so callers must
        // handle either being null.
        return Pair(filePreview, fileName)
    }
}
