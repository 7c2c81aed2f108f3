/*
 * Runs one of several unrelated deferred actions, chosen by tag, and reads its inputs from target
 * and three untyped arguments that each branch casts to the types it expects. Tag 0 finishes a
 * process save: it stores the recipient array on the process stack and passes the validated
 * process name to an optional callback. Tag 1 post-processes a downloaded attachment by its type,
 * stores what it derives through AttachmentDataProvider and calls the request callback, then
 * queues the download request with SipManager unless the server id starts with "webchat:". Tag 2
 * returns an image options dialog built from an activity and three result launchers. Any other tag
 * unzips a downloaded rules package and, under a class-level lock, may remove its UUID from the
 * pending-download map in preferences.
 */
package app.business.process

import com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack.ProcessStackImpl
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Pair
import app.callback2.MyBusinessAsyncTask
import app.callback2.RequestCallback
import app.util9.ChannelMenuBuilder
import app.di.PreferenceStore
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import app.media.CommonUtil
import app.media.FileUtilImpl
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
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ValidationResult
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import com.dormeren.smartms.lib.core.data.item.CalendarAttachment
import com.dormeren.smartms.lib.core.data.item.MyRulesPackageItem
import com.dormeren.smartms.lib.core.data.item.VCardAttachment
import com.dormeren.smartms.lib.core.data.item.VideoAttachment
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider
import com.dormeren.smartms.lib.core.service.SmartMSSender
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import com.dormeren.smartms.messaging.usecase.MessageUseCase
import core.SdkEnvironment
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.security.GeneralSecurityException
import java.util.UUID
import kotlin.jvm.internal.Ref

/**
 * Because the class implements () -> Any?, an instance can be passed wherever a no-argument
 * function is expected, as saveProcessCoroutine does with { dispatcher() }. What target, arg1,
 * arg2 and arg3 hold depends entirely on tag, so a caller must build the instance with the
 * argument types of the branch it selects, or a cast below throws.
 */
