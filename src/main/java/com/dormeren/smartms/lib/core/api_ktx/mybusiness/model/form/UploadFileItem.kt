package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.content.Context
import android.net.Uri
import app.mybusiness.process.AddProcessAttachment
import app.mybusiness.process.AddProcessImageAttachment
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Pair
import com.dormeren.smartms.lib.core.api.mybusiness.STWMBAttachmentManager
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.media.CommonUtil
import app.media.FileUtils.getFileSize
import app.media.MimeTypes.getMimeTypeFromExtension
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import storage.DbUtil

/**
 * Uploadable file form representation
 *
 * @property subType File sub type accepted by the widget
 * @property maxFiles Maximum file number allowed
 * @property isImageSelectionAllowed Is image selection allowed or not
 * @property currentFileDataList current value
 */
class UploadFileItem : ConditionalDisplayItem {

    enum class FileSubType(val type: String) {
        ANY("any"),
        DOCUMENTS("document"),
        IMAGE("image"),
        VIDEO("video"),
        AUDIO("audio"),
        LOCATION("location"),
        CALENDAR("event"),
        CONTACT("contact");

        /**
         * A null subtype never matches any constant. Otherwise the comparison is an exact,
         * case-sensitive match on type.
         */
        fun isSubtypesEquals(subType: String?): Boolean {
            if (subType == null) return false
            return type == subType
        }

        /**
         * toString returns the raw type, so the constant can be written straight into text where
         * the string form is expected.
         */
        override fun toString(): String {
            return type
        }
    }

    var subType: String = FileSubType.ANY.type
        private set

    var maxFiles: Int = 1
        private set

    var isImageSelectionAllowed: Boolean = true
        private set

    val fileDataList = ArrayList<FileDataItem>()

    /**
     * Every change replaces this list with a new ArrayList instead of mutating it. Collectors only
     * see a change when the emitted value differs, so an in-place add or remove would never reach
     * them.
     */
    private val _currentFileDataList = MutableStateFlow<ArrayList<FileDataItem>>(arrayListOf())
    val currentFileDataList: StateFlow<ArrayList<FileDataItem>> = _currentFileDataList

    constructor(json: JSONObject, displayMode: Int, processUUID: String?) : super(
        json, displayMode, processUUID
    ) {
        // getString and getInt throw JSONException when subType or maxFiles is missing. Only
        // allowImageSelection is optional.
        subType = json.getString(SUBTYPE)
        maxFiles = json.getInt(MAX_FILES)
        isImageSelectionAllowed = json.optBoolean(ALLOW_IMAGES_SELECTION, true)
    }

    constructor(parcel: Parcel) : super(parcel) {
        // The bundle is read with this class's loader so the FileDataItem parcelables inside it
        // can be unmarshalled. It must be read after super in the same order writeToParcel wrote
        // it.
        val bundle = parcel.readBundle(classLoader)
        bundle?.let(::readFromBundle)
    }

    override fun readFromBundle(bundle: Bundle) {
        super.readFromBundle(bundle)
        // If a key is absent, maxFiles falls back to 0 and isImageSelectionAllowed to false. This
        // differs from the JSON constructor, where image selection defaults to true.
        subType = bundle.getString("subType", FileSubType.ANY.type)
        maxFiles = bundle.getInt("maxFiles")
        isImageSelectionAllowed = bundle.getBoolean("isImageSelectionAllowed")
        // The items are appended to fileDataList without clearing it first.
        bundle.getParcelableArrayList<FileDataItem>("fileDataList")?.let(fileDataList::addAll)
        bundle.getParcelableArrayList<FileDataItem>("currentFileDataList")
            ?.let { _currentFileDataList.value = it }
    }

