/*
 * Turns an Intent that points at a picked, shared or captured item into a BaseAttachment copied
 * into app storage, on a background task, and reports the outcome to an IAttachmentLoaderCallback.
 * doInBackground takes the Intent and Context from its parameters, computes the byte limit and
 * branches on attachmentType to a type-specific loader. Most loaders find a Uri from the stream
 * extra, the data string or a path extra, check it with SecureFileUtil.validateFilePath, resolve a
 * MIME type, and build the attachment through ShareReceiveFileManager or CommonUtil. onPostExecute
 * then rejects null, empty or oversized results and hands the rest to the callback. maxFileSize is
 * written in the background step and read in onPostExecute, and the weakly held Lifecycle is
 * checked before work starts, before image processing and before each callback.
 */
package app.media

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Pair
import android.webkit.MimeTypeMap
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.task.BaseAsyncTask
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import app.voip3.BeaconIdFormatter
import com.dormeren.smartms.lib.core.data.helper.ICalendar.Component as ICalComponent
import com.dormeren.smartms.lib.core.data.helper.ICalendar.Property as ICalProperty
import com.dormeren.smartms.lib.core.api.messaging.IAttachmentLoaderCallback
import com.dormeren.smartms.lib.core.api.messaging.MessagingError
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import com.dormeren.smartms.lib.core.data.item.CalendarAttachment
import com.dormeren.smartms.lib.core.data.item.CalendarEventModel
import com.dormeren.smartms.lib.core.data.item.GifAttachment
import com.dormeren.smartms.lib.core.data.item.ImageAttachment
import com.dormeren.smartms.lib.core.data.item.VCardAttachment
import com.dormeren.smartms.lib.core.data.item.VideoAttachment
import com.dormeren.smartms.lib.core.exception.EmptyStateException
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import com.dormeren.smartms.lib.template.security.SecureFileUtil
import core.SdkEnvironment
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.security.GeneralSecurityException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Runs one attachment load on the given executor. attachmentType selects the branch in
 * doInBackground, and an unmatched value ends with a null result. extraKey names the Intent string
 * extra that the video and image loaders read as a file path when no Uri is present. callback may
 * be null, in which case results and errors are only logged.
 */
