package app.business.process

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Pair
import app.callback2.MyBusinessAsyncTask
import app.callback2.RequestCallback
import app.di.PreferenceStore
import app.media.CommonUtil
import app.media.FileUtils
import app.media.MimeTypes
import app.media.StringUtil
import app.sip.RequestContext
import app.sip.SipManager
import app.sip.request.AttachmentDownloadedRequest
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import com.dormeren.smartms.lib.core.data.item.CalendarEventModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import com.dormeren.smartms.lib.core.data.item.CalendarAttachment
import com.dormeren.smartms.lib.core.data.item.VCardAttachment
import com.dormeren.smartms.lib.core.data.item.VideoAttachment
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider
import com.dormeren.smartms.lib.core.service.SmartMSSender
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import core.SdkEnvironment
import java.io.IOException
import java.io.InputStream
import java.security.GeneralSecurityException
import java.util.UUID

/**
 * Post-processing of a downloaded attachment (kind 1 of the R8-merged ActionDispatcher, split out
 * for its one creator, AttachmentTransferOperation.onTransferStarted): marks the attachment with
 * status 5, re-orients images, fills in video metadata and thumbnails, hands vCards to
 * MyBusinessAsyncTask, parses calendar events, then sends the AttachmentDownloaded request again
 * (retry) unless the attachment comes from webchat.
 */