    override fun executeValidation(isFullValidation: Boolean): WidgetResult {
        // Validation applies only when the widget is visible and displayMode is 1. In every other
        // case the result is VALID, whatever the list holds.
        if (currentVisibility.value && displayMode == 1) {
            // Differentiate verification run from provisional verification run to show specific error messages
            return when {
                // A provisional run never reports NOT_FILLED, so an empty required widget only
                // fails on a full validation.
                isFullValidation && isRequired && _currentFileDataList.value.isEmpty() -> {
                    WidgetResult(WidgetResult.ResultStatus.NOT_FILLED, extractData(), listOf(this))
                }
                else -> WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
            }
        } else {
            Logger.d(
                Pair.create(CLASS_NAME, "validate"),
                "MY_BUSINESSWIDGET", "Widget not visible or not editable"
            )
            return WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
        }
    }

    /**
     * Saving copies the current items into the original list, which becomes the baseline for
     * haveChanges.
     */
    override fun saveChanges() {
        this.fileDataList.clear()
        this.fileDataList.addAll(_currentFileDataList.value)
    }

    /**
     * Only the current value is cleared. fileDataList keeps the saved items, so haveChanges
     * becomes true when items had been saved.
     */
    override fun resetValues() {
        _currentFileDataList.value = arrayListOf()
    }

    fun updateCurrentValue(value: ArrayList<FileDataItem>) {
        // The list is copied so that later edits by the caller do not silently change the emitted
        // state.
        _currentFileDataList.value = ArrayList(value)
    }

    /**
     * Stores the file among the process's attachments under its own name; the stored
     * attachment's uri, or null without a process or when storing fails.
     */
    private suspend fun File.makeAttachmentFromFile(): Uri? {
        val uuid = processUUID ?: return null
        val result = AddProcessAttachment(
            name, SdkEnvironment.sdkState.context, uuid, this,
            getMimeTypeFromExtension(extension).orEmpty()
        )()
        return (result as? ApiResult.Success<*>)?.data as Uri?
    }

    /**
     * Stores the bitmap (and its thumbnail) among the process's attachments under this name; the
     * stored attachment's uri, or null without a process or when storing fails.
     */
    private suspend fun Bitmap.makeAttachmentBitmap(context: Context, fileName: String): Uri? {
        val uuid = processUUID ?: return null
        val result = AddProcessImageAttachment(context, uuid, this, fileName)()
        return (result as? ApiResult.Success<*>)?.data as Uri?
    }

    internal fun addFileToCurrentValue(value: FileDataItem) {
        val list = ArrayList(_currentFileDataList.value)
        list.add(value)
        _currentFileDataList.value = list
    }

    /**
     * Add Location Attachment to the current file list
     *
     * @param context context of the app
     * @param file file of the attached location
     * @param longitude Longitude of the attached file
     * @param latitude Latitude of the attached file
     * @param onSuccess listener triggered when the attachment is added to the current value
     * @param onError listener triggered when the attachment could not be added
     */
    fun addLocationAttachment(
        context: Context, file: File, longitude: String?,
        latitude: String?, onSuccess: (() -> Unit)? = null, onError: ((message: String?) -> Unit)? = null
    ) {
        // File work runs on processStackScope. Item creation, the list update and both callbacks
        // run on Main.
        processStackScope.launch {
            val attachUri = file.makeAttachmentFromFile()
            if (attachUri == null) {
                // The error callback is delivered on Main, in the same way as the success path.
                withContext(Dispatchers.Main) { onError?.invoke("File or attached uri is null") }
                return@launch
            }
            withContext(Dispatchers.Main) {
                val item = FileDataItem.getInstance(
                    context, attachUri, false,
                    FileDataItem.FileMediaType.TYPE_LOCATION, attachUri.lastPathSegment, null,
                    this@UploadFileItem, processUUID, null,
                    null, longitude, latitude
                )
                if (item != null) {
                    addFileToCurrentValue(item)
                    onSuccess?.invoke()
                } else {
                    onError?.invoke("FileDataItem is null")
                }
            }
        }
    }

