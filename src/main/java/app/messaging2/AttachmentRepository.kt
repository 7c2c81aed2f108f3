/*
 * Post-processes a stored attachment according to its numeric type code, and pauses its download
 * or upload. processAttachment reads the attachment's secure file through SecureFileStorage and
 * derives what the type needs: a rotated image and thumbnail, a pair of video thumbnails, parsed
 * calendar data or raw text. It writes the results back onto the AttachmentEntity fields and then
 * passes the model to DataAttachmentRepository.deleteAttachment, while four types instead queue an
 * image load with AttachmentThumbnailCallback. pauseDownload and pauseUploading look up the
 * attachment and its message in the database, set a status through ItemStatusCoroutine when the
 * transfer is not queued, and then cancel it.
 */
package app.messaging2

import com.dormeren.smartms.lib.core.data.db.room.dao.getMessageByAttachmentId
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.util.Pair
import android.widget.ImageView
import app.attachment.download.AttachmentDownloadListener
import app.attachment.upload.AttachmentUploadService2
import net.gotev.uploadservice.OperationService
import app.voip3.BeaconIdFormatter
import app.data.AttachmentRepository as DataAttachmentRepository
import app.data.ItemStatusCoroutine
import app.data.entity.AttachmentEntity
import database.DatabaseProvider
import app.db.query.ImageLoader
import app.net.request.ImageLoadRequest
import app.media.CommonUtil
import app.media.FileUtils
import app.media.MimeTypes
import app.media.StringUtil
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.dormeren.smartms.lib.core.data.item.CalendarEventModel
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.UUID

/**
 * A singleton with no fields; every call builds its own SecureFileStorage instances, so calls
 * share no state here.
 */
object AttachmentRepository {

