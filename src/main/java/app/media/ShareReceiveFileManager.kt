/*
 * Turns a shared Uri into a stored attachment object (image, GIF, settings, video, vCard or
 * generic file). It reads the item's name and MIME type, copies its bytes under a fresh UUID file
 * name and, for some kinds, writes a thumbnail to a cache file. retrieveFileAttachment routes by
 * Uri prefix to one of three private copiers, while callers use the image, GIF and setting methods
 * directly for those kinds. Each path queries the content resolver for metadata, checks source and
 * target paths with SecureFileUtil.validateFilePath, then writes through SecureFileStorage. The
 * mutable mimeType property is shared state: several paths overwrite it with the provider's MIME
 * type, so later calls on the same instance start from that value.
 */
package app.media

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.provider.ContactsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Pair
import android.webkit.MimeTypeMap
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import app.di.PreferenceStore
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import com.dormeren.smartms.lib.core.data.item.FileAttachment
import com.dormeren.smartms.lib.core.data.item.GifAttachment
import com.dormeren.smartms.lib.core.data.item.ImageAttachment
import com.dormeren.smartms.lib.core.data.item.SettingAttachment
import com.dormeren.smartms.lib.core.data.item.VCardAttachment
import com.dormeren.smartms.lib.core.data.item.VideoAttachment
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.core.exception.EmptyStateException
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import com.dormeren.smartms.lib.template.security.SecureFileUtil
import com.dormeren.smartms.lib.template.security.SecureString
import com.dormeren.smartms.lib.template.security.SecureUriUtil
import core.SdkEnvironment
import pl.droidsonroids.gif.GifDrawable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.security.GeneralSecurityException
import java.util.Locale
import java.util.UUID
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Holds the Uri to import and a starting MIME type that may be null. The context serves content
 * resolver queries, preference reads and path validation. Nothing is cached between calls except
 * what the methods write into mimeType.
 */