    /**
     * Add Image Attachment to the current file list
     *
     * @param context context of the app
     * @param bitmap bitmap of the added image
     * @param onSuccess listener triggered when the attachment is added to the current value
     * @param onError listener triggered when the attachment could not be added
     */
    fun addImageAttachment(
        context: Context,
        bitmap: Bitmap,
        onSuccess: (() -> Unit)? = null,
        onError: ((message: String?) -> Unit)? = null
    ) {
        processStackScope.launch {
            // The bitmap is written to a file under DIR_MY_BUSINESS before any item is created
            // from its uri.
            val uri = bitmap.makeAttachmentBitmap(context, java.util.UUID.randomUUID().toString() + ".jpg")
                ?: return@launch withContext(Dispatchers.Main) { onError?.invoke("Bitmap attached uri is null") }
            Logger.d(
                Pair.create(CLASS_NAME, "addImageAttachment"),
                "MY_BUSINESS",
                "bitmapFileUri : $uri"
            )
            withContext(Dispatchers.Main) {
                val fileName = uri.lastPathSegment
                val item = FileDataItem.getInstance(
                    context,
                    uri,
                    false,
                    FileDataItem.FileMediaType.TYPE_IMAGE,
                    fileName,
                    null,
                    this@UploadFileItem,
                    processUUID,
                    null
                )
                if (item != null) {
                    addFileToCurrentValue(item)
                    onSuccess?.invoke()
                } else {
                    onError?.invoke("FileDataItem is null")
                }
            }
        }
    }

    /**
     * Add Media Attachment with Thumbnail to the current file list
     *
     * @param context context of the app
     * @param file file of the added attachment
     * @param fileName file name of the added attachment
     * @param fileDisplayName display name of added attachment
     * @param thumbnailFile thumbnail file of the added attachment
     * @param mediaType type of the added file(Video, Audio, Image ...)
     * @param onSuccess listener triggered when the attachment is added to the current value
     * @param onError listener triggered when the attachment could not be added
     */
    fun addMediaAttachmentWithThumbnail(
        context: Context,
        file: File,
        fileName: String,
        fileDisplayName: String = fileName,
        thumbnailFile: File,
        mediaType: FileDataItem.FileMediaType,
        onSuccess: (() -> Unit)? = null,
        onError: ((message: String?) -> Unit)? = null
    ) {
        processStackScope.launch {
            val attachmentUri = file.makeAttachmentFromFile()
            if (attachmentUri == null) {
                withContext(Dispatchers.Main) { onError?.invoke("File or attached uri is null") }
                return@launch
            }
            // The thumbnail uri is produced only after the attachment uri has been obtained. A
            // failed attachment therefore never creates a thumbnail.
            val thumbUri = thumbnailFile.makeAttachmentFromFile()
            withContext(Dispatchers.Main) {
                val item = FileDataItem.getInstance(
                    context, attachmentUri, false, mediaType,
                    fileDisplayName, fileName, this@UploadFileItem, processUUID, thumbUri
                )
                if (item != null) {
                    addFileToCurrentValue(item)
                    onSuccess?.invoke()
                } else {
                    onError?.invoke("FileDataItem is null")
                }
            }
        }
    }

    /**
     * Add Media Attachment to the current file list
     *
     * @param context context of the app
     * @param file file of the added attachment
     * @param fileName file name of the added attachment
     * @param fileDisplayName display name of added attachment
     * @param mediaType type of the added file(Video, Audio, Image ...)
     * @param onSuccess listener triggered when the attachment is added to the current value
     * @param onError listener triggered when the attachment could not be added
     */
    fun addFileAttachment(
        context: Context, file: File, fileName: String,
        fileDisplayName: String = fileName,
        mediaType: FileDataItem.FileMediaType, onSuccess: (() -> Unit)? = null,
        onError: ((message: String?) -> Unit)? = null
    ) {
        processStackScope.launch {
            val attachUri = file.makeAttachmentFromFile()
            if (attachUri == null) {
                withContext(Dispatchers.Main) { onError?.invoke("File or attached uri is null") }
                return@launch
            }
            // Here the FileDataItem is built before switching to Main. Only the list update and
            // the callbacks run on the main thread.
            val item = FileDataItem.getInstance(context, attachUri, false, mediaType, fileDisplayName,
                fileName, this@UploadFileItem, processUUID, null)
            withContext(Dispatchers.Main) {
                if (item != null) {
                    addFileToCurrentValue(item)
                    onSuccess?.invoke()
                } else {
                    onError?.invoke("FileDataItem is null")
                }
            }
        }
    }