class AttachmentDownloadedTask(
    private val downloadedAttachment: BaseAttachment?,
    private val requestContext: RequestContext,
    private val requestCallback: RequestCallback?
) : () -> Any? {

    override fun invoke(): Any? {
        // The attachment is marked with status 5 before the request type is looked at.
        // This happens on every path through tag 1, including the ones that end in a
        // retry.
        val attachment = downloadedAttachment
        SmartMSSender.updateAttachmentStatus(attachment, 5)

        val downloadContext = requestContext
        val typeRequest = downloadContext.request
        // Only type 2 requests are cast to AttachmentDownloadedRequest. Any other type
        // goes straight to the retry at the end.
        if (typeRequest.requestCode == 2) {
            val attachment = (downloadContext.request as AttachmentDownloadedRequest).attachment
            if (attachment != null) {
                val serverId = attachment.serverId
                val context: Context = SdkEnvironment.sdkState.context

                // The numeric type selects the handling below: 1 re-orients an image, 2
                // fills in video metadata and thumbnails, 5 hands off to an async task,
                // and 7 parses a calendar event. All other types only report success.
                val attachmentType = attachment.getAttachmentType()
                val callback = requestCallback

                // Leaving this block early skips the success callback but still reaches the webchat check
                run update@{
                    when (attachmentType) {
                        1 -> {
                            val attachmentPath = attachment.getAttachmentPath()
                            val thumbnailPath = attachment.getThumbnailPath()
                            if (!StringUtil.isBlank(attachmentPath)) {
                                var mInputStream: InputStream? = null

                                // If the read fails, the stream stays null and the whole
                                // image block is skipped. In that case onSuccess is never
                                // called for this attachment.
                                try {
                                    mInputStream = SecureFileStorage().read(
                                        attachmentPath
                                    )
                                } catch (e2: IOException) {
                                }
                                if (mInputStream != null) {
                                    // The EXIF orientation is read from a separate stream,
                                    // so the decode below starts at the beginning of the
                                    // file.
                                    val orientation = try {
                                        SecureFileStorage().read(attachmentPath)
                                            ?.use { CommonUtil.getExifOrientation(it) } ?: 0
                                    } catch (e: IOException) {
                                        0
                                    }
                                    var bitmap: Bitmap? = null
                                    // The bitmap is rewritten and re-encoded only when
                                    // there is a positive orientation. Otherwise it is
                                    // only decoded when a thumbnail is still to be made.
                                    if (orientation > 0) {
                                        bitmap = BitmapFactory.decodeStream(mInputStream)
                                        val check = true

                                        if (bitmap != null) {
                                            var bit32 =
                                                bitmap.copy(bitmap.config, bitmap.isMutable)

                                            if (orientation > 0) {
                                                val matrix = CommonUtil.getExifMatrix(
                                                    orientation
                                                )
                                                // With filter set to true, the rotated copy is
                                                // smoothed. createBitmap can return the source
                                                // itself, so the source is recycled only when a new
                                                // bitmap was actually produced.
                                                bit32 = Bitmap.createBitmap(
                                                    bitmap,
                                                    0,
                                                    0,
                                                    bitmap.width,
                                                    bitmap.height,
                                                    matrix,
                                                    check
                                                )
                                                if (bitmap != bit32) {
                                                    bitmap.recycle()
                                                }
                                            }
                                            bitmap = bit32
                                        }
                                        FileUtils.closeQuietly(mInputStream)
                                        if (bitmap == null) {
                                            return@update
                                        } else {
                                            // The original file is deleted only once the
                                            // re-encoded bytes are available.
                                            // The image is re-encoded at quality 90. A null
                                            // stream or null buffer ends the block without
                                            // calling onSuccess.
                                            val countingOutputStream =
                                                CommonUtil.compressBitmap(90, bitmap)
                                            if (countingOutputStream == null) {
                                                return@update
                                            } else {
                                                val bt = countingOutputStream.bufferedData
                                                FileUtils.closeQuietly(countingOutputStream)
                                                if (bt == null) {
                                                    return@update
                                                } else {
                                                    FileUtils.deleteFileByPath(attachmentPath)
                                                    try {
                                                        val secureFile =
                                                            SecureFile.createSecureFile(
                                                                attachmentPath
                                                            )
                                                        // A write error ends the block without
                                                        // calling onSuccess.
                                                        SecureFileStorage().write(
                                                            bt,
                                                            secureFile.path,
                                                            false
                                                        )
                                                    } catch (e: IOException) {
                                                        bitmap.recycle()
                                                        return@update
                                                    } catch (e: GeneralSecurityException) {
                                                        bitmap.recycle()
                                                        return@update
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        if (StringUtil.isBlank(thumbnailPath)) {
                                            bitmap = BitmapFactory.decodeStream(mInputStream)
                                        }
                                        FileUtils.closeQuietly(mInputStream)
                                    }
                                    // A thumbnail is generated only when the attachment
                                    // has none yet and a bitmap survived the steps above.
                                    if (StringUtil.isBlank(thumbnailPath) && bitmap != null) {
                                        val resizedBitmap =
                                            CommonUtil.resizeBitmapForThumbnail(context, bitmap)
                                        if (resizedBitmap != null) {
                                            val secureThumbnailFile =
                                                FileUtils.createFile(UUID.randomUUID().toString())
                                            val compressedOutputStream =
                                                CommonUtil.compressBitmap(90, resizedBitmap)
                                            if (compressedOutputStream == null) {
                                                resizedBitmap.recycle()
                                                bitmap.recycle()
                                                return@update
                                            } else {
                                                val mbuffer =
                                                    compressedOutputStream.bufferedData
                                                FileUtils.closeQuietly(compressedOutputStream)
                                                if (mbuffer == null) {
                                                    resizedBitmap.recycle()
                                                    bitmap.recycle()
                                                    return@update
                                                } else {
                                                    try {
                                                        SecureFileStorage().write(
                                                            mbuffer,
                                                            secureThumbnailFile.path,
                                                            false
                                                        )
                                                        val values = ContentValues()
                                                        values.put(
                                                            "thumbnail_path",
                                                            secureThumbnailFile.absolutePath
                                                        )
                                                        AttachmentDataProvider.getInstance()
                                                            .updateAttachment(context, attachment, values)
                                                    } catch (e: IOException) {
                                                    } catch (e: GeneralSecurityException) {
                                                    }
                                                    // The resized bitmap is recycled here after the
                                                    // write attempt. The early returns above recycle
                                                    // it themselves.
                                                    resizedBitmap.recycle()
                                                }
                                            }
                                        }
                                    }
                                    // The bitmap is released before the callback, whether
                                    // or not a thumbnail was made.
                                    if (bitmap != null) {
                                        bitmap.recycle()
                                    }
                                    callback?.onSuccess()
                                }
                            } else {
                                callback?.onSuccess()
                            }
                        }

                        2 -> {
                            val attImagePath = attachment.getAttachmentPath()
                            val attImageMimeType = attachment.getMimeType()
                            val values = ContentValues()

                            if (!StringUtil.isBlank(attImagePath)) {
                                if (StringUtil.isBlank(attImageMimeType)) {
                                    // The extension is taken after the last dot. If the
                                    // path has no dot, it is empty. For "clip.mp4" this
                                    // gives "mp4".
                                    var ext = attImagePath.substringAfterLast(
                                        ".", ""
                                    )
                                    if (!StringUtil.isBlank(ext)) {
                                        ext = ext.replace(".", "")
                                    }
                                    val mimeType = MimeTypes.getMimeType(ext)
                                    if (!StringUtil.isBlank(mimeType)) {
                                        values.put(
                                            "attachment_mime_type",
                                            mimeType
                                        )
                                    }
                                }
                                val thumbnailPath = attachment.getThumbnailPath()
                                // Thumbnails are extracted only when none is stored yet.
                                // Type 2 is assumed to always be a VideoAttachment.
                                if (StringUtil.isBlank(thumbnailPath)) {
                                    val videoAttachment = attachment as VideoAttachment
                                    // The pair holds the big frame in first and the small
                                    // frame in second. Either one may be null.
                                    val pair = CommonUtil.extractVideoThumbnailPair(
                                        context, videoAttachment
                                    )
                                    if (pair != null) {
                                        val thumbnail = pair.first as Bitmap?
                                        val bigThumbnail = videoAttachment.getBigThumbnail()

                                        // A big thumbnail is written only if the attachment
                                        // has none. The thumbnail bitmap is recycled right
                                        // after compression, so it must not be used past
                                        // that point.
                                        if (StringUtil.isBlank(bigThumbnail) && thumbnail != null) {
                                            val thumbnailFileName =
                                                UUID.randomUUID().toString() + "_thumb.jpg"
                                            val bigThumbnailFile =
                                                SecureFile.createSecureFile(
                                                    AppStorage.getThumbnailsDir(),
                                                    thumbnailFileName
                                                )

                                            if (bigThumbnailFile != null) {
                                                val countingOutputStream =
                                                    CommonUtil.compressBitmap(
                                                        90,
                                                        thumbnail
                                                    )
                                                thumbnail.recycle()
                                                if (countingOutputStream == null) {
                                                    return@update
                                                } else {
                                                    val bt =
                                                        countingOutputStream.bufferedData
                                                    FileUtils.closeQuietly(countingOutputStream)
                                                    if (bt == null) {
                                                        return@update
                                                    } else {
                                                        try {
                                                            SecureFileStorage().write(
                                                                bt,
                                                                bigThumbnailFile.path,
                                                                false
                                                            )
                                                            val builder = JsonObject()
                                                            // The key spelling is stored as it is in the extra
                                                            // JSON. Readers have to match it exactly.
                                                            builder.addProperty(
                                                                "big_thumabnail_path",
                                                                bigThumbnailFile.absolutePath
                                                            )
                                                            // This replaces the whole extra column with an
                                                            // object that holds only the big thumbnail path.
                                                            values.put("extra", builder.toString())
                                                        } catch (e: IOException) {
                                                        } catch (e: GeneralSecurityException) {
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        val smallThumbnail = pair.second as Bitmap?

                                        if (smallThumbnail != null) {
                                            val thumbnailFileName =
                                                UUID.randomUUID().toString() + "_thumb.jpg"
                                            val smallThumbnailFile =
                                                SecureFile.createSecureFile(
                                                    AppStorage.getThumbnailsDir(),
                                                    thumbnailFileName
                                                )

                                            if (smallThumbnailFile != null) {
                                                val countingOutputStream =
                                                    CommonUtil.compressThumbnail(
                                                        smallThumbnail
                                                    )
                                                // The small frame goes through compressThumbnail
                                                // rather than the quality 90 path and is recycled
                                                // immediately afterwards.
                                                smallThumbnail.recycle()
                                                if (countingOutputStream == null) {
                                                    return@update
                                                } else {
                                                    val mBuffer =
                                                        countingOutputStream.bufferedData
                                                    FileUtils.closeQuietly(countingOutputStream)
                                                    if (mBuffer == null) {
                                                        return@update
                                                    }
                                                    else {
                                                        try {
                                                            SecureFileStorage().write(
                                                                mBuffer,
                                                                smallThumbnailFile.path,
                                                                false
                                                            )
                                                            values.put(
                                                                "thumbnail_path",
                                                                smallThumbnailFile.absolutePath
                                                            )
                                                        } catch (e: IOException) {
                                                        } catch (e: GeneralSecurityException) {
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // The database is updated only when a MIME type or a
                                // thumbnail path was collected. Success is reported either
                                // way.
                                if (values.size() != 0) {
                                    AttachmentDataProvider.getInstance()
                                        .updateAttachment(context, attachment, values)
                                }
                                callback?.onSuccess()
                            } else {
                                callback?.onSuccess()
                            }
                        }

                        5 -> {
                            val vCard = attachment as VCardAttachment
                            // Completion for vCards is left to the async task, which
                            // receives the callback. This branch does not call onSuccess
                            // itself.
                            MyBusinessAsyncTask(0, callback, vCard)
                                .execute(*arrayOf(context))
                        }

                        7 -> {
                            val calendarAttachment = attachment as CalendarAttachment
                            var extra: String? = null
                            try {
                                // If the read fails, extra stays null and is passed to the
                                // parser as null. The extra column is then left untouched,
                                // but success is still reported.
                                extra =
                                    SecureFileStorage()
                                        .readContent(calendarAttachment.getAttachmentPath())
                            } catch (e2: IOException) {
                            }
                            val calendarEventModel =
                                CalendarEventModel.parseIcsContent(extra)

                            // Convert object to string
                            if (calendarEventModel != null) {
                                val values =
                                    PreferenceStore.contentValuesOf(
                                        "extra",
                                        Gson().toJson(calendarEventModel)

                                    )
                                AttachmentDataProvider.getInstance()
                                    .updateAttachment(context, calendarAttachment, values)
                            }
                            callback?.onSuccess()
                        }

                        10 -> {
                            callback?.onSuccess()
                        }
                        else -> callback?.onSuccess()
                    }
                }

                // Webchat attachments stop here after local processing, so the download
                // request is not retried. Every other attachment falls through to
                // retryRequest.
                if (serverId.startsWith("webchat:")) {
                    Logger.d(
                        Pair.create("SmartMSSender", "getOperationListenerCallback"),
                        "ATTACHMENT",
                        "Must not send attachment downloaded request for the current attachment since the attachment is retrieved from webchat (sync) but need to update attachment after download http is succeed "
                    )
                    return Unit
                }
            }
        }
        SipManager.getInstance().addRequest(downloadContext)
        return Unit
    }
}