    /**
     * Mutates model in place (paths, mime type, extra). Several `?: return` expressions inside
     * inline lambdas return from this whole function, so a null compression result also skips the
     * trailing deleteAttachment call.
     */
    suspend fun processAttachment(context: Context, model: AttachmentEntity): Unit {
        Logger.d(
            Pair.create("AttachmentRepository", "updateAttachmentDownloaded"),
            "ATTACHMENT|ATTACHMENT_DOWNLOAD",
            "download completed attachment id : ${model.sortOrder} "
        )
        // Only the exact type codes listed below get special handling; any other code goes
        // straight to the else branch.
        when (model.type) {
            // Type 1 is handled as an image: it is re-encoded upright when its EXIF orientation is
            // positive, and a thumbnail is made when none is recorded.
            1L -> {
                val originalImage = model.originalPath
                val smallThumbnail = model.thumbnailPath
                var originalImageBitmap: Bitmap? = null
                var thumbnailBitmap: Bitmap? = null

                try {
                    // A null originalPath skips the whole rotation step and leaves
                    // originalImageBitmap null.
                    val file =
                        if (originalImage != null) {
                            SecureFileStorage().read(originalImage)
                        } else null

                    file?.use { inputStream ->
                        val orientation = CommonUtil.getExifOrientation(inputStream)
                        Logger.d(
                            Pair.create("AttachmentRepository", "updateAttachmentDownloaded"),
                            "ATTACHMENT|ATTACHMENT_DOWNLOAD",
                            "Orientation value is : $orientation"
                        )
                        // A zero or negative orientation leaves the stored file untouched and
                        // keeps originalImageBitmap null, so no thumbnail is generated below
                        // either.
                        if (orientation > 0) {
                            originalImageBitmap = BitmapFactory.decodeStream(inputStream)
                            originalImageBitmap =
                                CommonUtil.rotateBitmap(orientation, originalImageBitmap)
                            FileUtils.closeQuietly(inputStream)
                            if (originalImageBitmap != null) {
                                // The old file is removed first, then the same path is rewritten
                                // with the rotated bitmap compressed at quality 90.
                                FileUtils.deleteQuietlyByPath(originalImage)

                                // A null from compressBitmap returns from processAttachment
                                // itself, skipping the thumbnail step and deleteAttachment.
                                val bytes = CommonUtil.compressBitmap(90, originalImageBitmap!!)
                                    ?.run {
                                        val bytes = bufferedData
                                        FileUtils.closeQuietly(this)
                                        bytes
                                    } ?: return
                                // Write failures are swallowed, so processing continues to the
                                // thumbnail step with the rotated bitmap still in memory.
                                try {
                                    SecureFile.createSecureFile(originalImage!!)
                                        ?.run {
                                            SecureFileStorage().write(bytes, path, false)
                                        }
                                } catch (e: IOException) {
                                } catch (e: GeneralSecurityException) {

                                }
                            }
                        }
                    }
                } catch (e: IOException) {
                }

                // A thumbnail is built only when none is recorded. It is resized from the rotated
                // bitmap, so an image with orientation 0 ends up with no thumbnail.
                if ((smallThumbnail == null || smallThumbnail.isBlank())) {
                    if (originalImageBitmap != null) {
                        thumbnailBitmap =
                            CommonUtil.resizeBitmapForThumbnail(context, originalImageBitmap!!)
                    }
                    thumbnailBitmap?.let { bitmap ->
                        val tempFile =
                            FileUtils.createCacheFile(UUID.randomUUID().toString())
                        val byteArray = CommonUtil.compressBitmap(90, bitmap)
                            ?.run {
                                val bytes = bufferedData
                                FileUtils.closeQuietly(this)
                                bytes
                            } ?: return
                        tempFile?.run {
                            try {
                                SecureFileStorage().write(byteArray, path, false)
                                model.thumbnailPath = absolutePath
                            } catch (e: IOException) {
                            } catch (e: GeneralSecurityException) {

                            }
                            // thumbnailPath is set only when the secure write succeeded; both
                            // exceptions are swallowed.
                            bitmap.recycle()
                        }
                    }
                    // The rotated full-size bitmap is released only inside this branch, after the
                    // thumbnail was derived from it.
                    originalImageBitmap?.recycle()
                }
                DataAttachmentRepository.deleteAttachment(model, context)
            }
            // Type 2 is handled as a video: one frame is extracted and turned into two thumbnails.
            2L -> {
                val filePath = model.originalPath
                // Without a source path there is nothing to thumbnail, so the model is passed on
                // right away.
                if (filePath == null || filePath.isBlank()) {
                    DataAttachmentRepository.deleteAttachment(model, context)
                    return
                }
                val attachmentMimeType = model.attachmentMimeType
                if (attachmentMimeType == null || attachmentMimeType.isBlank()) {
                    // The extension is taken after the last dot, e.g. "clip.mp4" gives "mp4". With
                    // no dot, the extension is empty.
                    model.attachmentMimeType =
                        MimeTypes.getMimeType(
                            filePath.substringAfterLast(".", "")
                        )
                }
                val smallThumbnail = model.thumbnailPath
                val extra = model.extra
                // Thumbnails are regenerated unless both a thumbnailPath and an extra containing
                // the key big_thumabnail_path exist. The key check is a plain substring test on
                // the raw extra text.
                if (smallThumbnail == null || smallThumbnail.isBlank() || extra.isNullOrEmpty() || !extra
                        .contains("big_thumabnail_path")
                ) {
                    val fileThumbnails = StringUtil
                        .isBlank(model.originalPath)
                        .not()
                        .let {
                            if (it) {
                                try {
                                    SecureFileStorage()
                                        .read(model.originalPath!!)
                                        .use { inputStream ->
                                            inputStream?.let {
                                                // ThumbnailUtils works on a file path, so the stream
                                                // read by SecureFileStorage is copied to a temp file
                                                // in the cache dir with an extension taken from the
                                                // mime type. The finally block deletes that file
                                                // even when thumbnail creation throws.
                                                File.createTempFile(
                                                    "tmpFile",
                                                    ".${MimeTypes.getExtension(model.attachmentMimeType)}",
                                                    context.cacheDir
                                                ).let { file ->
                                                    try {
                                                    FileOutputStream(
                                                        file
                                                    ).use { ouputStream ->
                                                        FileUtils.copyStream(
                                                            inputStream,
                                                            ouputStream
                                                        )
                                                    }

                                                    // In the resulting pair, first is the full-screen
                                                    // frame and second is a resized copy from
                                                    // resizeBitmapForThumbnail. A null frame makes both
                                                    // null.
                                                    val smallBitmap =
                                                        ThumbnailUtils.createVideoThumbnail(
                                                            file.path,
                                                            MediaStore.Images.Thumbnails.FULL_SCREEN_KIND
                                                        )
                                                    val bigBitmap =
                                                        smallBitmap?.let { bitmap ->
                                                            CommonUtil.resizeBitmapForThumbnail(
                                                                context,
                                                                bitmap
                                                            )
                                                        }
                                                    Pair.create(smallBitmap, bigBitmap)
                                                    } finally {
                                                        FileUtils.deleteQuietlyByPath(file.path)
                                                    }
                                                }
                                            }
                                        }
                                } catch (e: IOException) {
                                    // An IOException yields no thumbnails; any other exception
                                    // type propagates out of processAttachment.
                                    null
                                }
                            } else null
                        }
                    fileThumbnails?.let {
                        // The full-size frame is written to the thumbnails dir and its path stored
                        // under big_thumabnail_path. model.extra is replaced by a JSON object
                        // holding only that key, so any earlier extra content is dropped.
                        it.first?.let { bitmap ->
                            SecureFile.createSecureFile(
                                AppStorage.getThumbnailsDir(),
                                UUID.randomUUID().toString()
                                        + "_thumb.jpg"
                            ).also { newFile ->
                                val byteArray = CommonUtil.compressBitmap(90, bitmap)
                                    .also { bitmap.recycle() }
                                    ?.run {
                                        val bytes = bufferedData
                                        FileUtils.closeQuietly(this)
                                        bytes
                                    } ?: return
                                try {
                                    SecureFileStorage().write(byteArray, newFile.path, false)
                                    JsonObject().apply {
                                        addProperty("big_thumabnail_path", newFile.absolutePath)
                                    }.run {
                                        model.extra = this.toString()
                                    }
                                } catch (e: IOException) {

                                } catch (e: GeneralSecurityException) {

                                }
                            }
                        }
                        // The resized frame is compressed with compressThumbnail and its path
                        // becomes thumbnailPath. Each of the two writes can fail on its own,
                        // leaving only one of extra and thumbnailPath updated.
                        it.second?.let { bitmap ->
                            SecureFile.createSecureFile(
                                AppStorage.getThumbnailsDir(),
                                UUID.randomUUID().toString()
                                        + "_thumb.jpg"
                            ).also { newFile ->
                                val byteArray = CommonUtil.compressThumbnail(bitmap)
                                    .also { bitmap.recycle() }
                                    ?.run {
                                        val bytes = bufferedData
                                        FileUtils.closeQuietly(this)
                                        bytes
                                    } ?: return
                                try {
                                    SecureFileStorage().write(byteArray, newFile.path, false)
                                    model.thumbnailPath = newFile.absolutePath
                                } catch (e: IOException) {

                                } catch (e: GeneralSecurityException) {

                                }
                            }
                        }
                    }
                }
                DataAttachmentRepository.deleteAttachment(model, context)
            }
            // Type 7: the file text is parsed as calendar content, and the result replaces extra
            // as Gson JSON, carrying over three flags from the old extra.
            7L -> {
                val text = try {
                    model.originalPath?.let {
                        SecureFileStorage().readContent(
                            it
                        )
                    }
                } catch (e: IOException) {
                    null
                }
                var isVideoConference = false
                var isMeetingRoom = false
                var meetingRoomType: String? = null
                val extra = model.extra
                if (extra != null) {
                    // A non-JSON extra makes the JSONObject constructor throw JSONException, which
                    // is not caught here. Missing keys give false for the two booleans and an
                    // empty string for meetingRoomType.
                    val jsonObject = JSONObject(extra)
                    isVideoConference = jsonObject.optBoolean("isVideoConference")
                    isMeetingRoom = jsonObject.optBoolean("isMeetingRoom")
                    meetingRoomType = jsonObject.optString("meetingRoomType")
                }
                val beacon: CalendarEventModel? = CalendarEventModel.parseIcsContent(text)
                beacon?.setVideoConference(isVideoConference)
                beacon?.setMeetingRoom(isMeetingRoom)
                beacon?.setMeetingRoomType(meetingRoomType)
                // If parsing returned null, Gson writes the string "null" into extra.
                model.extra = Gson().toJson(beacon)
                DataAttachmentRepository.deleteAttachment(model, context)
            }
            // Type 5: extra is overwritten with the raw file text, read on the Default dispatcher.
            // A null originalPath sets extra to null, and read exceptions are not caught.
            5L -> {
                val text = model.originalPath?.let {
                    withContext(Dispatchers.Default) {
                        SecureFileStorage().readContent(
                            it
                        )
                    }
                }
                model.extra = text
                DataAttachmentRepository.deleteAttachment(model, context)
            }
            // These types do not reach deleteAttachment here. Two separate
            // AttachmentThumbnailCallback instances are passed, and the request is tagged with
            // this object's class name in the ImageLoader queue.
            11L, 13L, 12L, 4L -> {
                ImageLoadRequest(
                    model.originalPath,
                    AttachmentThumbnailCallback(model, context),
                    ImageView.ScaleType.CENTER_CROP,
                    Bitmap.Config.ARGB_8888,
                    AttachmentThumbnailCallback(model, context)
                ).run {
                    ImageLoader.getInstance().addToRequestQueue(
                        this,
                        AttachmentRepository::class.java.name
                    )
                }
            }
            else -> DataAttachmentRepository.deleteAttachment(model, context)
        }
    }