    /**
     * Add Event Attachment to the current file list
     *
     * @param context context of the app
     * @param eventSummary summary of the attached event
     * @param eventStartDate start date of the attached event
     * @param file file of the added attachment
     * @param fileName file name of the added attachment
     * @param onSuccess listener triggered when the attachment is added to the current value
     * @param onError listener triggered when the attachment could not be added
     */
    fun addEventAttachment(
        context: Context, eventSummary: String? = null, eventStartDate: String? = null,
        file: File, fileName: String,
        onSuccess: (() -> Unit)? = null, onError: ((message: String?) -> Unit)? = null
    ) {
        processStackScope.launch {
            val attachmentUri = file.makeAttachmentFromFile()
            if (attachmentUri == null) {
                withContext(Dispatchers.Main) { onError?.invoke("File or attached uri is null") }
                return@launch
            }
            // Calendar items are the only ones created with the third argument set to true.
            // eventStartDate fills a slot that the location call uses for other data.
            val item = FileDataItem.getInstance(
                context, attachmentUri, true,
                FileDataItem.FileMediaType.TYPE_CALENDAR, fileName, eventSummary,
                this@UploadFileItem, processUUID, null,
                eventStartDate, null, null
            )
            withContext(Dispatchers.Main) {
                if (item != null) {
                    addFileToCurrentValue(item)
                    onSuccess?.invoke()
                } else {
                    onError?.invoke("FileDataItem is null")
                }
            }
        }
    }

    /**
     * Remove Attachment from the current value
     *
     * @param value item to remove
     */
    fun removeAttachment(value: FileDataItem) {
        // Removing the item's stored data runs asynchronously, but the item leaves the current
        // list right away. The UI does not wait for that work.
        processStackScope.launch { value.removeAttachmentCoroutine(this@UploadFileItem) }
        val list = ArrayList(_currentFileDataList.value)
        // remove drops only the first element equal to value.
        list.remove(value)
        _currentFileDataList.value = list
    }

    /**
     * This mirrors the full validation rule: an empty list is invalid only when the widget is in
     * mode 1, visible and required.
     */
    override fun isValidValue(displayMode: Int): Boolean =
        !(displayMode == 1 && isVisible && isRequired && _currentFileDataList.value.isEmpty())

    override fun getStringValue(context: Context): String? = null

    override fun extractData(): JSONArray {
        val jsonArray = JSONArray()
        for (fileItem in _currentFileDataList.value) {
            val files = JSONObject()
            Logger.d(
                Pair.create(CLASS_NAME, "extractData"), "MY_BUSINESS",
                "mediaType : " + fileItem.mediaType
            )
            files.put(FILE_MIME_TYPE, fileItem.mimeType)
            files.put(FILE_MEDIA_TYPE, fileItem.mediaType)
            files.put(FILE_NAME, fileItem.fileName)
            files.put(FILE_ATTACHMENT_FILE, fileItem.fileAttachment)
            // Image, video, file and document items get an explicit JSON null for metadata. A
            // media type that matches none of these branches gets no metadata key at all.
            if (fileItem.mediaType == FileDataItem.FileMediaType.TYPE_IMAGE.type ||
                fileItem.mediaType == FileDataItem.FileMediaType.TYPE_VIDEO.type ||
                fileItem.mediaType == FileDataItem.FileMediaType.TYPE_FILE.type ||
                fileItem.mediaType == FileDataItem.FileMediaType.TYPE_DOCUMENTS.type
            ) {
                // JSONObject.NULL is used because put with a plain null would remove the key
                // instead of writing null.
                files.put(FILE_META_DATA, JSONObject.NULL)
            } else if (fileItem.mediaType == FileDataItem.FileMediaType.TYPE_AUDIO.type) {
                val songObject = JSONObject()
                songObject.put(FILE_SONG_ARTIST, fileItem.songArtist)
                songObject.put(FILE_SONG_TITLE, fileItem.songTitle)
                files.put(FILE_META_DATA, songObject)
            } else if (fileItem.mediaType == FileDataItem.FileMediaType.TYPE_CALENDAR.type) {
                val emObject = JSONObject()
                emObject.put(FILE_EVENT_SUMMARY, fileItem.eventSummary)
                emObject.put(FILE_EVENT_START_DATE, fileItem.eventStartDate)
                files.put(FILE_META_DATA, emObject)
            } else if (fileItem.mediaType == FileDataItem.FileMediaType.TYPE_CONTACT.type) {
                val cmObject = JSONObject()
                cmObject.put(CONTACT_NAME, fileItem.contactName)
                cmObject.put(COMPANY_NAME, fileItem.contactCompany)
                files.put(FILE_META_DATA, cmObject)
            } else if (fileItem.mediaType == FileDataItem.FileMediaType.TYPE_LOCATION.type) {
                val lmObject = JSONObject()
                lmObject.put(FILE_LOCATION_LAT, fileItem.locationLat)
                lmObject.put(FILE_LOCATION_LON, fileItem.locationLon)
                files.put(FILE_META_DATA, lmObject)
            }
            jsonArray.put(files)
        }
        return jsonArray
    }