class ActionDispatcher(
    val target: Any?,
    val arg1: Any?,
    val arg2: Any?,
    val arg3: Any?,
    val tag: Int
) : (() -> Any?) {
    /**
     * Returns the built dialog for tag 2 and Unit for every other tag, including the branches that
     * stop early.
     */
    override fun invoke(): Any? {
        when (tag) {
            0 -> {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("ProcessStackImpl", "saveProcess"),
                    "MY_BUSINESS",
                    "save process success "
                )
                // arg1 is a Ref.ObjectRef rather than the array itself, so the array read here is
                // whatever element holds when invoke runs, not when the dispatcher was built.
                val objRef = arg1 as Ref.ObjectRef<Array<String>?>
                val savedRecipients = objRef.element
                val stack = target as ProcessStackImpl
                // saveProcessCoroutine seeds its recipient ref from savedRecipients, so a later
                // save with no recipients list reuses the array stored here.
                stack.savedRecipients = savedRecipients

                // onSaved may be null, and then nothing is called. When it is set, result must be
                // non-null or the !! throws.
                val onSaved = arg2 as ((Any?) -> Unit)?
                val result = arg3 as ValidationResult?
                onSaved?.invoke(result!!.processName)
            }

            // The attachment in arg1 gets status 5 before any other work, whatever kind of request
            // the context carries.
            1 -> {
                val attachment = arg1 as BaseAttachment?
                SmartMSSender.updateAttachmentStatus(attachment, 5)

                // The context is read here and handed to SipManager at the end. Only a request
                // with requestCode 2 is cast to AttachmentDownloadedRequest. The work below then
                // uses that request's attachment, not the one in arg1.
                val downloadContext = arg2 as RequestContext
                val typeRequest = downloadContext.request
                if (typeRequest.requestCode == 2) {
                    val attachment = (downloadContext.request as AttachmentDownloadedRequest).attachment
                    // When the request has no attachment, all processing is skipped and the
                    // request is still queued.
                    if (attachment != null) {
                        val serverId = attachment.serverId
                        val context: Context = SdkEnvironment.sdkState.context

                        val attachmentType = attachment.getAttachmentType()
                        // The callback is cast only on this path, so arg3 may hold something else
                        // when the request code is not 2.
                        val callback = arg3 as RequestCallback

                        // Leaving this block early skips the success callback but still reaches the webchat check
                        run update@{
                            // Most branches finish by calling onSuccess. Type 5 instead passes the
                            // callback on to MyBusinessAsyncTask.
                            when (attachmentType) {
                                1 -> {
                                    val attachmentPath = attachment.getAttachmentPath()
                                    val thumbnailPath = attachment.getThumbnailPath()
                                    // A blank attachment path skips all image work and reports
                                    // success at once.
                                    if (!StringUtil.isBlank(attachmentPath)) {
                                        var mInputStream: InputStream? = null

                                        try {
                                            // If this read throws, the stream stays null. Then the
                                            // file is not rewritten, no thumbnail is made and
                                            // onSuccess is not reached in this branch.
                                            mInputStream = SecureFileStorage().read(
                                                attachmentPath
                                            )
                                        } catch (e2: IOException) {
                                        }
                                        if (mInputStream != null) {
                                            // The EXIF orientation reader consumes this stream,
                                            // so the image is decoded from a second one.
                                            val orientation = CommonUtil.getExifOrientation(mInputStream)
                                            FileUtils.closeQuietly(mInputStream)
                                            // If the second read fails, bitmap stays null. With a
                                            // positive orientation the branch then returns early.
                                            // Otherwise no thumbnail is built.
                                            val decodeStream = try { SecureFileStorage().read(attachmentPath) } catch (e: IOException) { null }
                                            var bitmap: Bitmap? = decodeStream?.let { BitmapFactory.decodeStream(it) }
                                            FileUtils.closeQuietly(decodeStream)
                                            // The bitmap is rewritten and re-encoded only when
                                            // there is a positive orientation.
                                            if (orientation > 0) {
                                                // Passed as createBitmap's filter flag, so the
                                                // transformed pixels are filtered.
                                                val check = true

                                                if (bitmap != null) {
                                                    var bit32 =
                                                        bitmap.copy(bitmap.config, bitmap.isMutable)

                                                    if (orientation > 0) {
                                                        // The matrix for this orientation is applied to the
                                                        // whole bitmap, from (0, 0) through its full width
                                                        // and height.
                                                        val matrix = CommonUtil.getExifMatrix(
                                                            orientation
                                                        )
                                                        bit32 = Bitmap.createBitmap(
                                                            bitmap,
                                                            0,
                                                            0,
                                                            bitmap.width,
                                                            bitmap.height,
                                                            matrix,
                                                            check
                                                        )
                                                        // createBitmap can return the source bitmap itself
                                                        // when the transform leaves it unchanged. The
                                                        // original is recycled only when a distinct bitmap
                                                        // came back, because recycling the returned one
                                                        // would leave bitmap unusable.
                                                        if (bitmap != bit32) {
                                                            bitmap.recycle()
                                                        }
                                                    }
                                                    // From here on, bitmap refers to the rotated image.
                                                    // Both the file rewrite and the thumbnail step read
                                                    // it.
                                                    bitmap = bit32
                                                }
                                                FileUtils.closeQuietly(mInputStream)
                                                if (bitmap == null) {
                                                    return@update
                                                } else {
                                                    // Compresses at quality 90. A null stream or null
                                                    // bufferedData ends the branch before the original
                                                    // file is touched.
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
                                                            // The original file is deleted only once the
                                                            // re-encoded bytes are available.
                                                            FileUtils.deleteFileByPath(attachmentPath)
                                                            try {
                                                                // The secure file is created at the path that was
                                                                // just deleted, so the rotated image replaces the
                                                                // original under the same attachmentPath and the
                                                                // stored path needs no change.
                                                                val secureFile =
                                                                    SecureFile.createSecureFile(
                                                                        attachmentPath
                                                                    )
                                                                // A write error ends the block without calling
                                                                // onSuccess.
                                                                SecureFileStorage().write(
                                                                    bt,
                                                                    secureFile.path,
                                                                    false
                                                                )
                                                            } catch (e: IOException) {
                                                                return@update
                                                            } catch (e: GeneralSecurityException) {
                                                                return@update
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // A thumbnail is built only when none is recorded yet.
                                            // It comes from the rotated bitmap when a rotation
                                            // happened, otherwise from the decoded bitmap as it
                                            // is.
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
                                                    } else {
                                                        val mbuffer =
                                                            compressedOutputStream.bufferedData
                                                        FileUtils.closeQuietly(compressedOutputStream)
                                                        if (mbuffer == null) {
                                                            resizedBitmap.recycle()
                                                        } else {
                                                            try {
                                                                SecureFileStorage().write(
                                                                    mbuffer,
                                                                    secureThumbnailFile.path,
                                                                    false
                                                                )
                                                            } catch (e: IOException) {
                                                            } catch (e: GeneralSecurityException) {
                                                            }
                                                            // The resized bitmap is recycled here once its bytes
                                                            // were written, and above when compression fails.
                                                            resizedBitmap.recycle()
                                                            // Only the thumbnail_path column is written, holding
                                                            // the absolute path of the new file. The row is
                                                            // identified by the attachment passed to
                                                            // updateAttachment.
                                                            val values = ContentValues()
                                                            values.put(
                                                                "thumbnail_path",
                                                                secureThumbnailFile.absolutePath
                                                            )
                                                            AttachmentDataProvider.getInstance()
                                                                .updateAttachment(context, attachment, values)
                                                        }
                                                    }
                                                }
                                            }
                                            // The source bitmap is recycled only after both the
                                            // rewrite and the thumbnail step have used it.
                                            if (bitmap != null) {
                                                bitmap.recycle()
                                            }
                                            callback.onSuccess()
                                        }
                                    } else {
                                        callback.onSuccess()
                                    }
                                }

                                // Video branch. One ContentValues gathers whatever could be
                                // derived, such as the mime type, the big thumbnail in extra and
                                // the small thumbnail path, and it is written in a single update
                                // further down.
                                2 -> {
                                    val attImagePath = attachment.getAttachmentPath()
                                    val attImageMimeType = attachment.getMimeType()
                                    val values = ContentValues()

                                    if (!StringUtil.isBlank(attImagePath)) {
                                        // A mime type is guessed only when the attachment has
                                        // none. It is stored only if MimeTypes returns a non-blank
                                        // type for the extension.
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
                                        if (StringUtil.isBlank(thumbnailPath)) {
                                            // Type 2 attachments are assumed to be VideoAttachment
                                            // instances. Any other class throws ClassCastException
                                            // here.
                                            val videoAttachment = attachment as VideoAttachment
                                            // The pair's first bitmap becomes the big thumbnail
                                            // and its second becomes the small one, and either may
                                            // be null. A null pair skips both thumbnails, but a
                                            // guessed mime type is still saved.
                                            val pair = CommonUtil.extractVideoThumbnailPair(
                                                context, videoAttachment
                                            )
                                            if (pair != null) {
                                                val thumbnail = pair.first as Bitmap?
                                                val bigThumbnail = videoAttachment.getBigThumbnail()

                                                // A big thumbnail is produced only when the video
                                                // has none recorded and a first frame was extracted.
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
                                                        // The bitmap is recycled right after compression,
                                                        // before the result is checked. Only the compressed
                                                        // bytes are used after this point.
                                                        thumbnail.recycle()
                                                        if (countingOutputStream == null) {
                                                            // An early return here also drops the mime type
                                                            // already put in values and skips onSuccess.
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
                                                                } catch (e: IOException) {
                                                                } catch (e: GeneralSecurityException) {
                                                                }
                                                                // The big thumbnail path goes into the extra column
                                                                // as a one-field JSON object, under the key
                                                                // big_thumabnail_path exactly as written.
                                                                val builder = JsonObject()
                                                                builder.addProperty(
                                                                    "big_thumabnail_path",
                                                                    bigThumbnailFile.absolutePath
                                                                )
                                                                values.put("extra", builder.toString())
                                                            }
                                                        }
                                                    }
                                                }

                                                // The small thumbnail is handled whether or not a
                                                // big thumbnail was produced above.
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
                                                        // The small thumbnail uses compressThumbnail, not
                                                        // the quality-90 compressBitmap used for the big
                                                        // one.
                                                        val countingOutputStream =
                                                            CommonUtil.compressThumbnail(
                                                                smallThumbnail
                                                            )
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
                                                                    // This put sits inside the try, so thumbnail_path is
                                                                    // recorded only when the write did not throw.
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
                                        // An empty ContentValues means nothing was derived, so no
                                        // update is issued. onSuccess follows either way.
                                        if (values.size() != 0) {
                                            AttachmentDataProvider.getInstance()
                                                .updateAttachment(context, attachment, values)
                                        }
                                        callback.onSuccess()
                                    } else {
                                        callback.onSuccess()
                                    }
                                }

                                // The vCard goes to MyBusinessAsyncTask with mode 0 and the
                                // callback, and the task is executed with the context as its only
                                // parameter. onSuccess is not called here, so any call to the
                                // callback is left to that task.
                                5 -> {
                                    val vCard = attachment as VCardAttachment
                                    MyBusinessAsyncTask(0, callback, vCard)
                                        .execute(*arrayOf(context))
                                }

                                7 -> {
                                    val calendarAttachment = attachment as CalendarAttachment
                                    // extra stays null when the read throws, and that null is then
                                    // passed to parseIcsContent.
                                    var extra: String? = null
                                    try {
                                        extra =
                                            SecureFileStorage()
                                                .readContent(calendarAttachment.getAttachmentPath())
                                    } catch (e2: IOException) {
                                    }
                                    val calendarEventModel =
                                        CalendarEventModel.parseIcsContent(extra)

                                    // Convert object to string
                                    if (calendarEventModel != null) {
                                        // Only the extra column is written, holding the Gson JSON
                                        // of the parsed event. onSuccess runs whether or not a
                                        // model was parsed.
                                        val values =
                                            PreferenceStore.contentValuesOf(
                                                "extra",
                                                Gson().toJson(calendarEventModel)

                                            )
                                        AttachmentDataProvider.getInstance()
                                            .updateAttachment(context, calendarAttachment, values)
                                    }
                                    callback.onSuccess()
                                }

                                // Type 10 and every unlisted type need no post-processing and
                                // report success straight away.
                                10 -> {
                                    callback.onSuccess()
                                }
                                else -> callback.onSuccess()
                            }
                        }

                        // This check runs after the type processing, so webchat attachments are
                        // still post-processed and their callback handled. Only queuing the
                        // request with SipManager is skipped.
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
                // Reached for requests whose code is not 2, for requests without an attachment,
                // and for attachments whose server id lacks the webchat prefix.
                SipManager.getInstance().addRequest(downloadContext)
            }

            // The launchers are passed to buildImageOptionsDialog in arg1, arg2, arg3 order, and
            // target must be an Activity.
            2 -> {
                val launcherDocument = arg2 as ActivityResultLauncher<PickVisualMediaRequest>
                val launcherPhotoVideo = arg3 as ActivityResultLauncher<Intent>

                return MessageUseCase.buildImageOptionsDialog(
                    target as Activity,
                    arg1 as ActivityResultLauncher<Array<String>>,
                    launcherDocument,
                    launcherPhotoVideo
                )
            }

            else -> {
                // arg1 is the output path and must be non-null, arg2 is a numeric time held as a
                // string, and arg3 is the MyRulesPackageItem.
                val outPath = arg1 as String?

                val zipFile = StringBuilder()
                    .append(ChannelMenuBuilder.getPackagePath(outPath!!))
                    .append(File.separator)
                    .append("package.zip").toString()

                // zipFile is the package path for outPath followed by the separator and
                // package.zip. If getPackagePath returned "/rules/p1", this would be
                // "/rules/p1/package.zip".
                Logger.d(Pair.create("MyRulesDownloadManager", "onCompleted"), "MY_RULES", "zipPath : $zipFile")

                // The archive is extracted into the same package directory and then deleted. An
                // unzip IOException returns here, so the UUID stays in the pending map. When no
                // zip exists, unzipping is skipped and unregistering still runs.
                if (FileUtilImpl.isExist(zipFile)) {
                    try {
                        CommonUtil.unzipFile(zipFile, ChannelMenuBuilder.getPackagePath(outPath))
                        FileUtils.deleteFileByPath(zipFile)
                    } catch (e: IOException) {
                        Logger.e(Pair.create("MyRulesDownloadManager", "onCompleted"), e, "MY_RULES", "Unzip Error")
                        return Unit
                    }
                }

                // The string is parsed as a double and then truncated to a long, so "1.5E3" gives
                // 1500. A non-numeric value throws NumberFormatException.
                val time = java.lang.Double.valueOf(arg2 as String).toLong()
                val context = SdkEnvironment.sdkState.context
                val myRulesPackageItem = arg3 as MyRulesPackageItem
                val packageUUID = myRulesPackageItem.packageUuid

                // Same lock as AttachmentDownloadCallback's removal, so two completions cannot overwrite
                // each other's change to the stored list.
                synchronized(com.dormeren.smartms.lib.core.service.AttachmentDownloadCallback::class.java) {
                    // A blank package UUID leaves the stored map untouched.
                    if (!StringUtil.isBlank(packageUUID)) {
                        Logger.d(
                            Pair.create("MyRulesDownloadManager", "unregisterPackageUUID"),
                            "MY_RULES",
                            "unregister the given packageUUID"
                        )
                        val packageIdsJson =
                            PreferenceStore.getPreferences(context).getString("my_rules_packages_to_download", "")

                        if (!StringUtil.isBlank(packageIdsJson)) {
                            val gson = Gson()
                            // With a raw Map target, Gson turns JSON numbers into Double, which is
                            // why the stored time is cast to Double before conversion.
                            val map = gson.fromJson(packageIdsJson, MutableMap::class.java) as MutableMap<String, Any>

                            // The entry is removed when it is absent or when this completion's
                            // time is at least the stored one. With 1500 stored and time 2000, max
                            // is 2000, so it is removed. With 2500 stored, max is 2500, not 2000,
                            // so the entry is kept.
                            if (!map.containsKey(packageUUID) || Math.max(
                                    time,
                                    (map[packageUUID] as Double).toLong()
                                ) == time
                            ) {
                                map.remove(packageUUID)
                                Logger.d(
                                    Pair.create("MyRulesDownloadManager", "unregisterPackageUUID"),
                                    "MY_RULES",
                                    "unregister : remove packageUUID from map "
                                )

                                // The whole map is serialized again and written back under the
                                // same preference key, even when the UUID was absent and nothing
                                // was removed.
                                val jsonResult = gson.toJson(map)
                                PreferenceStore.getPreferences(context)
                                    .putString("my_rules_packages_to_download", jsonResult)
                                Logger.d(
                                    Pair.create("MyRulesDownloadManager", "unregisterPackageUUID"),
                                    "MY_RULES",
                                    "unregister jsonResult : $jsonResult"
                                )
                            }
                        } else {
                            Logger.d(
                                Pair.create("MyRulesDownloadManager", "unregisterPackageUUID"),
                                "MY_RULES",
                                "unregister packageIdsJson is empty"
                            )
                        }
                    }
                }
            }
        }
        return Unit
    }
}