class ShareReceiveFileManager(
    val context: Context,
    val uri: Uri,
    var mimeType: String?
) {

    @Throws(EmptyStateException::class)
    fun retrieveFileAttachment(): BaseAttachment? {
        val type = when {
            uri.toString().startsWith("file://") -> {
                val filePath: String? = uri.path
                val secureFile = SecureFile.createSecureFile(filePath)
                if (secureFile != null && secureFile.exists()) {
                    ATTACHMENT_FROM_FILE
                } else {
                    NO_ATTACHMENT
                }
            }
            uri.toString().startsWith(imageUri.toString()) || uri.toString().startsWith(videoUri.toString()) -> {
                ATTACHMENT_FROM_IMAGE_OR_VIDEO

            }
            uri.toString().startsWith("content://") -> {
                ATTACHMENT_FROM_CONTENT_PROVIDER
            }
            else -> {
                NO_ATTACHMENT
            }
        }
        Logger.d(Pair.create("ShareReceiveFileManager", "retrieveFileAttachment"), "ATTACHMENT", "ShareReceiveFile, type = $type")
        when (type) {
            ATTACHMENT_FROM_FILE -> // The attachment path is a file
                return retrieveFileAttachmentFromFile()

            ATTACHMENT_FROM_CONTENT_PROVIDER -> // The attachment path is a content provider
                return retrieveFileAttachmentFromContentProvider()

            ATTACHMENT_FROM_IMAGE_OR_VIDEO -> // The attachment path is an image or a video
                return retrieveFileAttachmentFromImageOrVideo()

            // An empty state is raised as an exception so callers can tell "nothing to attach"
            // apart from a copier that returned null after a failed validation or copy.
            NO_ATTACHMENT ->
                throw EmptyStateException()
        }

        // Every routing constant is handled above; this return only satisfies the compiler, since
        // a when over an Int is not exhaustive.
        return null
    }

    /**
     * Decodes the shared image, caps its pixel count, applies rotation, recompresses it into the
     * attachments directory and adds a cache thumbnail. orientationSource is a rotation in
     * degrees, or -1 to read it from the image itself. strategyFastRendering raises the pixel cap
     * and is also passed on to the compressor. Any validation, decode, compression or write
     * failure returns null.
     */
    fun retrieveImageAttachment(orientationSource: Int, strategyFastRendering: Boolean): ImageAttachment? {
        val orientation: Int
        val displayName: String?
        var bitmap: Bitmap? = null

        // Only non-file Uris are queried for metadata. A null scheme also takes the else branch,
        // where the name comes from the Uri string.
        val uriScheme = uri.scheme
        if (uriScheme != null && !uriScheme.equals("file")) {
            val safeUri = SecureUriUtil.safeUri(uri)
            // The all-columns query is tried first. If the provider throws, the query is retried
            // with just the display name and size, which still supplies the name read below.
            val cursor = try {
                context.contentResolver.query(safeUri, null, null, null, null)
            } catch (e: Exception) {
                val columns = arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
                context.contentResolver.query(safeUri, columns, null, null, null)
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The provider must expose a display name column here; getColumnIndexOrThrow
                    // throws when it is absent, and this method does not catch that.
                    displayName = SecureString.createSecureString(cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)))
                    // A non-blank MIME type from the provider replaces the mimeType property. That
                    // value then drives the extension fallback and the type set on the attachment
                    // later.
                    val mimeTypeIndex = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)
                    if (mimeTypeIndex != -1) {
                        val mime = cursor.getString(mimeTypeIndex)
                        if (!mime.isNullOrBlank()) {
                            mimeType = mime
                        }
                    }
                    orientation = orientationSource
                } else {
                    displayName = null
                    orientation = orientationSource
                }
                cursor.close()
            } else {
                displayName = null
                orientation = orientationSource
            }
        } else {
            displayName = FileUtils.getFileName(uri.toString())
            orientation = orientationSource
        }
        // The cap is width times height from preferences, defaulting to 2048 x 1152 = 2,359,296
        // pixels. Only the product is compared, so a portrait image is limited the same way as a
        // landscape one of equal area.
        val imageMaxWidth = PreferenceStore.getPreferences(context).getInt(2048, "settings_photo_quality_width")
        val imageMaxHeight = PreferenceStore.getPreferences(context).getInt(1152, "settings_photo_quality_height")
        var imageMaxDefinition = imageMaxWidth * imageMaxHeight
        // Fast rendering ignores the preference values entirely. For a 4000 x 3000 source the
        // later steps then aim at about 3325 x 2494 instead of 1773 x 1330.
        if (strategyFastRendering) {
            // maximum definition: 3840 x 2160 pixels
            imageMaxDefinition = 8294400
        }

        val imagePath = uri.toString()

        try {
            // A false result aborts the import with null. An IOException from the check is only
            // logged, and decoding goes ahead.
            val validated = SecureFileUtil.validateFilePath(context, imagePath, true)
            if (!validated) {
                Logger.w(Pair.create("ShareReceiveFileManager", "retrieveImageAttachment"), "APPLICATION", "path not valid, symbolic link")
                return null
            }
        } catch (e: IOException) {
            Logger.w(Pair.create("ShareReceiveFileManager", "retrieveImageAttachment"), "APPLICATION", "IOException occurred")
        }
        try {
            var rotation = orientation
            var inputStream = context.contentResolver.openInputStream(uri)

            // A value of -1 means the rotation is read from the image data. That read consumes the
            // stream, so it is closed and reopened before the bounds pass.
            if (rotation == -1) {
                rotation = CommonUtil.getImageOrientation(inputStream)
                FileUtils.closeQuietly(inputStream)
                inputStream = context.contentResolver.openInputStream(uri)
            }

            // update options to read the bitmap bounds from selected image
            val options = BitmapFactory.Options()
            // This pass fills only options.outWidth and outHeight without allocating pixels. The
            // stream is spent afterwards, so each later decode opens a new one.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeStream(inputStream, null, options)
            inputStream!!.close()

            // Let's resize the image
            val sourceWidth = options.outWidth
            val sourceHeight = options.outHeight

            Logger.d(Pair.create("BitmapHelper", "resizeImage"), "APPLICATION", "scaler - original - width: $sourceWidth, height: $sourceHeight")

            var scale = 1
            // Finds the smallest whole divisor whose square brings the pixel count within the cap.
            // With the default cap and a 4000 x 3000 source (12,000,000 pixels), scale 1 gives
            // 12,000,000, scale 2 gives 3,000,000, and scale 3 gives about 1,333,333, so the loop
            // stops at 3. An image already within the cap leaves scale at 1 and is decoded
            // unsampled.
            while (1.0 / scale.toDouble().pow(2.0) * (sourceWidth * sourceHeight) > imageMaxDefinition) {
                scale++
            }

            val capturedImageBitmap: Bitmap?
            if (scale > 1) {
                // Stepping back one divisor gives a sample still above the cap, which the exact
                // resize below can then shrink to just fit. In the example scale becomes 2, and
                // the decoder returns 2000 x 1500 = 3,000,000 pixels.
                scale--

                val options1 = BitmapFactory.Options()
                // BitmapFactory divides each side by inSampleSize and rounds values that are not
                // powers of two down to one. The check below compares the size actually decoded,
                // so such rounding still ends within the cap.
                options1.inSampleSize = scale
                options1.inPreferQualityOverSpeed = true

                val inputStream1 = context.contentResolver.openInputStream(uri)
                val bitmap1 = BitmapFactory.decodeStream(inputStream1, null, options1)
                inputStream1!!.close()
                val changedWidth = bitmap1!!.width
                val changedHeight = bitmap1.height
                if (changedWidth * changedHeight > imageMaxDefinition) {
                    Logger.d(Pair.create("BitmapHelper", "resizeImage"), "APPLICATION", "scaler - prescaled input - scale: $scale, width: $changedWidth, height: $changedHeight")

                    // Solves width x height = cap while keeping the aspect ratio: height =
                    // sqrt(cap / ratio), width = height x ratio. For 2000 x 1500 the ratio is
                    // 1.333 and height = sqrt(1,769,472) ≈ 1330.2. That gives 1773 x 1330 =
                    // 2,358,090 pixels, just under 2,359,296 because both sides are truncated.
                    val ratio = changedWidth.toDouble() / changedHeight.toDouble()
                    val buffer = sqrt(imageMaxDefinition / ratio)
                    val dstHeight = buffer.toInt()
                    val dstWidth = (buffer / changedHeight.toDouble() * changedWidth).toInt()
                    capturedImageBitmap = Bitmap.createScaledBitmap(bitmap1, dstWidth, dstHeight, true)
                    bitmap1.recycle()
                } else {
                    capturedImageBitmap = bitmap1
                }
            } else {
                // Within the cap the image is decoded at full size with default options.
                val inputStream1 = context.contentResolver.openInputStream(uri)
                capturedImageBitmap = BitmapFactory.decodeStream(inputStream1)
                inputStream1!!.close()
            }
            System.gc()
            // Only a positive rotation is applied; 0 and negative values leave the pixels as
            // decoded. The rotated copy replaces the decoded bitmap, which is then recycled. If
            // decoding produced null, bitmap stays null.
            if (rotation > 0) {
                Logger.d(Pair.create("BitmapHelper", "resizeImage"), "APPLICATION", "scaler - rotation: $rotation")

                val matrix = Matrix()
                matrix.postRotate(rotation.toFloat())
                if (capturedImageBitmap != null) {
                    bitmap = Bitmap.createBitmap(capturedImageBitmap, 0, 0, capturedImageBitmap.width, capturedImageBitmap.height, matrix, true)
                    capturedImageBitmap.recycle()
                }
                System.gc()
            } else {
                bitmap = capturedImageBitmap
            }
            if (bitmap != null) {
                Logger.d(Pair.create("BitmapHelper", "resizeImage"), "APPLICATION", "scaler - output - width: ${bitmap.width}, dst-height: ${bitmap.height}")
            } else {
                Logger.d(Pair.create("BitmapHelper", "resizeImage"), "APPLICATION", "The resultBitmap is null")
            }
        } catch (e: Exception) {
            // Any exception while decoding, including a null stream or bitmap hitting a !! above,
            // ends here. It leaves bitmap null, which the next check turns into a null result.
            Logger.e(Pair.create("BitmapHelper", "resizeImage"), e, "APPLICATION", "Error!")
        }

        if (bitmap == null) {
            Logger.e(Pair.create("ShareReceiveFileManager", "retrieveImageAttachment"), "APPLICATION", "cannot retrieve ImageAttachment, file is corrupted")
            return null
        }

        // The stored file keeps the display name's extension when there is one, else it uses one
        // derived from mimeType. The base name is a random UUID, so repeated imports of the same
        // picture do not overwrite each other; IMG_1.png becomes <uuid>.png.
        val newFileExtension = if (!displayName.isNullOrBlank()) FileUtils.getFileExtension(displayName) else MimeTypes.getExtensionFromMimeType(mimeType)
        val uuid = UUID.randomUUID().toString()
        val bitmapPath = AppStorage.getAttachmentsDir() + File.separator + "$uuid.$newFileExtension"
        val bitmapFile = SecureFile.createSecureFile(bitmapPath)

        try {
            // Same rule as the source check: false returns null, while an IOException is only
            // logged.
            val validated = SecureFileUtil.validateFilePath(context, bitmapPath, true)
            if (!validated) {
                Logger.w(Pair.create("ShareReceiveFileManager", "retrieveImageAttachment"), "APPLICATION", "path not valid, symbolic link")
                return null
            }
        } catch (e: IOException) {
            Logger.w(Pair.create("ShareReceiveFileManager", "retrieveImageAttachment"), "APPLICATION", "IOException occurred")
        }
        // The encoded bytes are taken from bufferedData before the stream is closed. A null stream
        // or null bytes return null before anything is written.
        val outputStream = CommonUtil.compressImage(bitmap, strategyFastRendering)
        if (outputStream == null) {
            Logger.e(Pair.create("ShareReceiveFileManager", "retrieveImageAttachment"), "APPLICATION", "OutputStream is null")
            return null
        }
        val bytes = outputStream.bufferedData
        FileUtils.closeQuietly(outputStream)
        if (bytes != null) {
            try {
                // Both write failures return null, so the attachment object is only built once the
                // main image is stored.
                SecureFileStorage().write(bytes, bitmapFile.path, false)
            } catch (e: IOException) {
                Logger.e(Pair.create("ShareReceiveFileManager", "retrieveImageAttachment"), e, "APPLICATION", "Error when trying to write data")
                return null
            } catch (e: GeneralSecurityException) {
                Logger.e(Pair.create("ShareReceiveFileManager", "retrieveImageAttachment"), e, "APPLICATION", "Error when trying to write data")
                return null
            }

        } else {
            Logger.w(Pair.create("ShareReceiveFileManager", "retrieveImageAttachment"), "APPLICATION", "bytes is null")
            return null
        }

        // The size is read back from the stored file, so it reflects the recompressed bytes. The
        // file name is the UUID name, not the provider's display name.
        val imageAttachment = ImageAttachment()
        imageAttachment.setMimeType(mimeType)
        imageAttachment.setAttachmentPath(bitmapFile.path)
        imageAttachment.setAttachmentSize(FileUtils.getStoredFileSize(bitmapFile.path))
        imageAttachment.setFileName(bitmapFile.name)

        val thumbBuffer = CommonUtil.resizeBitmapForThumbnail(context, bitmap)
        // A null thumbnail buffer skips the thumbnail, and the attachment is still returned. After
        // a buffer exists, however, a null compressed stream or null bytes make the whole call
        // return null.
        if (thumbBuffer != null) {
            // save thumbnails in cache folder
            val thumbDestinationFile = FileUtils.createCacheFile(UUID.randomUUID().toString())
            val outputStreamThumb = CommonUtil.compressThumbnail(thumbBuffer)
            if (outputStreamThumb == null) {
                Logger.e(Pair.create("ShareReceiveFileManager", "retrieveImageAttachment"), "APPLICATION", "OutputStream is null")
                return null
            }
            val bytesThumb = outputStreamThumb.bufferedData
            FileUtils.closeQuietly(outputStreamThumb)
            if (bytesThumb != null) {
                try {
                    // A failed thumbnail write is only logged, and the thumbnail path is still set
                    // to the cache file.
                    SecureFileStorage().write(bytesThumb, thumbDestinationFile.path, false)
                } catch (e: IOException) {
                    Logger.e(Pair.create("ShareReceiveFileManager", "retrieveImageAttachment"), e, "APPLICATION", "Error when trying to write data")
                } catch (e: GeneralSecurityException) {
                    Logger.e(Pair.create("ShareReceiveFileManager", "retrieveImageAttachment"), e, "APPLICATION", "Error when trying to write data")
                }

                imageAttachment.setThumbnailPath(thumbDestinationFile.absolutePath)
            } else {
                Logger.w(Pair.create("ShareReceiveFileManager", "retrieveImageAttachment"), "APPLICATION", "bytesThumb is null")
                return null
            }
        }
        return imageAttachment
    }

    /**
     * Copies a GIF stream into the attachments directory without decoding it, then builds a
     * thumbnail from a frame of the source. The Uri must have a scheme, because uri.scheme!!
     * throws otherwise; only file and content schemes yield a file name. IOException and security
     * failures in the copy stage become EmptyStateException, and a failed path validation returns
     * null.
     */
    @Throws(EmptyStateException::class)
    fun retrieveGifAttachment(): GifAttachment? {
        var newFilePath: String?
        var fileName: String? = null
        val smsGIFAttachment: GifAttachment
        val safeUri = SecureUriUtil.safeUri(uri)
        if (uri.scheme!!.equals("file")) {
            // For file Uris the name is the last path segment, and the MIME type is left as given.
            fileName = uri.lastPathSegment
        } else if (uri.scheme.equals("content")) {
            // Same two-step query as for images: all columns first, then display name and size if
            // the provider throws.
            val cursor: Cursor? = try {
                context.contentResolver.query(safeUri, null, null, null, null)
            } catch (e: Exception) {
                val projection = arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
                context.contentResolver.query(safeUri, projection, null, null, null)
            }
            if (cursor != null && cursor.moveToFirst()) {
                fileName = SecureString.createSecureString(cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)))
                val mimeTypeIndex = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)
                if (mimeTypeIndex != -1) {
                    val mime = cursor.getString(mimeTypeIndex)
                    if (!mime.isNullOrBlank()) {
                        mimeType = mime
                    }
                }
            }
            cursor?.close()
        }

        val imagePath = uri.toString()
        try {
            val validated = SecureFileUtil.validateFilePath(context, imagePath, false)
            if (!validated) {
                Logger.w(Pair.create("ShareReceiveFileManager", "retrieveGIFAttachment"), "APPLICATION", "path not valid, symbolic link")
                return null
            }
        } catch (e: IOException) {
            Logger.w(Pair.create("ShareReceiveFileManager", "retrieveGIFAttachment"), "APPLICATION", "IOException occurred")
        }
        try {
            val inputStream = context.contentResolver.openInputStream(uri)

            //get filename and extension for the GifAttachment file
            var extension = MimeTypes.getExtensionFromMimeType(mimeType)
            Logger.d(Pair.create("ShareReceiveFileManager", "retrieveGIFAttachment"), "ATTACHMENT", " extension = $extension")

            // Extension rule: start from mimeType, replace it with the file name's extension when
            // a name is known, and use "temp" when that name has none. For example, a name "clip"
            // gives <uuid>.temp, while no name at all keeps the MIME-based extension.
            if (!fileName.isNullOrBlank()) {
                extension = FileUtils.getFileExtension(fileName)
                Logger.d(Pair.create("ShareReceiveFileManager", "retrieveGIFAttachment"), "ATTACHMENT", " extension = $extension")
                if (extension.isNullOrBlank()) {
                    extension = "temp"
                }
            }
            val uuid = UUID.randomUUID().toString()
            val newFileName = "$uuid.$extension"

            //concat complete path
            newFilePath = AppStorage.getAttachmentsDir() + File.separator + newFileName

            try {
                val validated = SecureFileUtil.validateFilePath(context, newFilePath, false)
                if (!validated) {
                    Logger.w(Pair.create("ShareReceiveFileManager", "retrieveGIFAttachment"), "ATTACHMENT", "path not valid, symbolic link")
                    FileUtils.closeQuietly(inputStream)
                    return null
                }
            } catch (e: IOException) {
                Logger.w(Pair.create("ShareReceiveFileManager", "retrieveGIFAttachment"), "ATTACHMENT", "IOException occurred")
            }
            // A write failure closes the stream and rethrows. The outer catches turn IOException
            // and the two security exceptions into EmptyStateException; other types propagate
            // unchanged.
            try {
                SecureFileStorage().write(inputStream, newFilePath, false)
            } catch (e: Exception) {
                FileUtils.closeQuietly(inputStream)
                throw e
            }

            smsGIFAttachment = GifAttachment()

            smsGIFAttachment.setAttachmentPath(newFilePath)
            smsGIFAttachment.setFileName(fileName)
            smsGIFAttachment.setMimeType(mimeType)
            // The thumbnail reads the source Uri a second time through GifDrawable, not the copy
            // just written. An IOException here only costs the thumbnail, and the GIF attachment
            // is still returned.
            try {
                // Create Thumbnail
                val gifFromUri = GifDrawable(context.contentResolver, safeUri)
                val bitmap = gifFromUri.currentFrame
                val thumbBuffer = CommonUtil.resizeBitmapForThumbnail(context, bitmap)
                if (thumbBuffer != null) {
                    // save thumbnails in cache folder
                    val thumbDestinationFile = FileUtils.createCacheFile(UUID.randomUUID().toString())
                    val outputStreamThumb = CommonUtil.compressThumbnail(thumbBuffer)
                    if (outputStreamThumb != null) {
                        val bytesThumb = outputStreamThumb.bufferedData
                        FileUtils.closeQuietly(outputStreamThumb)
                        if (bytesThumb != null) {
                            try {
                                SecureFileStorage().write(bytesThumb, thumbDestinationFile.path, false)
                            } catch (e: IOException) {
                                Logger.e(Pair.create("ShareReceiveFileManager", "updateLinkAttachmentPath"), e, "MESSAGE", "Error when trying to write data")
                            } catch (e: GeneralSecurityException) {
                                Logger.e(Pair.create("ShareReceiveFileManager", "updateLinkAttachmentPath"), e, "MESSAGE", "Error when trying to write data")
                            }

                            smsGIFAttachment.setThumbnailPath(thumbDestinationFile.absolutePath)
                        }
                    }
                }
                // The drawable is released once the thumbnail exists. The source stream is closed
                // only here or in the catch below, after both the copy and the thumbnail reads.
                gifFromUri.recycle()
                FileUtils.closeQuietly(inputStream)
            } catch (e: IOException) {
                FileUtils.closeQuietly(inputStream)
                Logger.e(Pair.create("ShareReceiveFileManager", "retrieveGIFAttachment"), "ATTACHMENT", e.message, e)
            }
            // Size comes from the stored copy, read after the write has finished.
            val size = FileUtils.getStoredFileSize(newFilePath)
            smsGIFAttachment.setAttachmentSize(size)

            return smsGIFAttachment
        } catch (e: IOException) {
            throw EmptyStateException()
        } catch (e: GeneralSecurityException) {
            throw EmptyStateException()
        } catch (e: SecurityException) {
            throw EmptyStateException()
        }

    }

    /**
     * Imports a settings file from a content Uri and titles it with the current phone's contact
     * name. Unlike the generic content path, a null or empty cursor returns null rather than
     * throwing. FileNotFoundException and SecurityException while copying become
     * EmptyStateException, and write failures return null.
     */
    @Throws(EmptyStateException::class)
    fun retrieveSettingAttachment(): SettingAttachment? {
        val context = context
        val proj = arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
        val safeUri = SecureUriUtil.safeUri(uri)
        val cursor: Cursor? = try {
            context.contentResolver.query(safeUri, null, null, null, null)
        } catch (e: Exception) {
            context.contentResolver.query(safeUri, proj, null, null, null)
        }
        var settingAttachment: SettingAttachment? = null

        if (cursor != null && cursor.moveToFirst()) {
            var fileName = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))

            // Name fallback: the TITLE column if the provider has one, else the last segment of
            // the Uri path. For example, a blank display name with path /exports/backup_7 yields
            // backup_7. uri.path must be non-null when this branch is reached.
            if (StringUtil.isBlank(fileName)) {
                // fall back to the title column, then to the uri path
                fileName = cursor.getColumnIndex(MediaStore.MediaColumns.TITLE).let {
                    if (it < 0) return@let fileName
                    cursor.moveToFirst()
                    cursor.getString(it)
                }
                if (StringUtil.isBlank(fileName)) {
                    val uriPath = uri.path!!
                    val position = uriPath.lastIndexOf('/')
                    fileName = if (position != -1) {
                        uriPath.substring(position + 1)
                    } else {
                        uriPath
                    }
                }
            }
            fileName = SecureString.createSecureString(fileName)
            val mimeTypeIndex = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)
            if (mimeTypeIndex != -1) {
                val mime = cursor.getString(mimeTypeIndex)
                if (!mime.isNullOrBlank()) {
                    mimeType = mime
                }
            }

            // The source Uri string is validated before opening it; false closes the cursor and
            // returns null, and an IOException is only logged.
            try {
                val filePath = uri.toString()
                val validated = SecureFileUtil.validateFilePath(context, filePath, false)
                if (!validated) {
                    Logger.w(Pair.create("ShareReceiveFileManager", "retrieveSettingAttachmentFromContentProvider"), "ATTACHMENT", "path not valid, symbolic link")
                    cursor.close()
                    return null
                }
            } catch (e: IOException) {
                Logger.w(Pair.create("ShareReceiveFileManager", "retrieveSettingAttachmentFromContentProvider"), "ATTACHMENT", "IOException occurred")
            }
            var inputStream: InputStream? = null
            // The finally block below closes the stream and cursor on every exit from this try,
            // including the early null returns. Only FileNotFoundException and SecurityException
            // are turned into EmptyStateException.
            try {
                inputStream = context.contentResolver.openInputStream(uri)

                //get filename and extension for settings file
                var extension = MimeTypes.getExtensionFromMimeType(mimeType)
                Logger.d(Pair.create("ShareReceiveFileManager", "retrieveSettingAttachmentFromContentProvider"), "ATTACHMENT", " extension = $extension")

                // Same extension rule as the GIF path: the name's extension wins over the
                // MIME-based one, and a name without an extension gives "temp".
                if (!fileName.isNullOrBlank()) {
                    extension = FileUtils.getFileExtension(fileName)
                    Logger.d(Pair.create("ShareReceiveFileManager", "retrieveSettingAttachmentFromContentProvider"), "ATTACHMENT", " extension = $extension")

                    if (extension.isNullOrBlank()) {
                        extension = "temp"
                    }
                }
                val uuid = UUID.randomUUID().toString()
                val newFileName = "$uuid.$extension"

                //concat complete path
                val newFilePath = AppStorage.getAttachmentsDir() + File.separator + newFileName
                try {
                    val validated = SecureFileUtil.validateFilePath(context, newFilePath, false)
                    if (!validated) {
                        Logger.w(Pair.create("ShareReceiveFileManager", "retrieveSettingAttachmentFromContentProvider"), "ATTACHMENT", "path not valid, symbolic link")
                        return null
                    }
                } catch (e: IOException) {
                    Logger.w(Pair.create("ShareReceiveFileManager", "retrieveSettingAttachmentFromContentProvider"), "ATTACHMENT", "IOException occurred")
                }
                try {
                    SecureFileStorage().write(inputStream, newFilePath, false)
                    FileUtils.closeQuietly(inputStream)
                } catch (e: IOException) {
                    Logger.w(Pair.create("ShareReceiveFileManager", "retrieveSettingAttachmentFromContentProvider"), "ATTACHMENT", "IOException occurred")
                    return null
                } catch (e: GeneralSecurityException) {
                    Logger.w(Pair.create("ShareReceiveFileManager", "retrieveSettingAttachmentFromContentProvider"), "ATTACHMENT", "IOException occurred")
                    return null
                }

                settingAttachment = SettingAttachment()

                settingAttachment.setAttachmentPath(newFilePath)
                settingAttachment.setFileName(fileName)
                // The title is "Settings " followed by the display name of the contact matching
                // the current phone. With no matching contact, the title is empty.
                val phone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context)
                val contact = STWContactManager.getInstance().getSingleContactByPhoneItem(context, phone)
                settingAttachment.setTitle(if (contact != null)
                    "Settings " + STWContactManager.getInstance().getDisplayNameForContactItem(context, contact)
                else
                    "")
                settingAttachment.setMimeType(mimeType)
                val size = FileUtils.getStoredFileSize(newFilePath)
                settingAttachment.setAttachmentSize(size)
                cursor.close()

            } catch (e: FileNotFoundException) {
                throw EmptyStateException()
            } catch (e: SecurityException) {
                throw EmptyStateException()
            } finally {
                FileUtils.closeQuietly(inputStream)
                cursor.close()
            }

        }
        // Reached with a null or empty cursor as well as after a copy. settingAttachment stays
        // null unless the copy succeeded.
        cursor?.close()
        return settingAttachment
    }

    /**
     * Copies a local file next to itself under a UUID name with the same extension, and describes
     * the copy as a generic FileAttachment. For example, /x/y/report.pdf is copied to
     * /x/y/<uuid>.pdf, while the attachment keeps report.pdf as its file name and a MIME type
     * derived from pdf. A failed validation, an IOException from validation, or a copy failure all
     * give null.
     */
    @Throws(EmptyStateException::class)
    private fun retrieveFileAttachmentFromFile(): BaseAttachment? {
        var attachment: BaseAttachment? = null
        val secureFile = SecureFile.createSecureFile(uri.path)
        // Validation runs only for a non-blank path; a blank one skips straight to the copy step.
        if (secureFile.path.isNullOrBlank().not()) {
            try {
                val validated = SecureFileUtil.validateFilePath(context, secureFile.path, false)
                if (!validated) {
                    Logger.w(Pair.create("ShareReceiveFileManager", "retrieveFileAttachmentFromFile"), "ATTACHMENT", "path not valid, symbolic link")
                    return null
                }
            } catch (e: IOException) {
                Logger.w(Pair.create("ShareReceiveFileManager", "retrieveFileAttachmentFromFile"), "ATTACHMENT", "IOException occurred")
                return null
            }
        }

        val versionUniqueIdentifier = UUID.randomUUID().toString()
        val filePath = secureFile.parent + File.separator +
                versionUniqueIdentifier +
                "." +
                FileUtils.getFileExtension(secureFile.name)
        val file = SecureFile.createSecureFile(filePath)
        // Only an existing source is copied; otherwise attachment stays null and null is returned.
        if (file != null && secureFile.exists()) {
            try {
                FileInputStream(secureFile).use {
                    // The copy is written through the SDK's context rather than this instance's
                    // context.
                    SecureFileStorage().writeStream(SdkEnvironment.sdkState.context, it, file.path, false)
                    val path = file.path
                    Logger.d(
                        Pair.create(
                            "ShareReceiveFileManager",
                            "retrieveFileAttachmentFromFile"
                        ), "ATTACHMENT", "new attachment path was created with path : " + filePath
                    )

                    val name = secureFile.name
                    // This local mimeType shadows the property: it is derived from the file
                    // extension, and the property is neither read nor changed on this path.
                    val mimeType = MimeTypes.getMimeTypeFromExtension(FileUtils.getFileExtension(name))

                    val newSmsFileAttachment = FileAttachment()
                    newSmsFileAttachment.setAttachmentPath(path)
                    newSmsFileAttachment.setFileName(name)
                    newSmsFileAttachment.setMimeType(mimeType)
                    val size = FileUtils.getStoredFileSize(path)
                    newSmsFileAttachment.setAttachmentSize(size)
                    attachment = newSmsFileAttachment
                }
            } catch (e: IOException) {
                Logger.e(Pair.create("ShareReceiveFileManager", "retrieveFileAttachmentFromFile"), "ATTACHMENT", "IOException = $e")
            } catch (e: GeneralSecurityException) {
                Logger.e(Pair.create("ShareReceiveFileManager", "retrieveFileAttachmentFromFile"), "ATTACHMENT", "IOException = $e")
            }
        }
        return attachment
    }

    /**
     * Copies any other content Uri into the attachments directory and picks the attachment class
     * from the MIME type: video, image, contact vCard, or else a generic file. The local uri from
     * SecureUriUtil.safeUri shadows the property for the metadata queries, while stream opening,
     * getType and the path fallback use this.uri. A null or empty cursor, missing contacts
     * permission, or a stream no fallback can open throws EmptyStateException. Failed path
     * validation or a failed copy returns null.
     */
    @Throws(EmptyStateException::class)
    private fun retrieveFileAttachmentFromContentProvider(): BaseAttachment? {
        try {
            val validated = SecureFileUtil.validateFilePath(context, uri.toString(), true)
            if (!validated) {
                Logger.w(Pair.create("ShareReceiveFileManager", "retrieveFileAttachmentFromContentProvider"), "ATTACHMENT", "path not valid, symbolic link")
                return null
            }
        } catch (e: IOException) {
            Logger.w(Pair.create("ShareReceiveFileManager", "retrieveFileAttachmentFromContentProvider"), "ATTACHMENT", "IOException occurred")
        }
        val uri = SecureUriUtil.safeUri(uri) ?: return null
        val context = context
        val proj = arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)

        // Three tiers: all columns, then name and size, then null, which leads to
        // EmptyStateException at the end.
        val cursor: Cursor? = try {
            context.contentResolver.query(uri, null, null, null, null)
        } catch (e: Exception) {
            try {
                context.contentResolver.query(uri, proj, null, null, null)
            } catch (e1: Exception) {
                null
            }
        }

        if (cursor != null && cursor.moveToFirst()) {
            var fileName: String? = null
            var contactId: String? = null
            var contactPhotoUri: Uri? = null
            var fileThumbUri: String? = null
            // The display name is read only when the column exists, so providers without it fall
            // through to the next sources.
            val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (nameIndex > -1) {
                fileName = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
            }

            if (fileName.isNullOrBlank()) {
                // fall back to the title column, then to the display name column, then to the uri path
                val uriForTitle = cursor.getColumnIndex(MediaStore.MediaColumns.TITLE)
                if (uriForTitle > -1) {
                    fileName = cursor.getString(uriForTitle)
                }
            }
            if (fileName.isNullOrBlank()) {
                // "display_name" without a leading underscore is the contacts-style column,
                // distinct from OpenableColumns.DISPLAY_NAME ("_display_name"), so rows from such
                // providers still get a name.
                val uriForDisplayName = cursor.getColumnIndex("display_name")
                if (uriForDisplayName > -1) {
                    fileName = cursor.getString(uriForDisplayName)
                }
            }
            // Last fallback; for example, path /document/abc/notes.txt gives notes.txt. A path
            // ending in '/' gives an empty name, which leaves safeFileName null below.
            if (fileName.isNullOrBlank()) {
                val uriPath = this.uri.path!!
                val position = uriPath.lastIndexOf('/')
                fileName = if (position != -1) {
                    uriPath.substring(position + 1)
                } else {
                    uriPath
                }
            }
            val mimeTypeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)
            if (mimeTypeIndex != -1) {
                val cursorType = cursor.getString(mimeTypeIndex)
                if (!cursorType.isNullOrBlank()) {
                    mimeType = cursorType
                }
            }

            // A contact Uri needs READ_CONTACTS for the calling process or this app; without it
            // the cursor is closed and EmptyStateException is thrown. The LOOKUP_KEY kept in
            // contactId is reused later to open the contact's vCard if the original Uri cannot be
            // read.
            if (mimeType == "vnd.android.cursor.item/contact") {
                if (context.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    cursor.close()
                    throw EmptyStateException()
                }

                val lookup = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY)
                if (lookup >= 0) {
                    contactId = cursor.getString(lookup)
                    // Looks up the contact's thumbnail photo Uri. Any failure while reading it
                    // just leaves the contact without a photo.
                    val contactThumbCursor = context.contentResolver.query(
                            Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, contactId), arrayOf(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI), null, null, null)
                    try {
                        if (contactThumbCursor?.moveToFirst() == true) {
                            fileThumbUri = contactThumbCursor.getString(0)
                        }
                    } catch (e: Exception) {
                        // DO nothing
                    } finally {
                        contactThumbCursor?.close()
                    }
                }

                if (fileThumbUri != null) {
                    contactPhotoUri = Uri.parse(fileThumbUri)
                }
            }
            // The cursor is closed before the stream work, since nothing below reads it.
            cursor.close()

            // get mimetype as last resort
            if (mimeType.isNullOrBlank()) {
                // getType is asked first. If it returns null, the MIME type is guessed from the
                // extension in the Uri string, lowercased with the default locale. An exception
                // leaves mimeType blank, which later selects FileAttachment.
                try {
                    mimeType = context.contentResolver.getType(this.uri)
                            ?: MimeTypes.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(this.uri.toString()).lowercase(Locale.getDefault()))
                } catch (e: Exception) {
                    // Do nothing
                }
            }

            // fall back to the contact vCard uri, then to an asset file descriptor
            var inputStream: InputStream? = null
            try {
                // Only FileNotFoundException and SecurityException trigger the fallbacks: first
                // the contact vCard Uri built from contactId, then an asset file descriptor opened
                // read-only. Other exceptions propagate, and if both fallbacks fail
                // EmptyStateException is thrown.
                inputStream = context.contentResolver.openInputStream(this.uri)
            } catch (e: Exception) {
                if (e !is FileNotFoundException && e !is SecurityException) {
                    throw e
                }
                try {
                    inputStream = context.contentResolver.openInputStream(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, contactId))
                } catch (e1: Exception) {
                    try {
                        inputStream = context.contentResolver.openAssetFileDescriptor(this.uri, "r")!!.createInputStream()
                    } catch (e2: Exception) {
                        throw EmptyStateException()
                    }
                }
            }

            var safeFileName: String? = null
            val extension = if (!fileName.isNullOrBlank()) {
                val secureName = SecureString.createSecureString(fileName)
                safeFileName = secureName
                FileUtils.getFileExtension(secureName)
            } else {
                MimeTypes.getExtensionFromMimeType(mimeType)
            }

            // Contact shares always get a vcf extension, whatever the name suggests.
            val newFileExtension = if (mimeType == "vnd.android.cursor.item/contact") "vcf" else extension

            val newFileName = UUID.randomUUID().toString() + '.'.toString() + newFileExtension
            val newFilePath = AppStorage.getAttachmentsDir() + File.separator + newFileName

            try {
                val validated = SecureFileUtil.validateFilePath(context, newFilePath, true)
                if (!validated) {
                    Logger.w(Pair.create("ShareReceiveFileManager", "getAttachment"), "ATTACHMENT", "path not valid, symbolic link")
                    return null
                }
            } catch (e: IOException) {
                Logger.w(Pair.create("ShareReceiveFileManager", "getAttachment"), "ATTACHMENT", "IOException occurred")
            }
            // copy the stream
            if (inputStream != null) {
                // The copy runs only when a stream was obtained. Either write failure closes the
                // stream and returns null.
                try {
                    SecureFileStorage().write(inputStream, newFilePath, false)
                    FileUtils.closeQuietly(inputStream)
                } catch (e: IOException) {
                    Logger.w(Pair.create("ShareReceiveFileManager", "getAttachment"), "ATTACHMENT", "IOException occurred")
                    FileUtils.closeQuietly(inputStream)
                    return null
                } catch (e: GeneralSecurityException) {
                    Logger.w(Pair.create("ShareReceiveFileManager", "getAttachment"), "ATTACHMENT", "IOException occurred")
                    FileUtils.closeQuietly(inputStream)
                    return null
                }

            }

            var smsFileAttachment: BaseAttachment? = null
            if (!mimeType.isNullOrBlank()) {
                // Prefix checks choose the subclass: image/png gives ImageAttachment, while
                // application/pdf falls through to FileAttachment. A blank MIME type also ends as
                // FileAttachment.
                smsFileAttachment = when {
                    mimeType!!.startsWith("video/") -> VideoAttachment()
                    mimeType!!.startsWith("image/") -> ImageAttachment()
                    mimeType!!.startsWith("vnd.android.cursor.item/contact") -> VCardAttachment()
                    else -> null
                }
            }
            if (smsFileAttachment == null) {
                smsFileAttachment = FileAttachment()
            }
            smsFileAttachment.setAttachmentPath(newFilePath)
            smsFileAttachment.setFileName(safeFileName)
            smsFileAttachment.setMimeType(mimeType)
            val size = FileUtils.getStoredFileSize(newFilePath)
            smsFileAttachment.setAttachmentSize(size)

            // Thumbnails follow the exact runtime class. Videos go to extractVideoThumbnails.
            // Images are decoded back from the stored copy through SecureFileStorage.read, so the
            // thumbnail reflects what was saved, and an IOException there only skips it. vCards
            // use the contact photo when one was found.
            if (VideoAttachment::class.java == smsFileAttachment.javaClass) {
                CommonUtil.extractVideoThumbnails(context, smsFileAttachment as VideoAttachment)
            } else if (ImageAttachment::class.java == smsFileAttachment.javaClass) {
                try {
                    val bitmap = SecureFileStorage().read(newFilePath).use { BitmapFactory.decodeStream(it) }
                    val bitmapFinal = CommonUtil.resizeBitmapForThumbnail(context, bitmap)
                    if (bitmapFinal != null) {
                        val file = FileUtils.createCacheFile(UUID.randomUUID().toString())
                        val baos = CommonUtil.compressThumbnail(bitmapFinal)
                        if (baos != null) {
                            val bb = baos.bufferedData
                            FileUtils.closeQuietly(baos)
                            if (bb != null) {
                                try {
                                    SecureFileStorage().write(bb, file.path, false)
                                } catch (e: IOException) {
                                    Logger.e(Pair.create("ShareReceiveFileManager", "getAttachment"), e, "ATTACHMENT", "Error when trying to write data")
                                } catch (e: GeneralSecurityException) {
                                    Logger.e(Pair.create("ShareReceiveFileManager", "getAttachment"), e, "ATTACHMENT", "Error when trying to write data")
                                }

                                smsFileAttachment.setThumbnailPath(file.absolutePath)
                            }
                        }
                    }
                } catch (ignore: IOException) {
                    // no thumbnail for this image
                }

            } else if (VCardAttachment::class.java == smsFileAttachment.javaClass && contactPhotoUri != null) {
                // The contact photo is decoded as ARGB_8888 and compressed directly, without going
                // through resizeBitmapForThumbnail.
                val bitmapOptions = BitmapFactory.Options().apply {
                    this.inPreferredConfig = Bitmap.Config.ARGB_8888
                }
                var bitmap: Bitmap? = null
                if (contactPhotoUri.toString().startsWith("file://")) {
                    SecureFile.createSecureFile(contactPhotoUri.path)?.run {
                        bitmap = BitmapFactory.decodeFile(this.path, bitmapOptions)
                    }
                } else {
                    val stream = try {
                        context.contentResolver.openInputStream(contactPhotoUri)
                    } catch (e: FileNotFoundException) {
                        null
                    }
                    if (stream != null) {
                        try {
                            bitmap = BitmapFactory.decodeStream(stream, null, bitmapOptions)
                            FileUtils.closeQuietly(stream)
                        } catch (ignore: FileNotFoundException) {
                            // Do nothing receiver will not get a thumbnail
                        }
                    }
                }
                bitmap?.run {
                    val file = FileUtils.createCacheFile(UUID.randomUUID().toString())
                    val baos = CommonUtil.compressThumbnail(this)
                    if (baos != null) {
                        val byteArray = baos.bufferedData
                        FileUtils.closeQuietly(baos)
                        if (byteArray != null) {
                            try {
                                SecureFileStorage().write(byteArray, file.path, false)
                            } catch (e: IOException) {
                                Logger.e(Pair.create("ShareReceiveFileManager", "getAttachment"), e, "ATTACHMENT", "Error when trying to write data")
                            } catch (e: GeneralSecurityException) {
                                Logger.e(Pair.create("ShareReceiveFileManager", "getAttachment"), e, "ATTACHMENT", "Error when trying to write data")
                            }

                            smsFileAttachment.setThumbnailPath(file.absolutePath)
                        }
                    }
                }
            }
            return smsFileAttachment
        } else {
            cursor?.close()
            Logger.d(Pair.create("ShareReceiveFileManager", "retrieveFileAttachmentFromContentProvider"), "ATTACHMENT", "cursor is empty")
            throw EmptyStateException()
        }

    }

    /**
     * Copies an item from the MediaStore external image or video collection as a plain
     * FileAttachment, with no thumbnail and no change to the mimeType property. The provider must
     * expose DISPLAY_NAME, MIME_TYPE and DATA, or getColumnIndexOrThrow throws. An empty cursor, a
     * null stream or a failed validation returns null. I/O and security exceptions during the copy
     * are logged rather than thrown.
     */
    @Throws(EmptyStateException::class)
    private fun retrieveFileAttachmentFromImageOrVideo(): BaseAttachment? {
        val safeUri = SecureUriUtil.safeUri(uri) ?: return null

        // Retrieve file display name, mime type and data path
        val cursor = context.contentResolver.query(safeUri, null, null, null, null)
        if (cursor == null || !cursor.moveToFirst()) {
            cursor?.close()
            return null
        }
        val fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME))
        val mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE))
        val originalPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
        // The DATA column gives the media's file system path; when present it is validated too,
        // and a false result closes the cursor and returns null.
        if (!originalPath.isNullOrBlank()) {
            try {
                val validated = SecureFileUtil.validateFilePath(context, originalPath, false)
                if (!validated) {
                    Logger.w(Pair.create("ShareReceiveFileManager", "getFileAttachment"), "ATTACHMENT", "path not valid, symbolic link")
                    cursor.close()
                    return null
                }
            } catch (e: IOException) {
                Logger.w(Pair.create("ShareReceiveFileManager", "getFileAttachment"), "ATTACHMENT", "IOException occurred")
            }
        }

        var fileAttachment: FileAttachment? = null
        try {
            // The stream is opened on the original uri, while the metadata came from the uri
            // returned by SecureUriUtil.safeUri. use closes the stream on every exit, including
            // the early returns inside.
            context.contentResolver.openInputStream(uri).use { stream ->
                if (stream == null) {
                    return null
                }
                // The extension comes from the display name when there is one, else from the
                // provider's MIME type.
                val newFileExtension = if (fileName.isNullOrBlank()) {
                    MimeTypes.getExtensionFromMimeType(mimeType)
                } else {
                    FileUtils.getFileExtension(fileName)
                }
                val newFileName = UUID.randomUUID().toString() + '.'.toString() + newFileExtension
                // Here the target file is built from the attachments directory and the UUID name
                // as two arguments rather than one joined path.
                val file = SecureFile.createSecureFile(AppStorage.getAttachmentsDir(), newFileName)
                // Save this file to the app file repository.
                if (!file.path.isNullOrBlank()) {
                    try {
                        val validated = SecureFileUtil.validateFilePath(context, file.path, true)
                        if (!validated) {
                            Logger.w(Pair.create("ShareReceiveFileManager", "getFileAttachment"), "ATTACHMENT", "path not valid, symbolic link")
                            return null
                        }
                    } catch (e: IOException) {
                        Logger.w(Pair.create("ShareReceiveFileManager", "getFileAttachment"), "ATTACHMENT", "IOException occurred")
                    }
                }
                fileAttachment = FileAttachment()
                val path = file.path
                // As in the file copier, the write goes through the SDK's context.
                SecureFileStorage().writeStream(SdkEnvironment.sdkState.context, stream, path, false)
                FileUtils.closeQuietly(stream)
                fileAttachment!!.setAttachmentPath(file.absolutePath)
                fileAttachment!!.setFileName(fileName)
                fileAttachment!!.setMimeType(mimeType)
                val size = FileUtils.getStoredFileSize(path)
                fileAttachment!!.setAttachmentSize(size)
                cursor.close()
            }
        } catch (e: IOException) {
            Logger.w(Pair.create("ShareReceiveFileManager", "getVideoAttachment"), "ATTACHMENT", "FileNotFoundException or SecurityException or UnknownPathException occurred")
        } catch (e: SecurityException) {
            Logger.w(Pair.create("ShareReceiveFileManager", "getVideoAttachment"), "ATTACHMENT", "FileNotFoundException or SecurityException or UnknownPathException occurred")
        } catch (e: GeneralSecurityException) {
            Logger.w(Pair.create("ShareReceiveFileManager", "getVideoAttachment"), "ATTACHMENT", "FileNotFoundException or SecurityException or UnknownPathException occurred")
        } finally {
            // The finally block closes the cursor on every exit from the try, including the early
            // returns inside use.
            cursor.close()
        }

        return fileAttachment
    }

    companion object {
        /**
         * Compared as string prefixes in retrieveFileAttachment, so any Uri under these
         * collections, such as a single item with an appended id, matches.
         */
        val imageUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val videoUri: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

        /**
         * Routing codes used only between the two when blocks of retrieveFileAttachment; they only
         * need to be distinct.
         */
        private const val ATTACHMENT_FROM_FILE = 0
        private const val ATTACHMENT_FROM_CONTENT_PROVIDER = 1
        private const val ATTACHMENT_FROM_IMAGE_OR_VIDEO = 2
        private const val NO_ATTACHMENT = 3
    }
}