class AttachmentLoader(
    executor: AttachmentLoader2,
    lifecycle: LifecycleOwner?,
    val attachmentType: Int,
    val extraKey: String,
    val callback: IAttachmentLoaderCallback?
) : BaseAsyncTask(executor, 1) {
    /**
     * Holds the owner's Lifecycle, not the owner itself, and only weakly, so a pending load does
     * not keep a screen alive. Lifecycle.State orders DESTROYED below INITIALIZED, so every
     * "compareTo(INITIALIZED) < 0" test in this class means the owner has been destroyed. A
     * reference that was never set or has been cleared counts as "not destroyed" everywhere below.
     */
    val lifecycleOwnerRef: WeakReference<Lifecycle>
    /**
     * Byte limit, written in doInBackground and read in onPostExecute, so it stays 0 if the
     * background step returned before computing it. A value of 0 disables the size check in
     * onPostExecute. For example, an Intent extra of 5 becomes 5 × 1048576 = 5,242,880 bytes.
     */
    var maxFileSize: Long = 0

    init {
        // A null lifecycle (a load not bound to a screen) is held as a cleared reference.
        lifecycleOwnerRef = WeakReference<Lifecycle>(lifecycle?.lifecycle)
    }

    /**
     * Expects the Intent at index 0 and the Context at index 1, plus an optional Boolean at index
     * 2 that only the image branch reads. Returns the built attachment or null, and onPostExecute
     * turns every null into the same onError report.
     */
    override fun doInBackground(vararg paramms: Any?): BaseAttachment? {
        // If the owner is already destroyed, no file is read or copied, and the null result is
        // then dropped silently by the same test in onPostExecute.
        val lifecycleOwner = lifecycleOwnerRef.get()
        if (lifecycleOwner != null && lifecycleOwner.currentState.compareTo(
                Lifecycle.State.INITIALIZED
            ) < 0
        ) {
            return null
        }
        if (paramms == null) {
            Logger.w(
                Pair.create("AttachmentLoader", "doInBackground"),
                "ATTACHMENT",
                "Intent not valid or null !"
            )
            return null
        }
        val context: Context?
        val intent: Intent?
        try {
            // A wrong type at either index throws ClassCastException, which is logged and ends the
            // load with null.
            context = paramms[1] as Context?
            intent = paramms[0] as Intent?
        } catch (e: ClassCastException) {
            Logger.e(
                Pair.create("AttachmentLoader", "doInBackground"), "ATTACHMENT",
                "invalid params, Expected ("
            )
            return null
        }

        if (context == null) {
            Logger.w(
                Pair.create("AttachmentLoader", "doInBackground"),
                "ATTACHMENT",
                "context is null !"
            )
            return null
        }
        if (intent == null) {
            Logger.w(
                Pair.create("AttachmentLoader", "doInBackground"),
                "ATTACHMENT",
                "intent is null !"
            )
            return null
        }
        // the extra and the configured maximum are in megabytes
        maxFileSize = intent.getLongExtra(
            "maximum_file_size",
            STWAttachmentManager.getInstance().getMessageAttachmentMaxSize(context)
        ) * 1048576L
        //File :
        if (attachmentType == 16) {
            // This branch checks the Uri's MIME type before treating the item as a plain file. A
            // media type is handed to the matching loader, so a shared photo or video is still
            // stored as its proper attachment type.
            Logger.d(
                Pair.create("AttachmentLoader", "loadFileAttachment"),
                "ATTACHMENT",
                "File Attachment - start background processing"
            )
            val mimeType = intent.type
            var uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
            // The stream extra takes priority over the data string. A blank data string leaves uri
            // null, and the code after this block still reaches getFileAttachment with that null.
            if (uri == null) {
                val uriStr = intent.dataString
                if (!StringUtil.isBlank(uriStr)) {
                    uri = Uri.parse(uriStr)
                } else {
                    Logger.w(
                        Pair.create("AttachmentLoader", "loadFileAttachment"), "ATTACHMENT",
                        "DataString is null"
                    )
                }
            }
            if (uri != null) {
                val fileMimeType = context.contentResolver.getType(uri)
                // The GIF test has to come before the broader "image/" test, because "image/gif"
                // also starts with "image/" and would otherwise be loaded as a still image. For
                // example, "image/gif" goes to loadGifAttachment, "image/png" goes to
                // loadImageAttachment, and "application/pdf" passes all four tests and falls
                // through to validation.
                if (!StringUtil.isBlank(fileMimeType) && fileMimeType!!.contains("image/gif")) {
                    return loadGifAttachment(context, intent)
                }
                if (!StringUtil.isBlank(fileMimeType) && fileMimeType!!.startsWith("image/")) {
                    return loadImageAttachment(context, intent, false)
                }
                if (!StringUtil.isBlank(fileMimeType) && fileMimeType!!.startsWith("video/")) {
                    return loadVideoAttachment(context, intent)
                }
                if (!StringUtil.isBlank(fileMimeType) && fileMimeType!!.startsWith("audio/")) {
                    return loadAudioAttachment(context, intent)
                }
                // Only non-media items are validated here. Each media loader called above runs its
                // own validateFilePath check on the Uri it resolves.
                try {
                    if (!SecureFileUtil.validateFilePath(context, uri.toString(), false)) {
                        Logger.w(
                            Pair.create("AttachmentLoader", "loadFileAttachment"),
                            "ATTACHMENT",
                            "path not valid, symbolic link"
                        )
                        return null
                    }
                } catch (e: IOException) {
                    Logger.w(
                        Pair.create("AttachmentLoader", "loadFileAttachment"),
                        "ATTACHMENT",
                        "IOException occurred: " + e.message
                    )
                    return null
                }

            }
            // The MIME type passed on is the Intent's declared type, not the one the resolver
            // returned above, and it may be null.
            return CommonUtil.getFileAttachment(context, uri, mimeType)
        }
        if (attachmentType == 32) {
            // This type skips the MIME dispatch and goes straight to the video loader.
            return loadVideoAttachment(context, intent)
        }
        //VCard
        if (attachmentType == 48) {
            Logger.d(
                Pair.create("AttachmentLoader", "loadVCardAttachment"),
                "ATTACHMENT",
                "vCard Attachment - start background processing"
            )
            Logger.d(
                Pair.create("STWAttachmentUtil", "getVcardAttachment"), "ATTACHMENT", "get Vcard Attachment"
            )
            // The parsed vCard is tried first. If readVCardAttachment gives null for any reason,
            // including a JSON or I/O failure, the same Uri is stored as a generic file attachment
            // instead. The return inside the let block exits doInBackground itself.
            return readVCardAttachment(intent) ?: let {
                val fileMimeType = intent.type
                var uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                if (uri == null) {
                    // Uri.parse is called only for a non-null data string, without a blank check,
                    // unlike the file branch above.
                    uri = intent.dataString?.let { Uri.parse(it) }
                }
                if (uri != null) {
                    try {
                        // The vCard fallback passes true as the third validation argument, unlike
                        // the file branch, which passes false.
                        if (!SecureFileUtil.validateFilePath(context, uri.toString(), true)) {
                            Logger.w(
                                Pair.create("AttachmentLoader", "loadVCardAttachment"),
                                "ATTACHMENT",
                                "path not valid, symbolic link"
                            )
                            return null
                        }
                    } catch (e: IOException) {
                        Logger.w(
                            Pair.create("AttachmentLoader", "loadVCardAttachment"),
                            "ATTACHMENT",
                            "IOException occurred"
                        )
                        return null
                    }
                }
                return CommonUtil.getFileAttachment(context, uri, fileMimeType)
            }
        }
        //Gif
        if (attachmentType == 112) {
            // GIF requests go straight to the GIF loader without the MIME sniffing used by the
            // file branch.
            return loadGifAttachment(context, intent)
        }
        //Image and Image Capture
        if (attachmentType == 64) {
            //Check if the image is a gif
            val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
            // Only the stream extra is examined for the GIF check. An image given by data string
            // or by path always goes to loadImageAttachment.
            run {
                if (uri != null) {
                    val fileMimeType = context.contentResolver.getType(uri)
                    if (!StringUtil.isBlank(fileMimeType) && fileMimeType!!.contains("image/gif")) {
                        return loadGifAttachment(context, intent)
                    }
                }
                var compressImage = false
                try {
                    // A missing third parameter (index out of range) or a non-Boolean value is
                    // caught by the broad catch, logged, and leaves compression off.
                    compressImage = paramms[2] as Boolean
                } catch (e: Exception) {
                    Logger.w(
                        Pair.create("AttachmentLoader", "doInBackground"),
                        "ATTACHMENT",
                        e.message
                    )
                }
                return loadImageAttachment(context, intent, compressImage)
            }
        }
        //User Settings
        if (attachmentType == 128) {
            Logger.d(
                Pair.create("AttachmentLoader", "loadSettingAttachment"), "ATTACHMENT",
                "Settings Attachment - start background processing"
            )
            // Like the file branch, the settings branch prefers the stream extra and falls back to
            // a non-blank data string.
            val mimeType = intent.type
            var uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
            if (uri == null) {
                val uriStr = intent.dataString
                if (!StringUtil.isBlank(uriStr)) {
                    uri = Uri.parse(uriStr)
                } else {
                    Logger.w(
                        Pair.create("AttachmentLoader", "loadSettingAttachment"), "ATTACHMENT",
                        "DataString is null"
                    )
                }
            }
            //Check link
            try {
                // Validation is skipped for a null Uri, and the null check just below then ends
                // the load.
                if (uri != null && !SecureFileUtil.validateFilePath(
                        context,
                        uri.toString(),
                        false
                    )
                ) {
                    Logger.w(
                        Pair.create("AttachmentLoader", "loadSettingAttachment"), "ATTACHMENT",
                        "path not valid, symbolic link"
                    )
                    return null
                }
            } catch (e: IOException) {
                Logger.w(
                    Pair.create("AttachmentLoader", "loadSettingAttachment"),
                    "ATTACHMENT",
                    "IOException occurred"
                )
                return null
            }

            if (uri == null) {
                Logger.d(
                    Pair.create("STWAttachmentUtil", "getUserSettingAttachment"), "ATTACHMENT",
                    "context or uri is null"
                )
                return null
            }
            var mimeTypeFile = mimeType
            if (StringUtil.isBlank(mimeTypeFile)) {
                //Try to create mime Type
                mimeTypeFile = context.contentResolver.getType(uri)
                Logger.d(
                    Pair.create("STWAttachmentUtil", "getUserSettingAttachment"), "ATTACHMENT",
                    "mimeTypeFile with uri $mimeTypeFile"
                )
                if (StringUtil.isBlank(mimeTypeFile)) {
                    //Try with another method & another format mimeType
                    val fileExtension =
                        MimeTypeMap.getFileExtensionFromUrl(uri!!.toString())
                    if (!StringUtil.isBlank(fileExtension)) {
                        mimeTypeFile = MimeTypes.getMimeType(fileExtension)
                    }
                }
            }

            // retrieveSettingAttachment raises EmptyStateException when it cannot find content for
            // the Uri. That case is logged and returned as null, while other exceptions are not
            // caught here.
            val shareReceiveFileManager = ShareReceiveFileManager(context, uri, mimeTypeFile)
            return try {
                shareReceiveFileManager.retrieveSettingAttachment()
            } catch (erre: EmptyStateException) {
                Logger.w(
                    Pair.create("STWAttachmentUtil", "getUserSettingAttachment"),
                    "ATTACHMENT",
                    "getUserSettingAttachment : error to find attachment for uri $uri"
                )
                null
            }
        }
        if (attachmentType == 80) {
            // Audio goes to the companion loader, which uses no instance state.
            return loadAudioAttachment(context, intent)
        }
        if (attachmentType == 96) {
            Logger.d(
                Pair.create("AttachmentLoader", "loadCalendarAttachment"), "ATTACHMENT",
                "Calendar Attachment - start background processing"
            )
            // An Intent that carries a CalendarEventModel extra is turned into a new .ics file
            // here. An Intent without that extra, or without extras at all, is imported from its
            // Uri by loadCalendarAttachment.
            if (intent.extras != null) {
                val calendarEventModel = intent.extras!!
                    .get("CalendarEventModel") as CalendarEventModel?

                run {
                    if (calendarEventModel == null) {
                        return loadCalendarAttachment(intent)
                    }
                    // A random UUID name means each generated event gets its own file in the
                    // attachments directory, so repeated shares do not overwrite one another.
                    val fileName = UUID.randomUUID().toString() + ".ics"
                    val filePath = AppStorage.getAttachmentsDir() + File.separator + fileName
                    val file = SecureFile.createSecureFile(filePath)
                    try {
                        // The target path is validated before the calendar text is built or
                        // written, so a rejected path leaves nothing on disk.
                        if (!SecureFileUtil.validateFilePath(context, filePath, true)) {
                            Logger.w(
                                Pair.create(
                                    "AttachmentLoader",
                                    "loadCalendarAttachment"
                                ), "ATTACHMENT", "path not valid, symbolic link"
                            )
                            return null
                        }
                    } catch (e: IOException) {
                        Logger.w(
                            Pair.create("AttachmentLoader", "loadCalendarAttachment"),
                            "ATTACHMENT",
                            "IOException occurred"
                        )
                        return null
                    }

                    // Builds one VCALENDAR holding one VEVENT. The model's date fields are copied
                    // verbatim from its W3C-format getters, so their text format is whatever
                    // CalendarEventModel produces.
                    val calendarComp =
                        ICalComponent("VCALENDAR", null)
                    var calendarProp =
                        ICalProperty(
                            "VERSION",
                            "2.0"
                        )
                    calendarComp.addProperty(calendarProp)

                    calendarProp =
                        ICalProperty(
                            "PRODID",
                            "-//EXAMPLE//APP//EN"
                        )
                    calendarComp.addProperty(calendarProp)

                    val eventComp =
                        ICalComponent("VEVENT", null)
                    // A fresh UID on each build means two shares of the same model produce events
                    // with different identifiers.
                    calendarProp =
                        ICalProperty("UID", UUID.randomUUID().toString())
                    eventComp.addProperty(calendarProp)

                    calendarProp =
                        ICalProperty(
                            "DTSTAMP",
                            calendarEventModel.creationDateW3CFormat
                        )
                    eventComp.addProperty(calendarProp)

                    calendarProp =
                        ICalProperty(
                            "DTSTART",
                            calendarEventModel.startDateW3CFormat
                        )
                    eventComp.addProperty(calendarProp)

                    calendarProp =
                        ICalProperty("DTEND", calendarEventModel.endDateW3CFormat)
                    eventComp.addProperty(calendarProp)

                    calendarProp =
                        ICalProperty("SUMMARY", calendarEventModel.title)
                    eventComp.addProperty(calendarProp)

                    calendarProp =
                        ICalProperty("DESCRIPTION", calendarEventModel.description)
                    eventComp.addProperty(calendarProp)

                    calendarProp =
                        ICalProperty("LOCATION", calendarEventModel.location)
                    eventComp.addProperty(calendarProp)

                    // The integer sequence is written as decimal text. For example, a sequence of
                    // 2 becomes the property value "2".
                    calendarProp = ICalProperty(
                        "SEQUENCE",
                        Integer.toString(calendarEventModel.sequence)
                    )
                    eventComp.addProperty(calendarProp)

                    calendarComp.addComponent(eventComp)

                    // The whole calendar is serialized once into a string and written in a single
                    // call below.
                    val data = calendarComp.toString()
                    try {
                        // The null-file test comes after validation and building. A null
                        // SecureFile therefore discards the built text and returns null.
                        if (file == null) {
                            Logger.w(
                                Pair.create(
                                    "AttachmentLoader",
                                    "loadCalendarAttachment"
                                ), "ATTACHMENT", "file is null"
                            )
                            return null
                        }
                        SecureFileStorage().write(data, file.path, false)
                        val path = file.absolutePath
                        // The MIME type is looked up from the ".ics" extension of the generated
                        // name. The stored size is read back from disk after the write, not
                        // computed from the string.
                        val mimeType =
                            MimeTypes.getMimeType(FileUtils.getFileExtension(file.name))
                        val attachment = CalendarAttachment()
                        attachment.attachmentPath = path
                        attachment.mimeType = mimeType
                        attachment.attachmentSize = FileUtils.getStoredFileSize(path)
                        attachment.calendarEventItem = calendarEventModel
                        return attachment
                    } catch (e: IOException) {
                        Logger.w(
                            Pair.create(
                                "AttachmentLoader",
                                "loadCalendarAttachment"
                            ), "ATTACHMENT", "IOException occurred!"
                        )
                        return null
                    } catch (e: GeneralSecurityException) {
                        Logger.w(
                            Pair.create(
                                "AttachmentLoader",
                                "loadCalendarAttachment"
                            ), "ATTACHMENT", "IOException occurred!"
                        )
                        return null
                    }

                }
            } else {
                return loadCalendarAttachment(intent)
            }
        }
        // An attachmentType that matches no branch, and a branch that falls through, both end here
        // with null. onPostExecute reports that null as the retrieval error.
        return null
    }

    /**
     * Runs with the background result and applies, in order: cancellation, owner liveness, null
     * result, empty file, size limit, and finally delivery. Each failure reports at most one
     * onError and returns.
     */
    override fun onPostExecute(result: Any?) {
        var mResult = result
        // The base class is called with the original result before this method replaces it with
        // null for a cancelled task.
        super.onPostExecute(result)
        // A cancelled task's result is treated exactly like a failed load and reported through
        // onError.
        if (isCancelled) {
            mResult = null
        }
        //verify if this request must be canceled if its caller dies/stop/pause
        val lifecycleOwner = lifecycleOwnerRef.get()
        // A destroyed owner receives neither an error nor a result.
        if (lifecycleOwner != null && lifecycleOwner.currentState.compareTo(
                Lifecycle.State.INITIALIZED
            ) < 0
        ) {
            return
        }
        val callback = callback
        // Every null result gets the same error code, so the callback cannot tell a bad path, an
        // unreadable stream or an unknown type apart.
        if (mResult == null) {
            Logger.w(
                Pair.create("AttachmentLoader", "loadFileAttachment"), "ATTACHMENT",
                "attachment is null"
            )
            if (callback != null) {
                callback.onError(
                    MessagingError.create(
                        17,
                        "Error while retrieving file!"
                    )
                )
            }
            return
        }
        //Check attachment size
        var attachment = mResult as BaseAttachment?
        val fileSize = FileUtils.getStoredFileSize(attachment!!.attachmentPath)

        //Check the file size
        if (fileSize == 0L) {
            // A zero size is reported as an empty file. The size comes from
            // FileUtils.getStoredFileSize on the stored path, so its result for a missing file
            // also decides this branch.
            Logger.w(
                Pair.create("AttachmentLoader", "loadFileAttachment"), "ATTACHMENT",
                "empty file!"
            )
            if (callback != null) {
                callback.onError(
                    MessagingError.create(
                        14,
                        "Cannot load an empty attachment file!"
                    )
                )
            }
            return
        }
        // The limit applies only when maxFileSize is positive. For example, with a limit of 10 MB
        // (10,485,760 bytes), a 12,000,000-byte file is rejected with the size error, while any
        // size passes when the limit is 0.
        Logger.d(
            Pair.create("AttachmentLoader", "loadFileAttachment"),
            "ATTACHMENT",
            "limitSize : $maxFileSize, fileSize : $fileSize"
        )
        // Check if the size is greater than the limit
        if (fileSize > maxFileSize && maxFileSize > 0) {
            //Delete file
            if (attachment.attachmentUri != null && AppStorage.isLocalUri(attachment.attachmentUri)) {
                // The oversized copy is deleted only when the attachment has a Uri that
                // AppStorage.isLocalUri accepts. A file without a Uri, or with a non-local one, is
                // left on disk.
                FileUtils.deleteFileByPath(attachment.attachmentPath)
            }
            //Send error
            if (callback != null) {
                Logger.w(
                    Pair.create("AttachmentLoader", "loadFileAttachment"), "ATTACHMENT",
                    "File size limit reached"
                )
                callback.onError(
                    MessagingError.create(
                        27,
                        "File size limit reached. You cannot add this file to your message."
                    )
                )
            }
            return
        }
        //Send File
        if (callback != null) {
            //verify if this request must be canceled if its caller dies/stop/pause
            val lifecycleOwnerFinal = lifecycleOwnerRef.get()
            // The weak reference is read again right before delivery. A cleared reference still
            // delivers, and only a destroyed owner suppresses onComplete.
            if (lifecycleOwnerFinal == null || !(lifecycleOwnerFinal.currentState
                    .compareTo(Lifecycle.State.INITIALIZED) < 0)
            ) {
                callback.onComplete(attachment)
            }
        }
    }

    /**
     * Import vcard and build its attachment.
     *
     * @param intent
     */
    private fun readVCardAttachment(intent: Intent): VCardAttachment? {
        // Works against the SDK-wide context rather than the task's context. Every exception
        // escaping this block is logged and turned into null, which sends doInBackground to its
        // generic file fallback.
        try {
            // The stream extra wins. Otherwise a non-blank data string is parsed, and with
            // neither, uri stays null and the MIME type below becomes an empty string.
            var uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
            val uriStr = intent.dataString
            if (uri == null) {
                if (StringUtil.isBlank(uriStr)) {
                    uri = null
                } else {
                    uri = Uri.parse(uriStr)
                }
            }
            var mimeTypeFile: String?
            if (uri != null) {
                Logger.d(
                    Pair.create("STWAttachmentUtil", "getvCardAttachmentFromURI"),
                    "ATTACHMENT",
                    "Uri : $uri"
                )
            }
            if (uri != null) {
                //Try to create mime Type
                mimeTypeFile = SdkEnvironment.sdkState.context.contentResolver.getType(uri)
                // If the resolver gives no type, the type is guessed from the URL's file
                // extension. If that is blank too, the resolver's blank result is kept.
                if (StringUtil.isBlank(mimeTypeFile)) {
                    //Try with another method & another format mimeType
                    val fileExtension =
                        MimeTypeMap.getFileExtensionFromUrl(uri!!.toString())
                    if (!StringUtil.isBlank(fileExtension)) {
                        mimeTypeFile = MimeTypes.getMimeType(fileExtension)
                    }
                }
            } else {
                mimeTypeFile = ""
            }
            // The manager is built even when uri is null. retrieveFileAttachment decides what that
            // means, and a null or EmptyStateException result ends here with null.
            val shareReceiveFileManager =
                ShareReceiveFileManager(SdkEnvironment.sdkState.context, uri, mimeTypeFile)
            val filePath: String?
            try {
                val fileAttachment = shareReceiveFileManager.retrieveFileAttachment() ?: return null
                filePath = fileAttachment.attachmentPath
            } catch (e: EmptyStateException) {
                Logger.w(
                    Pair.create("STWAttachmentUtil", "getvCardAttachmentFromURI"),
                    "ATTACHMENT",
                    "getVcardAttachment : error to find attachement for uri: " + if (uri == null) "null" else uri
                )
                return null
            }

            Logger.d(
                Pair.create("STWAttachmentUtil", "getvCardAttachmentFromURI"),
                "ATTACHMENT",
                "filePath $filePath"
            )
            // The copied file's path is the only thing carried forward. A blank path, or a path
            // for which no SecureFile can be made, yields null.
            if (StringUtil.isBlank(filePath)) {
                return null
            }
            val vCardFile = SecureFile.createSecureFile(filePath) ?: return null
            // The properties come back as a JSON string. A blank string skips parsing and reaches
            // the "bundle = null" log below.
            val attachment = CommonUtil.createVCardAttachment(vCardFile)
            val vCardExtra = CommonUtil.getVCardAttachmentProperties(attachment.attachmentPath)
            Logger.d(
                Pair.create("STWAttachmentUtil", "getvCardAttachmentFromURI"),
                "ATTACHMENT",
                "vCardExtraJson = $vCardExtra"
            )
            if (!StringUtil.isBlank(vCardExtra)) {
                try {
                    // contactName and contactMobileNumber are read with getString, so a missing
                    // key throws JSONException, which abandons the whole vCard. The other fields
                    // use optString and become empty strings when absent.
                    val jSONObj = JSONObject(vCardExtra)
                    attachment.contactName = jSONObj.getString("contactName")
                    attachment.contactPhotoUri =
                        jSONObj.optString("contactPhotoUri")
                    // optString never returns null, so the empty-string test is what decides
                    // whether a thumbnail path is set.
                    if (attachment.contactPhotoUri != null && attachment.contactPhotoUri != "") {
                        attachment.thumbnailPath =
                            SecureFile.createSecureFile(attachment.contactPhotoUri).path
                    }
                    attachment.contactJobTitle =
                        jSONObj.optString("contactJobTitle")
                    attachment.contactCompany =
                        jSONObj.optString("contactCompany")
                    attachment.firstName =
                        jSONObj.optString("contactFirstName")
                    attachment.lastName =
                        jSONObj.optString("contactLastName")
                    val listPhoneNumbers = ArrayList<String>()
                    // The mobile numbers are stored as a JSON array serialized inside a string
                    // field, so they are parsed twice. For example, the value "[\"a\",\"b\"]"
                    // becomes a list of two entries in order.
                    val contactMobileNumberArray =
                        jSONObj.getString("contactMobileNumber")
                    val jsonContactMobileNumber = JSONArray(contactMobileNumberArray)
                    for (i in 0 until jsonContactMobileNumber.length()) {
                        listPhoneNumbers.add(jsonContactMobileNumber.getString(i))
                    }
                    attachment.contactMobileNumberList = listPhoneNumbers
                    attachment.contactEmail = jSONObj.optString("contactEmail")
                    attachment.contactWebsite =
                        jSONObj.optString("contactWebsite")
                    return attachment
                } catch (e: JSONException) {
                    // A JSON failure does not return here. Control falls through to the warning
                    // below and the method returns null.
                    Logger.w(
                        Pair.create("STWAttachmentUtil", "getvCardAttachmentFromURI"),
                        "ATTACHMENT",
                        "updateCaches : error to retrieve file name"
                    )
                }

            }
            // Reached when the properties were blank or failed to parse.
            Logger.w(
                Pair.create("STWAttachmentUtil", "getvCardAttachmentFromURI"),
                "ATTACHMENT",
                "getVcardAttachment bundle = null"
            )
            return null
        } catch (e: IOException) {
            Logger.w(
                Pair.create("STWAttachmentUtil", "getvCardAttachmentFromURI"),
                "ATTACHMENT",
                "IOException occurred"
            )
            Logger.w(
                Pair.create("STWAttachmentUtil", "getvCardAttachmentFromURI"),
                "ATTACHMENT",
                "getVcardAttachment bundle = null"
            )
            return null
        } catch (e: Exception) {
            // This broad catch also covers runtime failures such as a null SDK context or a
            // failing resolver call, so none of them escape to the background task.
            Logger.w(
                Pair.create("STWAttachmentUtil", "getvCardAttachmentFromURI"),
                "ATTACHMENT",
                "Exception occurred"
            )
            Logger.w(
                Pair.create("STWAttachmentUtil", "getvCardAttachmentFromURI"),
                "ATTACHMENT",
                "getVcardAttachment bundle = null"
            )
            return null
        }
    }

    /**
     * Load calendar attachment from the uri.
     *
     * @param intent
     * @return the calendar attachment or null
     */
    fun loadCalendarAttachment(intent: Intent): CalendarAttachment? {
        Logger.d(
            Pair.create("AttachmentLoader", "loadCalendarAttachment"), "ATTACHMENT",
            "Bundle is null "
        )
        // The Uri comes from the stream extra, or from a non-blank data string. Validation and
        // MIME lookup run only for a non-null Uri, and otherwise the manager gets a null Uri and
        // an empty type.
        var uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        val uriStr = intent.dataString
        if (uri == null) {
            if (StringUtil.isBlank(uriStr)) {
                uri = null
            } else {
                uri = Uri.parse(uriStr)
            }
        }
        var mimeTypeFile: String? = ""
        if (uri != null) {
            try {
                if (!SecureFileUtil.validateFilePath(
                        SdkEnvironment.sdkState.context,
                        uri.toString(),
                        false
                    )
                ) {
                    Logger.w(
                        Pair.create("AttachmentLoader", "getCalendarAttachmentFromURI"), "ATTACHMENT",
                        "path not valid, symbolic link"
                    )
                    return null
                }
            } catch (e: IOException) {
                Logger
                    .w(
                        Pair.create("AttachmentLoader", "getCalendarAttachmentFromURI"),
                        "ATTACHMENT",
                        "IOException occurred"
                    )
                return null
            }

            //Try to create mime Type
            mimeTypeFile = SdkEnvironment.sdkState.context.contentResolver.getType(uri)
            // Same fallback as the other loaders: resolver type first, then the type mapped from
            // the URL extension.
            if (StringUtil.isBlank(mimeTypeFile)) {
                //Try with another method & another format mimeType
                val fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri!!.toString())
                if (!StringUtil.isBlank(fileExtension)) {
                    mimeTypeFile = MimeTypes.getMimeType(fileExtension)
                }
            }
        }
        // fileContent holds the path of the copied attachment, not its text. If
        // EmptyStateException is thrown, it keeps its initial value and the code continues past
        // the null test below.
        var fileContent: String? = ""
        val shareReceiveFileManager =
            ShareReceiveFileManager(SdkEnvironment.sdkState.context, uri, mimeTypeFile)
        var fileAttachment: BaseAttachment? = null
        try {
            // A null attachment from the manager ends the import, whereas an EmptyStateException
            // only logs and continues.
            fileAttachment = shareReceiveFileManager.retrieveFileAttachment()
            if (fileAttachment == null) {
                return null
            }
            fileContent = fileAttachment.attachmentPath
        } catch (erre: EmptyStateException) {
            //Unable to retrieve the attachment
            Logger.w(
                Pair.create("AttachmentLoader", "loadCalendarAttachment"), "ATTACHMENT",
                "getFileAttachment : error to find attachement for uri"
            )
        }

        if (fileContent == null) return null
        var icsFileContent: String? = null
        // A read failure is logged and leaves icsFileContent null, which is then passed to
        // parseIcsContent as is.
        try {
            icsFileContent =
                SecureFileStorage().readText(SdkEnvironment.sdkState.context, fileContent)
        } catch (e: IOException) {
            Logger.e(
                Pair.create("AttachmentLoader", "loadCalendarAttachment"), e, "ATTACHMENT",
                "Error when read file!"
            )
        }

        // Only content that CalendarEventModel.parseIcsContent turns into an event produces an
        // attachment. Anything else returns null, with the copied file left where it is.
        val eventItem = CalendarEventModel.parseIcsContent(icsFileContent)
        if (eventItem != null) {
            var icsFile: File? = null
            var attachment: CalendarAttachment? = null
            // The attachment points at the copied file, not at the source Uri, and its MIME type
            // is derived from that file's extension.
            val file = SecureFile.createSecureFile(fileContent)
            if (file != null) {
                icsFile = file
            }
            if (icsFile == null) {
                return null
            }
            val path = icsFile.absolutePath
            val mimeType = MimeTypes.getMimeType(FileUtils.getFileExtension(icsFile.name))
            attachment = CalendarAttachment()
            attachment.attachmentPath = path
            attachment.mimeType = mimeType
            attachment.attachmentSize = FileUtils.getStoredFileSize(path)
            attachment.calendarEventItem = eventItem
            return attachment
        }
        return null
    }

    /**
     * Load video attachment from an Uri.
     *
     * @param context
     * @param intent
     * @return the video attachment
     */
    fun loadVideoAttachment(context: Context, intent: Intent): VideoAttachment? {
        Logger.d(
            Pair.create("AttachmentLoader", "loadVideoAttachment"), "ATTACHMENT",
            "video Attachment - start background processing"
        )
        // icsFile is set only when the video came from the extraKey path. It marks a source file
        // to delete once the video is stored or found elsewhere.
        var icsFile: File? = null
        // extract uri and mimetype
        var uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        val uriStr = intent.dataString
        // Unlike the image loader, a non-null data string is parsed without a blank check.
        if (uri == null && uriStr != null) {
            uri = Uri.parse(uriStr)
        }
        // The path extra is a last resort, turned into a Uri through FileUtilImpl.getFileUri. A
        // blank path leaves uri null, and the method returns null at the end.
        if (uri == null) {
            val filePath = intent.getStringExtra(extraKey)
            if (!StringUtil.isBlank(filePath)) {
                icsFile = SecureFile.createSecureFile(filePath)
                uri = FileUtilImpl.getFileUri(SdkEnvironment.sdkState.context, icsFile)
            }
        }
        try {
            // A null Uri skips validation here and is caught by the null test that follows.
            if (uri != null && !SecureFileUtil.validateFilePath(
                    context,
                    uri.toString(),
                    false
                )
            ) {
                Logger.w(
                    Pair.create("AttachmentLoader", "loadVideoAttachment"), "ATTACHMENT",
                    "path not valid, symbolic link"
                )
                return null
            }
        } catch (e: IOException) {
            Logger.w(
                Pair.create("AttachmentLoader", "loadVideoAttachment"), "ATTACHMENT",
                "IOException occurred " + e.message
            )
            return null
        }

        if (uri != null) {
            // check if video is already in our app storage
            var videoAttachment: VideoAttachment? = null
            try {
                // A failure in this lookup is logged and treated as "not found", so the video is
                // then copied as a new attachment.
                videoAttachment =
                    CommonUtil.getNonLocalVideoAttachment(context, uri.toString())
            } catch (e: Exception) {
                Logger.w(
                    Pair.create("STWAttachmentUtil", "getVideoAttachment"),
                    "ATTACHMENT",
                    "getVideoAttachment : error to retrieve VideoAttachment!"
                )
            }

            // When an existing attachment is found, only the path-sourced file is removed, and no
            // copy or thumbnail step runs.
            if (videoAttachment != null) {
                if (icsFile != null) {
                    FileUtils.deleteFileByPath(icsFile.absolutePath)
                }
            } else {
                // video was imported by another application
                var mimeType: String?
                var mediaFileDisplayName: String? = null
                // mime type and display name
                val projection = arrayOf(
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DISPLAY_NAME
                )
                val contentResolver = context.contentResolver
                var cursor: Cursor? = null
                try {
                    // The first query asks for every column of the given Uri. A failed query
                    // leaves the cursor null, which sets mimeType to null and forces the
                    // MediaStore lookup below.
                    cursor = contentResolver.query(uri, null, null, null, null)
                } catch (e: Exception) {
                    Logger.w(
                        Pair.create("STWAttachmentUtil", "getVideoAttachment"), "ATTACHMENT",
                        "getVideoAttachment : error when execute query!"
                    )
                }

                if (cursor != null) {
                    var mimeTypeTmp: String? = null
                    var mediaFileDisplayNameTmp: String? = null
                    // Only the first row is read. getColumnIndexOrThrow throws
                    // IllegalArgumentException for a missing column, which is swallowed so that
                    // column just stays null.
                    if (cursor.moveToNext()) {
                        try {
                            mimeTypeTmp =
                                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE))
                        } catch (e: IllegalArgumentException) {
                            // Do nothing
                        } catch (e: IllegalStateException) {
                        }

                        // A missing MIME column falls back to the resolver's type for the same
                        // Uri.
                        if (mimeTypeTmp == null) {
                            // fallback on manual calculation
                            mimeTypeTmp = context.contentResolver.getType(uri)
                        }
                        try {
                            mediaFileDisplayNameTmp =
                                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME))
                        } catch (e: IllegalArgumentException) {
                            // Do nothing
                        } catch (e: IllegalStateException) {
                        }

                    }
                    mimeType = mimeTypeTmp
                    mediaFileDisplayName = mediaFileDisplayNameTmp
                    cursor.close()
                } else {
                    mimeType = null
                }
                // if we have a manual picked video case we need an extra process in order to extract
                // optimal datas for our database
                if (StringUtil.isBlank(mimeType) || StringUtil.isBlank(mediaFileDisplayName)) {
                    // If either the type or the display name is still blank, the loader tries to
                    // find the video's numeric MediaStore id and query the external video table
                    // with it.
                    var videosId: String?
                    var videosIdTmp: String? = null
                    val uriTmp = uri.toString()
                    // A last segment containing "video" is treated as a document Uri. For example,
                    // ".../document/video%3A42" has document id "video:42", whose part after the
                    // colon is "42".
                    if (uriTmp.substring(uriTmp.lastIndexOf('/') + 1).contains("video")) {
                        try {
                            videosIdTmp =
                                DocumentsContract.getDocumentId(Uri.parse(uriTmp)).split(":")
                                    .dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                        } catch (e: IllegalArgumentException) {
                            // Do nothing
                        }

                    } else {
                        videosIdTmp = uriTmp.substring(uriTmp.lastIndexOf('/') + 1)
                    }

                    videosId = videosIdTmp

                    // An id that is blank or not numeric ends the whole load with null, even
                    // though a type or name may already have been found.
                    if (StringUtil.isBlank(videosId) || !StringUtil.isNumeric(videosId)) {
                        videosId = null
                        Logger.w(
                            Pair.create("STWAttachmentUtilImpl", "getVideoAttachment"),
                            "ATTACHMENT",
                            "getVideoAttachment : videosId is null connot be extracted"
                        )
                    }
                    if (StringUtil.isBlank(videosId)) {
                        Logger.w(
                            Pair.create("STWAttachmentUtil", "getVideoAttachment"),
                            "ATTACHMENT",
                            "getVideoAttachment : videosId is null connot be extracted"
                        )
                        return null
                    }
                    try {
                        // The lookup uses the fixed two-column projection, matching on _ID with
                        // the id bound as a selection argument.
                        cursor = contentResolver.query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            MediaStore.Video.Media._ID + "= ?",
                            arrayOf(videosId!!),
                            null
                        )
                    } catch (e: Exception) {
                        cursor = null
                        Logger.w(
                            Pair.create("STWAttachmentUtil", "getVideoAttachment"),
                            "ATTACHMENT",
                            "getVideoAttachment : error when execute query!"
                        )
                    }

                    if (cursor != null) {
                        var mimeTypeTmp: String? = null
                        var mediaFileDisplayNameTmp: String? = null
                        if (cursor.moveToNext()) {
                            try {
                                mimeTypeTmp =
                                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE))
                            } catch (e: IllegalArgumentException) {
                                // Do nothing
                            } catch (e: IllegalStateException) {
                            }

                            if (mimeTypeTmp == null) {
                                // fallback on manual calculation
                                mimeTypeTmp = context.contentResolver.getType(uri)
                            }
                            try {
                                mediaFileDisplayNameTmp =
                                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME))
                            } catch (e: IllegalArgumentException) {
                                // Do nothing
                            } catch (e: IllegalStateException) {
                            }

                        }
                        // The values from this second query replace the earlier ones even when the
                        // cursor has no row, in which case both become null.
                        mimeType = mimeTypeTmp
                        mediaFileDisplayName = mediaFileDisplayNameTmp
                        cursor.close()
                    }
                }
                // create the video attachment
                videoAttachment = VideoAttachment()
                // The stored display name may be null. It is used only as metadata and as an
                // extension fallback, never as the on-disk name.
                videoAttachment!!.mimeType = mimeType
                videoAttachment.fileName = mediaFileDisplayName
                //Get Extension by mime type
                var extension = MimeTypes.getExtension(mimeType)
                // The MIME type's extension is preferred, and the display name's extension is used
                // when that is blank. The copy is named with a random UUID so it cannot collide
                // with other stored videos.
                if (StringUtil.isBlank(extension) && !StringUtil.isBlank(mediaFileDisplayName)) {
                    extension = FileUtils.getFileExtension(mediaFileDisplayName)
                }
                val fileNameUUID = UUID.randomUUID().toString() + "." + extension
                // copy video to our app storage
                try {

                    // A null stream from the resolver ends the load with null before any target
                    // file is created.
                    val input =
                        contentResolver.openInputStream(uri) ?: return null

                    val secureFile =
                        CommonUtil.getVideoAttachmentFile(context, fileNameUUID)
                    if (secureFile == null) {
                        return null
                    }
                    // The stored size is measured from the written file, so it reflects what
                    // reached app storage.
                    SecureFileStorage().write(input, secureFile.path, false)
                    videoAttachment.attachmentPath = secureFile.absolutePath
                    videoAttachment.attachmentSize =
                        FileUtils.getStoredFileSize(secureFile.absolutePath)
                } catch (uriError: IOException) {
                    // Unable to open the stream
                    Logger.w(
                        Pair.create("STWAttachmentUtil", "getVideoAttachment"),
                        "ATTACHMENT",
                        "FileNotFoundException or SecurityException or UnknownPathException occurred"
                    )
                    return null
                } catch (uriError: SecurityException) {
                    // Unable to open the stream
                    Logger.w(
                        Pair.create("STWAttachmentUtil", "getVideoAttachment"),
                        "ATTACHMENT",
                        "FileNotFoundException or SecurityException or UnknownPathException occurred"
                    )
                    return null
                } catch (e: GeneralSecurityException) {
                    // Unable to open the stream
                    Logger.w(
                        Pair.create("STWAttachmentUtil", "getVideoAttachment"),
                        "ATTACHMENT",
                        "FileNotFoundException or SecurityException or UnknownPathException occurred"
                    )
                    return null
                }

                //Delete file
                if (icsFile != null) {
                    // The path-sourced file is removed only after a successful copy. On any
                    // failure above, the method returns before this point and the file stays.
                    FileUtils.deleteFileByPath(icsFile.absolutePath)
                }
                // extract thumbnails
                CommonUtil.extractVideoThumbnails(context, videoAttachment)
            }
            // Returns either the existing attachment found earlier or the newly copied one with
            // thumbnails extracted.
            return videoAttachment
        }
        return null
    }

    /**
     * Load image attachment
     *
     * @param context
     * @param intent
     * @return the image attachment or null
     */
    fun loadImageAttachment(
        context: Context,
        intent: Intent,
        isImageCompressionRequired: Boolean
    ): ImageAttachment? {
        Logger.d(
            Pair.create("AttachmentLoader", "loadImageAttachment"), "ATTACHMENT",
            "Image Attachment - start background processing"
        )
        //Init file for delete
        var icsFile: File? = null
        // orientation stays -1 unless the image came from the extraKey path. That -1 is passed to
        // retrieveImageAttachment as is, while a path source gives one of 0, 90, 180 or 270.
        var orientation = -1
        var uri: Uri? = null
        //1. From URI
        val uriStr = intent.dataString
        // For images, the data string is tried before the stream extra, which is the reverse of
        // the other loaders.
        if (!StringUtil.isBlank(uriStr)) {
            uri = Uri.parse(uriStr)
        }
        //1.IF URI is null, try from path
        if (uri == null) {
            // The path extra is used only when there is no data string. Its file is marked for
            // deletion after processing.
            val filePath = intent.getStringExtra(extraKey)
            if (!StringUtil.isBlank(filePath)) {
                icsFile = SecureFile.createSecureFile(filePath)
                uri = FileUtilImpl.getFileUri(SdkEnvironment.sdkState.context, icsFile)
            }
            if (!StringUtil.isBlank(filePath)) {
                try {
                    orientation = ExifInterface(filePath!!).getAttributeInt("Orientation", 1)
                    Logger.d(
                        Pair.create("BitmapHelper", "getImageOrientation"),
                        "APPLICATION",
                        "Orientation Exif Code : '$orientation'"
                    )
                    // EXIF orientation codes are mapped to clockwise rotation in degrees. For
                    // example, code 6 becomes 90, code 3 becomes 180, code 8 becomes 270, and 1 or
                    // any other code becomes 0.
                    orientation =
                        if (orientation == 3) {
                            180
                        } else if (orientation == 6) {
                            90
                        } else if (orientation == 8) {
                            270
                        } else {
                            0
                        }
                } catch (e: Exception) {
                    // An unreadable or missing EXIF block gives 0, not -1, so a path-sourced image
                    // is never reported as "unknown orientation".
                    orientation = 0
                }

                Logger.d(
                    Pair.create("BitmapHelper", "getImageOrientation"),
                    "APPLICATION",
                    "Orientation is $orientation"
                )
            }
        }
        //2. From bitmap
        if (uri == null) {
            //Failed to extract an Uri
            Logger.d(
                Pair.create("AttachmentLoader", "loadImageAttachment"), "ATTACHMENT",
                "Image Attachment - URI extraction: trying alternate method"
            )
            // The stream extra is tried only after both the data string and the path extra failed
            // to produce a Uri.
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM)
            if (uri == null) {
                //Try to extract image bitmap (EXTRA data)
                val extras = intent.extras
                // An intent with no data string, no path, no stream and no extras yields a null
                // bitmap here.
                val imageBitmap = extras?.get("data") as Bitmap?
                //uri : Is an ImageBitmap: save and get the path from it
                if (imageBitmap == null) {
                    Logger.w(
                        Pair.create("AttachmentLoader", "loadImageAttachment"), "ATTACHMENT",
                        "Image Attachment - failed to create a file to save image : imageBitmap is null"
                    )
                } else {
                    // A bitmap passed in the "data" extra is saved as a new JPEG file named from
                    // the current local time in the pattern yyyyMMdd_HHmmss. Two captures in the
                    // same second would therefore get the same name.
                    val now = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
                    var mediaFileDisplayName = "JPEG_" + now + "_"
                    mediaFileDisplayName += ".jpg"
                    Logger.w(
                        Pair.create("AttachmentLoader", "loadImageAttachment"),
                        "ATTACHMENT", "Image Attachment - failed to create a file to save image : displayName = $mediaFileDisplayName"
                    )
                    val newFile = SecureFile.createSecureFile(
                        AppStorage.getAttachmentsDir(),
                        mediaFileDisplayName
                    )
                    if (newFile == null) {
                        Logger.e(
                            Pair.create("AttachmentLoader", "loadImageAttachment"),
                            "ATTACHMENT|ATTACHMENT_DOWNLOAD",
                            "newFile is null"
                        )
                        return null
                    }
                    // The compression flag is applied when the bitmap is encoded, and again later
                    // by retrieveImageAttachment.
                    val osTmp =
                        CommonUtil.compressImage(imageBitmap, isImageCompressionRequired)
                    if (osTmp == null) {
                        Logger.e(
                            Pair.create("AttachmentLoader", "loadImageAttachment"),
                            "ATTACHMENT|ATTACHMENT_DOWNLOAD",
                            "OutputStream is null"
                        )
                        return null
                    }
                    // The buffered bytes are taken before the stream is closed. A null buffer ends
                    // the load with null, and the new file then stays empty.
                    val array = osTmp.bufferedData
                    FileUtils.closeQuietly(osTmp)
                    if (array == null) {
                        Logger.e(
                            Pair.create("AttachmentLoader", "loadImageAttachment"),
                            "ATTACHMENT|ATTACHMENT_DOWNLOAD",
                            "OutputStream is null"
                        )
                        return null
                    }
                    try {
                        // A write failure is logged and ends the load with null.
                        SecureFileStorage().write(array, newFile.path, false)
                    } catch (e: IOException) {
                        Logger.e(
                            Pair.create("AttachmentLoader", "loadImageAttachment"), e,
                            "ATTACHMENT|ATTACHMENT_DOWNLOAD",
                            "Error when trying to write data"
                        )
                        return null
                    } catch (e: GeneralSecurityException) {
                        Logger.e(
                            Pair.create("AttachmentLoader", "loadImageAttachment"), e,
                            "ATTACHMENT|ATTACHMENT_DOWNLOAD",
                            "Error when trying to write data"
                        )
                        return null
                    }

                    // A null Uri for the saved file is only logged here. The method then falls
                    // through to the final failure log and returns null.
                    uri = FileUtilImpl.getFileUri(SdkEnvironment.sdkState.context, newFile)
                    if (uri == null) {
                        Logger.w(
                            Pair.create("AttachmentLoader", "loadImageAttachment"),
                            "ATTACHMENT",
                            "Image Attachment - failed to create a file to save image"
                        )
                    }
                }
            }
        }

        if (uri != null) {
            //verify if this request must be canceled if its caller dies/stop/pause
            val lifecycleOwner = lifecycleOwnerRef.get()
            // Image processing runs only if the owner is gone or not destroyed. A destroyed owner
            // skips it and falls through to the failure log and null.
            if (lifecycleOwner == null || lifecycleOwner.currentState.compareTo(
                    Lifecycle.State.INITIALIZED
                ) >= 0
            ) {
                Logger.d(
                    Pair.create("AttachmentLoader", "loadImageAttachment"),
                    "ATTACHMENT",
                    "Image Attachment - Processing image..."
                )
                try {
                    if (!SecureFileUtil.validateFilePath(context, uri.toString(), true)) {
                        Logger.w(
                            Pair.create("AttachmentLoader", "loadImageAttachment"), "ATTACHMENT",
                            "path not valid, symbolic link"
                        )
                        return null
                    }
                } catch (e: IOException) {
                    Logger
                        .w(
                            Pair.create("AttachmentLoader", "loadImageAttachment"),
                            "ATTACHMENT",
                            "IOException occurred"
                        )
                    return null
                }

                var mimeType: String?
                try {
                    // The MIME type goes through the same three-step fallback as elsewhere:
                    // declared type, resolver type, then the type mapped from the URL extension.
                    mimeType = intent.type
                    if (StringUtil.isBlank(mimeType)) {
                        //Try to create mime Type
                        mimeType = context.contentResolver.getType(uri)
                        if (StringUtil.isBlank(mimeType)) {
                            //Try with another method & another format mimeType
                            val fileExtension =
                                MimeTypeMap.getFileExtensionFromUrl(uri.toString())
                            if (!StringUtil.isBlank(fileExtension)) {
                                mimeType = MimeTypes.getMimeType(fileExtension)
                            }
                        }
                    }
                    // Orientation and compression are passed to the manager, which builds the
                    // final image attachment from the Uri.
                    val attachment = ShareReceiveFileManager(context, uri, mimeType).retrieveImageAttachment(
                        orientation,
                        isImageCompressionRequired
                    )
                    // The path-sourced file is deleted after retrieval, whether or not
                    // retrieveImageAttachment returned an attachment.
                    if (icsFile != null) {
                        FileUtils.deleteFileByPath(icsFile.absolutePath)
                    }
                    return attachment
                } catch (e: Exception) {
                    // Any exception in validation-free processing, MIME lookup or retrieval is
                    // logged and leads to the shared failure return.
                    Logger.e(
                        Pair.create("AttachmentLoader", "loadImageAttachment"),
                        e,
                        "ATTACHMENT",
                        "Error!"
                    )
                }
            }
        }
        // Reached when no Uri could be found, when the owner was destroyed, or when processing
        // threw an exception.
        Logger.e(
            Pair.create("AttachmentLoader", "loadImageAttachment"), "ATTACHMENT",
            "Image Attachment - Image processing failed"
        )
        return null
    }

    /**
     * Resolves the GIF's Uri from the stream extra or the data string, validates it, works out its
     * MIME type and lets ShareReceiveFileManager copy it. Every failure returns null.
     */
    fun loadGifAttachment(context: Context, intent: Intent): GifAttachment? {

        Logger.d(
            Pair.create("AttachmentLoader", "loadGIFAttachment"), "ATTACHMENT",
            "GIF Attachment - start background processing"
        )

        // The declared type is kept as is when it is non-blank, even if it is not a GIF type.
        val mimeType = intent.type
        var uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        if (uri == null) {
            val uriStr = intent.dataString
            // Uri.parse is called on a non-null data string without a blank check.
            uri = uriStr?.let { Uri.parse(it) }
        }
        var attachment: GifAttachment? = null
        // The Uri is validated before any MIME lookup or copy is attempted.
        if (uri != null) {
            try {
                if (!SecureFileUtil.validateFilePath(context, uri.toString(), false)) {
                    Logger.w(
                        Pair.create("AttachmentLoader", "loadGIFAttachment"), "ATTACHMENT",
                        "path not valid, symbolic link"
                    )
                    return null
                }
            } catch (e: IOException) {
                Logger
                    .w(
                        Pair.create("AttachmentLoader", "loadGIFAttachment"),
                        "ATTACHMENT",
                        "IOException occurred"
                    )
                return null
            }

        }
        if (uri != null) {
            Logger.d(
                Pair.create("STWAttachmentUtil", "getGIFAttachment"),
                "ATTACHMENT",
                "getGIFAttachment : mimeType : $mimeType"
            )
            // The resolver and extension lookups run only when the Intent declares no type.
            var fileMimeType = mimeType
            //If mime Type cannot be determined, try to retrieve it with another method
            if (StringUtil.isBlank(mimeType)) {
                //Try first to convert uri to a MimeType
                fileMimeType = context.contentResolver.getType(uri)
                Logger.d(
                    Pair.create("STWAttachmentUtil", "getGIFAttachment"),
                    "ATTACHMENT",
                    "getGIFAttachment : mimeTypeFile with uri $fileMimeType"
                )
                if (StringUtil.isBlank(fileMimeType)) {
                    //If not success, force the extension from url
                    val fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri!!.toString())
                    if (!StringUtil.isBlank(fileExtension)) {
                        fileMimeType = MimeTypes.getMimeType(fileExtension)
                    }
                }
                Logger.d(
                    Pair.create("STWAttachmentUtil", "getGIFAttachment"),
                    "ATTACHMENT",
                    "getGIFAttachment : mimeTypeFile $fileMimeType"
                )
            }
            Logger.d(
                Pair.create("STWAttachmentUtil", "getGIFAttachment"),
                "ATTACHMENT",
                "getGIFAttachment : parse uri " + uri!!.toString()
            )
            val shareReceiveFileManager = ShareReceiveFileManager(context, uri, fileMimeType)
            try {
                // Only EmptyStateException is converted to null here. Other exceptions from the
                // manager propagate to the caller.
                attachment = shareReceiveFileManager.retrieveGifAttachment()
                return attachment
            } catch (e: EmptyStateException) {
                //Unable to retrieve the attachment
                Logger.w(
                    Pair.create("STWAttachmentUtil", "getGIFAttachment"), "ATTACHMENT",
                    "getGIFAttachment : error to find attachment for uri $uri"
                )
                return null
            }

        } else {
            Logger.d(
                Pair.create("STWAttachmentUtil", "getGIFAttachment"), "ATTACHMENT",
                "getGIFAttachment : uri is empty"
            )
            return null
        }
    }

    /**
     * Holds the audio loader, which depends only on its arguments and so can also be called
     * without a loader instance.
     */
    companion object {

        /**
         * Load Audio Attachment.
         *
         * @param context
         * @param intent
         * @return the Audiomessage attachment.
         */
        fun loadAudioAttachment(context: Context, intent: Intent): BaseAttachment? {
            Logger.d(
                Pair.create("AttachmentLoader", "loadAudioAttachment"), "ATTACHMENT",
                "Audio Attachment - start background processing"
            )
            // Audio reads only the stream extra and the data string. It never uses the extraKey
            // path.
            val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
            var attachment: BaseAttachment? = null
            // used for extracting audio duration. If duration is empty or 0 the attachment is
            // not supported.

            if (uri != null) {
                try {
                    // Only a Uri from the stream extra is validated here. The data-string branch
                    // below goes straight to CommonUtil.getAudioAttachment.
                    if (!SecureFileUtil.validateFilePath(context, uri.toString(), true)) {
                        Logger.w(
                            Pair.create("AttachmentLoader", "loadAudioAttachment"),
                            "ATTACHMENT",
                            "path not valid, symbolic link"
                        )
                        return null
                    }
                } catch (e: IOException) {
                    Logger.w(
                        Pair.create("AttachmentLoader", "loadAudioAttachment"), "ATTACHMENT",
                        "IOException occurred"
                    )
                    return null
                }

                // A stream Uri with a blank path produces no attachment. Otherwise the string form
                // is tried first, then the Uri form through getAudioFileAttachment.
                if (!StringUtil.isBlank(uri.path)) {
                    attachment = CommonUtil.getAudioAttachment(context, uri.toString())
                    if (attachment == null) {
                        //keep uri here to getAudioFileAttachment
                        attachment = CommonUtil.getAudioFileAttachment(context, uri)
                    }
                }
            } else {
                val uriStr = intent.dataString
                if (!StringUtil.isBlank(uriStr)) {
                    attachment = CommonUtil.getAudioAttachment(context, uriStr)
                }
            }
            if (attachment != null) {
                // The duration check decides whether the audio is supported. A blank duration, or
                // a numeric one equal to 0, rejects the attachment.
                val attachmentDuration =
                    CommonUtil.getMediaAttachmentDuration(context, attachment)
                // For example, "0" returns null while "12000" keeps the attachment. A non-blank,
                // non-numeric duration is also kept, because only numeric values are parsed.
                if (StringUtil.isBlank(attachmentDuration)
                    || StringUtil.isNumeric(
                        attachmentDuration!!
                    ) && Integer.parseInt(attachmentDuration) == 0
                ) { //this audio is not supported
                    return null
                }
            }
            return attachment
        }
    }
}