    @JvmStatic
    fun isKnownAttachmentType(model: AttachmentEntity) = model.run {
        when (type) {
            3L, 5L, 9L, 1L, 2L, 7L, 10L, 16L, 17L -> true
            else -> false
        }
    }

    /**
     * The database status is set before the download is cancelled, and cancelDownloadAttachment
     * runs whether or not the operation was found in the queue. A null id, a missing attachment
     * row or a blank requestId each log a warning and return without changes.
     */
    suspend fun pauseDownload(context: Context, id: Int?) {
        if (id == null) {
            Logger.w(
                Pair.create("AttachmentRepository", "pauseDownload"),
                "ATTACHMENT|ATTACHMENT_DOWNLOAD",
                " attachment is null"
            )
            return
        }
        val attachment =
            DatabaseProvider.getInstance(context).attachmentDao().findAttachmentById(id)
        if (attachment == null) {
            Logger.w(
                Pair.create("AttachmentRepository", "pauseDownload"),
                "ATTACHMENT|ATTACHMENT_DOWNLOAD",
                " attachment is null"
            )
            return
        }
        val attachmentUUID = attachment.requestId
        if (attachmentUUID == null || attachmentUUID.isBlank()) {
            Logger.w(
                Pair.create("AttachmentRepository", "pauseDownload"),
                "ATTACHMENT|ATTACHMENT_DOWNLOAD",
                "requestUUID for this attachment is null"
            )
            return
        }
        val messageEntity =
            DatabaseProvider.getInstance(context).messageDao()
                .getMessageByAttachmentId(id)
        // With no linked message, an empty UUID is used for the queue lookup.
        val messageUUID = messageEntity?.uuid ?: ""
        if (!AttachmentDownloadListener.instance.existOperationInQueue(
                attachment.requestId, messageUUID
            )
        ) {
            // Status 8 is written only when the download listener does not hold this operation.
            // The cast adapts ItemStatusCoroutine to the block type that withContext expects.
            withContext(
                Dispatchers.IO,
                ItemStatusCoroutine(context, id, 8, null) as suspend CoroutineScope.() -> Any?
            )
        }
        AttachmentDownloadListener.instance.cancelDownloadAttachment(attachmentUUID)

    }

