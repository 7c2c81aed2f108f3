/*
 * Holds a form widget's signature image as an attachment file name inside a process, and converts
 * it to and from JSON, Bundles and Parcels. The saved value sits in attachmentFile, while the
 * value being edited lives in _currentFile. _currentFileUri is rebuilt through
 * ProcessManager.getAttachmentUri whenever a process UUID exists. saveChanges copies the edited
 * value over the saved one, and haveChanges compares the two. saveSignature, deleteSignature and
 * loadSignatureBitmap do their storage work in processStackScope, then update the flows and call
 * publishValues, while screens follow changes through observeCurrentFile and
 * observeCurrentFileUri.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import app.media.MimeTypes
import app.mybusiness.process.AddProcessImageAttachment
import app.mybusiness.process.AttachmentAndThumbDeleter
import app.mybusiness.process.ProcessManager
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import core.SdkEnvironment

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Pair

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.asLiveData

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FileDataItem.FileMediaType.TYPE_IMAGE
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetResult.ResultStatus.NOT_FILLED
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetResult.ResultStatus.VALID
import com.dormeren.smartms.lib.logger.Logger

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

class SignatureItem : ConditionalDisplayItem {

    /**
     * Saved value, set by saveChanges, by parseData when saveData is true, or by a restored
     * bundle; haveChanges compares it with _currentFile.
     */
    var attachmentFile: String? = null
        private set
    @JvmField
    internal val _currentFile = MutableStateFlow<String?>(null)
    @JvmField
    internal val _currentFileUri = MutableStateFlow<Uri?>(null)

    var fileName: String? = null
        private set

    var mimeType: String? = null
        private set

    constructor(json: JSONObject, displayMode: Int, processUUID: String?) : super(
        json,
        displayMode,
        processUUID
    )

    /**
     * super reads the parent state first, then this class's fields come from the single bundle
     * that writeToParcel appends, so read and write order must match.
     */
    constructor(parcel: Parcel) : super(parcel) {
        val bundle = parcel.readBundle(classLoader)
        if (bundle != null) {
            readFromBundle(bundle)
        }
    }

    /**
     * Only mode 1 checks content: a visible, required widget passes only with a non-empty current
     * file. Any other mode, or a hidden or optional widget, passes.
     */
    override fun isValidValue(mode: Int): Boolean {
        return mode != 1 || !isVisible || !isRequired || !_currentFile.value.isNullOrEmpty()
    }

    /**
     * True whenever the edited name differs from the saved one, e.g. saved null against a freshly
     * saved "x.png".
     */
    override fun haveChanges(): Boolean {
        return (attachmentFile == null && _currentFile.value != null)
                || attachmentFile != _currentFile.value
    }

    override fun extractDataForExternalDB(): Any? {
        return null
    }

    /**
     * With no current file this returns JSONObject.NULL instead of an empty object. Otherwise the
     * attachmentFile and fileName keys both carry the current file name, and the mime type is
     * looked up for the PNG extension. If a put throws, the partly filled object is returned.
     */
    override fun extractData(): Any {
        val data = JSONObject()
        try {
            if (_currentFile.value.isNullOrEmpty()) {
                Logger.d(Pair.create(CLASS_NAME, "extractData"), "MY_BUSINESSWIDGET", "do not extract data")
                return JSONObject.NULL
            } else {
                data.put(ATTACHMENT_FILE, _currentFile.value)
                data.put(FILE_NAME, _currentFile.value)
                data.put(MIME_TYPE, MimeTypes.getMimeType(PNG_EXTENSION))
                data.put(MEDIA_TYPE, TYPE_IMAGE.toString())
                data.put(META_DATA, JSONObject.NULL)
            }
        } catch (e: JSONException) {
            Logger.e(Pair.create(CLASS_NAME, "extractData"), e, "MY_BUSINESS", "Error when parsing data")
        }

        return data
    }


    override fun saveChanges() {
        attachmentFile = _currentFile.value
    }


    /**
     * Input equal to JSONObject.NULL.toString(), the text "null", clears both flows. Otherwise the
     * attachmentFile key is required, and with saveData the file name and mime type keys are too.
     * A missing key throws JSONException, which is only logged: fields set before the failure keep
     * their new values and publishValues is skipped.
     */
    override fun parseData(data: String, saveData: Boolean) {
        try {
            if (JSONObject.NULL.toString() == data) {
                _currentFile.value = null
                _currentFileUri.value = null

            } else {
                val jsonObject = JSONObject(data)
                val attachmentFile = jsonObject.getString(ATTACHMENT_FILE)
                if (saveData) {
                    this.attachmentFile = attachmentFile
                    this.fileName = jsonObject.getString(FILE_NAME)
                    this.mimeType = jsonObject.getString(MIME_TYPE)
                }
                this._currentFile.value = attachmentFile
                // Without a process UUID no URI can be built, so it becomes null.
                this._currentFileUri.value = processUUID?.let {
                    ProcessManager.getAttachmentUri(
                        it,
                        attachmentFile
                    )
                }
            }
            publishValues()
        } catch (e: JSONException) {
            Logger.w(
                Pair.create(CLASS_NAME, "parseData"),
                "MY_BUSINESSWIDGET",
                "An error occurred when parsing data json"
            )
        }

    }

    override fun getStringValue(context: Context): String? = null


    /**
     * A null file publishes an empty string flagged false, while any non-null value, even an empty
     * one, is published flagged true.
     */
    override fun publishValues() {
        val currentFileUUID = _currentFile.value
        if (currentFileUUID != null) {
            publishData(currentFileUUID, true)
        } else {
            publishData("", false)
        }
    }


    /**
     * Publishes only when something was actually cleared, so resetting an empty widget emits
     * nothing.
     */
    override fun resetValues() {
        if (_currentFile.value != null) {
            _currentFile.value = null
            _currentFileUri.value = null
            publishValues()
        }
    }

    /**
     * The URI is not stored in the bundle; it is rebuilt below from processUUID and the restored
     * file name.
     */
    override fun readFromBundle(bundle: Bundle) {
        super.readFromBundle(bundle)
        attachmentFile = bundle.getString(CURRENT_FILE_ATTACHMENT)
        fileName = bundle.getString("mFileName")
        mimeType = bundle.getString("mMimeType")
        _currentFile.value = bundle.getString(CURRENT_FILE_UUID)
        if (_currentFile.value != null && processUUID != null) {
            _currentFileUri.value = ProcessManager.getAttachmentUri(
                processUUID!!,
                _currentFile.value!!
            )
        }
    }

    /**
     * The parent fills a fresh Bundle, this class adds its keys, and the whole bundle is written
     * as one entry that the Parcel constructor reads back with readBundle. The literal keys here
     * must stay equal to those in readFromBundle.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        //save parent data
        super.writeToParcel(Bundle()).apply {
            putString(CURRENT_FILE_ATTACHMENT, attachmentFile)
            putString("mFileName", fileName)
            putString("mMimeType", mimeType)
            putString(CURRENT_FILE_UUID, _currentFile.value)
            dest.writeBundle(this)
        }


    }


    /**
     * Each call adds another observer bound to lifecycleOwner's lifecycle; asLiveData delivers the
     * current value when observation becomes active and every later change.
     */
    fun observeCurrentFile(lifecycleOwner: LifecycleOwner, onValueChanged: (String?) -> Unit) {
        _currentFile.asLiveData().observe(lifecycleOwner) { data ->
            onValueChanged(data)
        }
    }

    fun observeCurrentFileUri(lifecycleOwner: LifecycleOwner, onValueChanged: (Uri?) -> Unit) {
        _currentFileUri.asLiveData().observe(lifecycleOwner) { data ->
            onValueChanged(data)
        }
    }

    /**
     * Loads a file that is stored locally for this Process Stack
     *
     * @param [onComplete] called with the loaded bitmap, or with null if there is no process
     */
    fun loadSignatureBitmap(onComplete: ((Bitmap?) -> Unit)? = null) {
        // With no process there is nowhere to load from, so the callback gets null immediately on
        // the calling thread.
        if (processUUID.isNullOrEmpty()) {
            onComplete?.invoke(null)
            return
        }

        // The load is delegated to the loadSignatureBitmap overload that takes this item, run
        // inside processStackScope.
        processStackScope.launch {
            loadSignatureBitmap(this@SignatureItem) { bitmap -> onComplete?.invoke(bitmap) }
        }
    }

    /**
     * Saves a signature  bitmap
     *
     * @param [bitmap] bitmap to save
     * @param [onSuccess] called if bitmap was saved
     * @param [onError] called if bitmap was not saved
     */
    fun saveSignature(
        bitmap: Bitmap,
        onSuccess: ((String?) -> Unit)? = null,
        onError: (() -> Unit)? = null
    ) {
        processStackScope.launch {
            // Unlike loadSignatureBitmap, there is no guard here, so a null processUUID throws
            // inside the launched coroutine.
            // The signature is stored under a random file name, as SignatureUploadTask does.
            val fileName = java.util.UUID.randomUUID().toString() + ".png"
            // The attachment counts as stored only when AddProcessImageAttachment returns
            // ApiResult.Success. The generated name, e.g. "<random uuid>.png", then becomes the
            // current file, while any other result yields null and leads to onError.
            val attachmentFileUUID = if (AddProcessImageAttachment(SdkEnvironment.sdkState.context, processUUID!!, bitmap, fileName)()
                    is ApiResult.Success<*>) fileName else null
            if (!attachmentFileUUID.isNullOrEmpty()) {
                //set uuid
                _currentFile.value = attachmentFileUUID
                _currentFileUri.value = ProcessManager.getAttachmentUri(
                    processUUID!!,
                    attachmentFileUUID
                )
                // The new file is published but not saved, so haveChanges stays true until
                // saveChanges runs.
                publishValues()
                onSuccess?.invoke(attachmentFileUUID)
            } else {
                onError?.invoke()
            }
        }
    }

    /**
     * The stored attachment and its thumbnail are removed only when there is both a current file
     * and a process. The fields are cleared and published in every case.
     */
    fun deleteSignature(onFinish: (() -> Unit)? = null) {
        processStackScope.launch {
            if (!_currentFile.value.isNullOrEmpty() && processUUID != null) {
                AttachmentAndThumbDeleter(SdkEnvironment.sdkState.context, processUUID!!, _currentFile.value!!).delete()
            }

            // Clearing the flows, publishing and onFinish run on the main dispatcher, after the
            // delete has finished.
            withContext(Dispatchers.Main) {
                _currentFile.value = null
                _currentFileUri.value = null
                publishValues()
                onFinish?.invoke()
            }
        }
    }

    /**
     * A hidden widget, a display mode other than 1, or a partial validation returns VALID with the
     * extracted data. A full validation in mode 1 returns NOT_FILLED for a required widget with no
     * file, listing this item so the caller can point at it. Visibility here comes from
     * currentVisibility rather than from isVisible as in isValidValue.
     */
    override fun executeValidation(isFullValidation: Boolean): WidgetResult {
        return when {
            !currentVisibility.value || displayMode != 1 || !isFullValidation -> {
                Logger.d(
                    Pair.create(CLASS_NAME, "validate"),
                    "MY_BUSINESSWIDGET",
                    "Widget not visible or not in EDIT_MODE"
                )
                return WidgetResult(VALID, extractData())
            }

            else -> {
                Logger.d(
                    Pair.create(CLASS_NAME, "validate"),
                    "MY_BUSINESSWIDGET",
                    "widget content validation isRequired = $isRequired"
                )
                if (isRequired && _currentFile.value.isNullOrEmpty()) {
                    return WidgetResult(WidgetResult.ResultStatus.NOT_FILLED, extractData(), listOf(this))
                }
                WidgetResult(VALID, extractData())
            }


        }
    }

    /**
     * Null or empty data and unparsable JSON are logged and leave every field untouched.
     */
    override fun putDataFromExternalDB(data: String?) {
        if (!data.isNullOrEmpty()) {
            var fileJsonObject: JSONObject? = null
            try {
                fileJsonObject = JSONObject(data)
            } catch (e: JSONException) {
                Logger.e(
                    Pair.create(CLASS_NAME, "putDataFromExternalDB"),
                    e,
                    "MY_BUSINESSWIDGET",
                    "Error in parsing data to JSONObject"
                )
            }

            if (fileJsonObject != null) {
                val fileUUID = fileJsonObject.optString(ATTACHMENT_FILE)
                if (attachmentFile.isNullOrEmpty()) {
                    val newAttachmentFile = java.util.UUID.randomUUID().toString()
                }
            } else {
                Logger.w(
                    Pair.create(CLASS_NAME, "putDataFromExternalDB"),
                    "MY_BUSINESSWIDGET",
                    "jsonObject is null or empty "
                )
            }
        } else {
            Logger.w(Pair.create(CLASS_NAME, "putDataFromExternalDB"), "MY_BUSINESSWIDGET", "data is null or empty ")
        }
    }


    /**
     * The companion doubles as the Parcelable.Creator, so Android rebuilds items through the
     * Parcel constructor. Only ATTACHMENT_FILE is visible outside the class.
     */
    companion object CREATOR : Parcelable.Creator<SignatureItem> {
        const val ATTACHMENT_FILE = "attachmentFile"
        private const val META_DATA = "metadata"
        private const val MEDIA_TYPE = "mediaType"
        private const val FILE_NAME = "fileName"
        private const val MIME_TYPE = "mimeType"
        /**
         * These Bundle keys are separate from the JSON keys above; renaming one stops bundles
         * written with the old key from restoring that field.
         */
        private const val CURRENT_FILE_ATTACHMENT = "mSignatureAttachmentFile"
        private const val CURRENT_FILE_UUID = "currentFileUUID"
        private const val CLASS_NAME = "SignatureItem"
        private const val PNG_EXTENSION = ".png"


        override fun createFromParcel(parcel: Parcel): SignatureItem {
            return SignatureItem(parcel)
        }

        override fun newArray(size: Int): Array<SignatureItem?> {
            return arrayOfNulls(size)
        }
    }
}