    override fun extractDataForExternalDB(): Any? = null

    /**
     * This compares the edited list against the last saved or parsed one. saveChanges and
     * parseData with updateOriginalValues both bring it back to false.
     */
    override fun haveChanges(): Boolean =
        !(_currentFileDataList.value hasEqualData fileDataList)

    override fun parseData(data: String, updateOriginalValues: Boolean) {
        try {
            val parentArray = JSONArray(data)
            // An empty array returns early after clearing the current list, and the original list
            // too when updateOriginalValues is set.
            if (parentArray.length() == 0) {
                _currentFileDataList.value = arrayListOf()
                if (updateOriginalValues) this@UploadFileItem.fileDataList.clear()
                return
            }
            val listUpload = ArrayList<FileDataItem>()
            for (i in 0 until parentArray.length()) {
                val obj = parentArray.getJSONObject(i)
                // When processUUID or fileAttachment is null, the item is still added, but without
                // a uri, thumbnail or file size.
                FileDataItem(obj!!).let { fileDataItem ->
                    processUUID?.let { processUUID ->
                        fileDataItem.fileAttachment?.let { fileAttachment ->
                            fileDataItem.fileUri = STWMBAttachmentManager.getInstance()
                                .getAttachmentUriFromProcess(processUUID, fileAttachment)
                            fileDataItem.thumbnailUri = STWMBAttachmentManager.getInstance()
                                .getAttachmentUriFromProcess(
                                    processUUID, DbUtil.getThumbnailName(fileAttachment)
                                )
                            // Only items whose mime type matches the one for the "ics" extension
                            // get a calendar model parsed from their file.
                            if (fileDataItem.mimeType.equals(getMimeTypeFromExtension("ics"))) {
                                fileDataItem.calendarEventModel =
                                    fileDataItem.fileUri?.let { CommonUtil.getCalendarEventFromUri(it) }
                            }
                            // The size is read through the application context from the resolved
                            // uri, after fileUri has been set above.
                            fileDataItem.fileSize = getFileSize(SdkEnvironment.sdkState.context, fileDataItem.fileUri)
                        }
                    }
                    listUpload.add(fileDataItem)
                }
            }
            // The current list is assigned only after the whole loop. If an entry throws
            // JSONException, nothing from this call is kept.
            _currentFileDataList.value = listUpload
            // With updateOriginalValues, both lists hold the same items, so haveChanges returns
            // false right after parsing.
            if (updateOriginalValues) {
                this@UploadFileItem.fileDataList.clear()
                this@UploadFileItem.fileDataList.addAll(listUpload)
            }
        } catch (e: JSONException) {
            Logger.w(
                Pair.create(CLASS_NAME, "parseData"), "MY_BUSINESSWIDGET",
                "An error occurred when parsing data json"
            )
        }
    }

