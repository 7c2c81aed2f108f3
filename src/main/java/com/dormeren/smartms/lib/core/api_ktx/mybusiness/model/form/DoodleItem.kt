/*
 * A form widget holding one doodle image attachment. The state lives in two StateFlows:
 * _currentFile is the attachment name being edited, and _currentFileUri is its Uri resolved
 * through ProcessManager with processUUID. Every method that sets the name also sets the Uri or
 * leaves it null. attachmentFile is the committed value, copied by saveChanges. The default fields
 * come from the JSON "background" object and are what resetValues restores. The JSON constructor,
 * parseData and readFromBundle fill this state; extractData and validation read it; saveDoodle and
 * deleteDoodle hand file work to helpers on processStackScope.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Pair
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import com.dormeren.smartms.lib.logger.Logger
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.media.MimeTypes
import org.json.JSONException
import org.json.JSONObject
import app.mybusiness.process.ProcessManager

class DoodleItem : ConditionalDisplayItem {

    /**
     * The edited attachment name; it can differ from attachmentFile until saveChanges, and
     * haveChanges compares the two.
     */
    internal val _currentFile = MutableStateFlow<String?>(null)
    internal val _currentFileUri = MutableStateFlow<Uri?>(null)

    var attachmentFile: String? = null
        private set
    var fileName: String? = null
        private set
    var mimeType: String? = null
        private set

    /**
     * Defaults from the template's background: resetValues restores them, and executeValidation
     * treats a required doodle still equal to defaultAttachmentFile as not filled.
     */
    var defaultAttachmentFile: String? = null
        private set
    private var defaultFileName: String? = null
    private var defaultMimeType: String? = null
    var defaultFileUri: Uri? = null
        private set

    constructor(doodleJsonObject: JSONObject,
                @DisplayMode displayMode: Int, processUUID: String?, templateUUID: String? = null) : super(doodleJsonObject, displayMode, processUUID) {
        // optString yields an empty string rather than null for a missing key, so attachmentFile
        // is non-null whenever a background object exists.
        val backgroundElement = doodleJsonObject.optJSONObject(BACKGROUND)

        if (backgroundElement != null) {
            defaultAttachmentFile = backgroundElement.optString(ATTACHMENT_FILE)
            defaultFileName = backgroundElement.optString(FILE_NAME)
            defaultMimeType = backgroundElement.optString(MIME_TYPE)
            attachmentFile = defaultAttachmentFile
            _currentFile.value = attachmentFile

            attachmentFile?.let { attachment ->
                processUUID?.let { uuid ->
                    val defaultUri = ProcessManager.getAttachmentUri(uuid, attachment)
                    _currentFileUri.value = defaultUri
                    defaultFileUri = defaultUri
                }
                // Runs after the process Uri above, so in PREVIEW with a templateUUID the preview
                // Uri replaces it as both the current and the default Uri.
                if (displayMode == DisplayMode.PREVIEW && templateUUID != null) {
                    val previewUri = com.dormeren.smartms.lib.core.api.mybusiness.STWMBAttachmentManager.getInstance().getProcessAttachmentPreviewUri(templateUUID, attachment)
                    _currentFileUri.value = previewUri
                    defaultFileUri = previewUri
                }
            }
        }
    }

    constructor(parcel: Parcel) : super(parcel) {
        val bundle = parcel.readBundle(classLoader)
        if (bundle != null) {
            readFromBundle(bundle)
        }
    }

    /**
     * All fields go into the Bundle returned by super; readFromBundle reads the same key strings,
     * so each pair must stay matched. Neither Uri is written.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        val destBundle = super.writeToParcel(Bundle())
        destBundle.putString("mDefaultAttachmentFile", defaultAttachmentFile)
        destBundle.putString("mDefaultFileName", defaultFileName)
        destBundle.putString("mDefaultMimeType", defaultMimeType)

        destBundle.putString("mAttachmentFile", attachmentFile)
        destBundle.putString("mFileName", fileName)
        destBundle.putString("mMimeType", mimeType)
        destBundle.putString("currentFile", _currentFile.value)
        dest.writeBundle(destBundle)
    }

    override fun readFromBundle(bundle: Bundle) {
        super.readFromBundle(bundle)
        defaultAttachmentFile = bundle.getString("mDefaultAttachmentFile")
        defaultFileName = bundle.getString("mDefaultFileName")
        defaultMimeType = bundle.getString("mDefaultMimeType")

        attachmentFile = bundle.getString("mAttachmentFile")
        fileName = bundle.getString("mFileName")
        mimeType = bundle.getString("mMimeType")
        _currentFile.value = bundle.getString("currentFile")

        // The URI is not parcelled and is rebuilt here; it stays null when there is no processUUID.
        _currentFileUri.value = _currentFile.value?.let { file ->
            processUUID?.let { uuid -> ProcessManager.getAttachmentUri(uuid, file) }
        }
    }

    override fun extractDataForExternalDB(): Any? {
        return null
    }

    /**
     * The early return inside apply leaves extractData with JSONObject.NULL when there is no
     * current file. Otherwise the current name goes under both the attachment and file-name keys,
     * with a PNG MIME type, image media type and null metadata. On JSONException the partly filled
     * object is returned.
     */
    override fun extractData(): Any {
        val data = JSONObject()
        try {
            data.apply {
                if (_currentFile.value.isNullOrEmpty()) {
                    Logger.d(Pair.create(CLASS_NAME, "extractData"), "MY_BUSINESSWIDGET", "do not extract data")
                    return JSONObject.NULL
                }
                put(ATTACHMENT_FILE, _currentFile.value)
                put(FILE_NAME, _currentFile.value)

                put(MIME_TYPE, MimeTypes.fromExtension(PNG_EXTENSION))
                put(MEDIA_TYPE, FileDataItem.FileMediaType.TYPE_IMAGE.toString())
                put(META_DATA, JSONObject.NULL)
            }
        } catch (e: JSONException) {
            Logger.e(Pair.create(CLASS_NAME, "extractData"), e, "MY_BUSINESS", "Error when parsing data")
        }
        return data
    }

    override fun putDataFromExternalDB(sqliteValue: String?) {
        // Null input returns at once, and text that is not valid JSON is logged and dropped.
        if (sqliteValue == null) return

        val widgetObject: JSONObject? = try {
            JSONObject(sqliteValue)
        } catch (e: JSONException) {
            Logger.e(Pair.create(CLASS_NAME, "setWidgetDataByExternalDB"), e, "MY_BUSINESSWIDGET", "Error in parsing data to JSONObject")
            null
        }

        widgetObject?.let {
            val file = it.optString(ATTACHMENT_FILE)
            val attachmentFile = _currentFile.value
            val fileUUID = if (attachmentFile.isNullOrEmpty())
                java.util.UUID.randomUUID().toString()
            else
                attachmentFile
        }
    }

    override fun getStringValue(context: Context): String? {
        return null
    }

    override fun parseData(data: String, saveData: Boolean) {
        Logger.d(Pair.create(CLASS_NAME, "parseData"), "MY_BUSINESS", "parse widget data")
        try {
            // Data that is the text "null" clears the current file and its Uri.
            val currentAttachment: String? = if (JSONObject.NULL == data || JSONObject.NULL.toString() == data) {
                null
            } else {
                JSONObject(data).apply {
                    // With saveData the committed fields are overwritten from the JSON, and the
                    // current file follows attachmentFile. Without it the JSON is only parsed and
                    // the current file takes the existing attachmentFile. A missing key makes
                    // getString throw, caught below, leaving both flows as they were.
                    if (saveData) {
                        attachmentFile = getString(ATTACHMENT_FILE)
                        fileName = getString(FILE_NAME)
                        mimeType = getString(MIME_TYPE)
                    }
                }
                attachmentFile
            }
            _currentFile.value = currentAttachment

            // The URI follows the _currentFile value set just above.
            _currentFileUri.value = currentAttachment?.let { attachment ->
                processUUID?.let { ProcessManager.getAttachmentUri(it, attachment) }
            }
        } catch (e: JSONException) {
            Logger.w(Pair.create(CLASS_NAME, "parseData"), "MY_BUSINESSWIDGET", "An error occurred when parsing data json")
        }
    }

    fun observeFileUri(lifecycleOwner: LifecycleOwner, onValueChanged: (Uri?) -> Unit) {
        // asLiveData hands each observer the latest Uri and later changes while the owner is
        // active; each call adds another observer.
        _currentFileUri.asLiveData().observe(lifecycleOwner, Observer { uri -> onValueChanged(uri) })
    }

    fun updateCurrentValue(filePath: String?) {
        // An unchanged path returns without touching either flow. A null path clears the Uri; a
        // non-null path needs processUUID set.
        if (_currentFile.value != filePath) {
            _currentFile.value = filePath
            _currentFileUri.value = filePath?.let { path ->
                ProcessManager.getAttachmentUri(processUUID!!, path)
            }
        }
    }

    override fun saveChanges() {
        // Commits the edited value, after which haveChanges is false.
        attachmentFile = _currentFile.value
    }

    fun saveDoodle(bitmap: Bitmap, onSuccess: ((Uri?) -> Unit)? = null, onError: (() -> Unit)? = null) {
        // DoodleImageUploader replaces the previous doodle file by the bitmap, stored among the
        // process attachments under a new name; the uri of the stored file goes to onSuccess.
        processStackScope.launch {
            DoodleImageUploader(this@DoodleItem, bitmap, { sent ->
                if (sent) {
                    // The Uri is rebuilt from whatever _currentFile holds once the upload reports
                    // success, then passed to onSuccess.
                    _currentFileUri.value = _currentFile.value?.let { ProcessManager.getAttachmentUri(processUUID!!, it) }
                    onSuccess?.invoke(_currentFileUri.value)
                } else {
                    onError?.invoke()
                }
            }, {})(this)
        }
    }

    fun deleteDoodle(onFinish: (() -> Unit)? = null) {
        // DoodleFileRemover deletes the current doodle file and its thumbnail; onFinish runs
        // whether or not a file was removed.
        processStackScope.launch {
            DoodleFileRemover(this@DoodleItem, onFinish)(this)
        }
    }

    override fun resetValues() {
        // Restores the default file with its process Uri; the preview Uri from the constructor is
        // not rebuilt. attachmentFile is untouched, so haveChanges stays true until saveChanges if
        // the two differ.
        _currentFile.value = defaultAttachmentFile
        _currentFileUri.value = defaultAttachmentFile?.let { defaultFile ->
            ProcessManager.getAttachmentUri(processUUID!!, defaultFile)
        }
    }

    override fun publishValues() {
    }

    override fun haveChanges(): Boolean {
        // True whenever committed and current values differ; for example, attachmentFile null and
        // current "a.png" gives true.
        return attachmentFile == null && _currentFile.value != null || attachmentFile != _currentFile.value
    }

    override fun executeValidation(isFullValidation: Boolean): WidgetResult {
        // Hidden widgets, modes other than EDIT and partial validation always pass with the
        // extracted data.
        if (!currentVisibility.value || displayMode != DisplayMode.EDIT || !isFullValidation) {
            Logger.d(Pair.create(CLASS_NAME, "validate"), "MY_BUSINESSWIDGET", "Widget not visible or not in EDIT_MODE")
            return WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
        }

        // For example, a required doodle whose current file equals defaultAttachmentFile is
        // reported NOT_FILLED with this widget listed.
        if (isRequired && (_currentFile.value.isNullOrEmpty() || _currentFile.value == defaultAttachmentFile)) {
            return WidgetResult(WidgetResult.ResultStatus.NOT_FILLED, extractData(), listOf(this))
        }

        return WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
    }

    override fun isValidValue(@DisplayMode displayMode: Int): Boolean {
        // Fails only when in EDIT mode, visible, required and with no current file; unlike
        // executeValidation it accepts the default background file.
        return DisplayMode.EDIT != displayMode || !isVisible || !isRequired || !_currentFile.value.isNullOrEmpty()
    }

    /**
     * The companion also serves as the Parcelable CREATOR, rebuilding items through the Parcel
     * constructor.
     */
    companion object CREATOR : Parcelable.Creator<DoodleItem> {

        private const val CLASS_NAME = "DoodleItem"

        const val ATTACHMENT_FILE = "attachmentFile"
        private const val BACKGROUND = "background"
        private const val FILE_NAME = "fileName"
        private const val MIME_TYPE = "mimeType"
        const val PNG_EXTENSION = "png"
        private const val MEDIA_TYPE = "mediaType"
        private const val META_DATA = "metadata"

        override fun createFromParcel(parcel: Parcel): DoodleItem {
            return DoodleItem(parcel)
        }

        override fun newArray(size: Int): Array<DoodleItem?> {
            return arrayOfNulls(size)
        }
    }
}