    /**
     * Runs the same checks as pauseDownload, but a message with boxType 11 gets status 7 and
     * returns before the upload service is touched.
     */
    suspend fun pauseUploading(context: Context, id: Int?) {
        // Check item
        if (id == null) {
            Logger.w(
                Pair.create("AttachmentRepository", "pauseUploading"),
                "ATTACHMENT|ATTACHMENT_DOWNLOAD",
                " attachment is null"
            )
            return
        }
        // Check attachment
        val attachment =
            DatabaseProvider.getInstance(context).attachmentDao().findAttachmentById(id)
        if (attachment == null) {
            Logger.w(
                Pair.create("AttachmentRepository", "pauseUploading"),
                "ATTACHMENT|ATTACHMENT_DOWNLOAD",
                " attachment is null"
            )

            return
        }
        val attachmentUUID = attachment.requestId
        if (attachmentUUID == null || attachmentUUID.isBlank()) {
            Logger.w(
                Pair.create("AttachmentRepository", "pauseUploading"),
                "ATTACHMENT|ATTACHMENT_DOWNLOAD",
                "requestUUID for this attachment is null"
            )
            return
        }
        // Check related message
        val messageEntity =
            DatabaseProvider.getInstance(context).messageDao()
                .getMessageByAttachmentId(id)
        val messageUUID = messageEntity?.uuid ?: ""
        if (messageEntity != null && messageEntity.boxType == 11L) {
            Logger.w(
                Pair.create("AttachmentRepository", "pauseUploading"),
                "ATTACHMENT|ATTACHMENT_DOWNLOAD",
                "related message status is infected, updating attachment status..."
            )
            withContext(
                Dispatchers.IO,
                ItemStatusCoroutine(context, id, 7, null) as suspend CoroutineScope.() -> Any?
            )

            return
        }
        // With no running upload service, the attachment is marked paused and nothing is cancelled.
        val service = AttachmentUploadService2.instance
        if (service == null ||
            !service.existOperationInQueue(
                attachment.requestId,
                messageUUID
            )
        ) {
            // not queued in the upload service: mark the attachment as paused
            withContext(
                Dispatchers.IO,
                ItemStatusCoroutine(context, id, 8, null) as suspend CoroutineScope.() -> Any?
            )
        }
        // This pending attachment-id request is cleared before the running operation is stopped by
        // its requestId.
        AttachmentUploadService2.instance?.run {
            clearGetAttachmentIdRequest(attachmentUUID)
            OperationService.stopOperation(attachmentUUID)
        }
    }
}