    override fun putDataFromExternalDB(externalDBData: String?) {
        var files: JSONArray?
        if (externalDBData.isNullOrEmpty()) {
            Logger.w(
                Pair.create(CLASS_NAME, "putDataFromExternalDB"),
                "MY_BUSINESSWIDGET",
                "No data for this widget"
            )
            return
        }
        // The outer brackets decide whether the text is read as an array of files or as a single
        // object.
        if (externalDBData.startsWith("[") && externalDBData.endsWith("]")) {
            try {
                files = JSONArray(externalDBData)
            } catch (e: JSONException) {
                Logger.w(
                    Pair.create(CLASS_NAME, "putDataFromExternalDB"),
                    "MY_BUSINESSWIDGET",
                    "Error in parsing data to JSONArray"
                )
                files = null
            }

            // A parse failure above leaves files null, and the method stops here.
            if (files == null) return
            var i = 0
            // At most maxFiles entries are read. With 5 entries and maxFiles 2, only indices 0 and
            // 1 are visited.
            while (i < files.length() && i < maxFiles) {
                try {
                    @Suppress("LocalVariableName")
                    val _file = files.getJSONObject(i)
                } catch (e: JSONException) {
                    Logger.w(
                        Pair.create(CLASS_NAME, "putDataFromExternalDB"),
                        "MY_BUSINESSWIDGET",
                        "Error in parsing data to JSONObject"
                    )
                }

                i++
            }
        } else {
            try {
                @Suppress("LocalVariableName")
                val _file = JSONObject(externalDBData)
            } catch (e: JSONException) {
                Logger.w(
                    Pair.create(CLASS_NAME, "putDataFromExternalDB"),
                    "MY_BUSINESSWIDGET",
                    "Error in parsing data to JSONObject"
                )
            }

        }
    }

    override fun publishValues() {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // super writes its own fields and returns the bundle. This class adds its fields to it,
        // and the whole bundle is written once at the end.
        val bundle = super.writeToParcel(Bundle())
        bundle.putString("subType", subType)
        bundle.putInt("maxFiles", maxFiles)
        bundle.putBoolean("isImageSelectionAllowed", isImageSelectionAllowed)
        bundle.putParcelableArrayList("fileDataList", fileDataList)
        bundle.putParcelableArrayList("currentFileDataList", _currentFileDataList.value)
        parcel.writeBundle(bundle)
    }

    /**
     * Parcelable requires this companion to be named CREATOR. It rebuilds the item through the
     * Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<UploadFileItem> {
        /**
         * This tag is used in every log call from this class.
         */
        private const val CLASS_NAME = "FileItem"

        private const val SUBTYPE = "subType"

        private const val MAX_FILES = "maxFiles"

        private const val ALLOW_IMAGES_SELECTION = "allowImageSelection"

        private const val FILE_MIME_TYPE = "mimeType"

        private const val FILE_MEDIA_TYPE = "mediaType"

        private const val FILE_NAME = "fileName"

        private const val FILE_ATTACHMENT_FILE = "attachmentFile"

        private const val FILE_META_DATA = "metadata"

        private const val FILE_SONG_ARTIST = "songArtist"

        private const val FILE_SONG_TITLE = "songTitle"

        private const val FILE_EVENT_SUMMARY = "eventSummary"

        private const val FILE_EVENT_START_DATE = "eventStartDate"

        private const val CONTACT_NAME = "contactName"

        private const val COMPANY_NAME = "companyName"

        private const val FILE_LOCATION_LAT = "latitude"

        private const val FILE_LOCATION_LON = "longitude"

        override fun createFromParcel(parcel: Parcel): UploadFileItem = UploadFileItem(parcel)

        override fun newArray(size: Int): Array<UploadFileItem?> {
            return arrayOfNulls(size)
        }
    }

}

/** Same size and, position by position, items of equal content ([FileDataItem.contentEquals]). */
private infix fun List<FileDataItem>.hasEqualData(other: List<FileDataItem>): Boolean =
    size == other.size && indices.all { this[it].contentEquals(other[it]) }
