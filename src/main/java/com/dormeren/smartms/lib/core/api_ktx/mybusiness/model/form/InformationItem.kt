/*
 * Models a read-only form item that shows a default text and a list of file entries; it holds no
 * user value, so validation always passes and the data, change and save hooks do nothing. The JSON
 * constructor builds each FileDataItem and resolves its fileUri from the process or the template
 * through getAttachmentFilePath and STWMBAttachmentManager, with display mode 3 switching it to a
 * preview URI. The parcel constructor and writeToParcel carry defaultValue and fileDataList in a
 * Bundle layered on the parent's Bundle, and CREATOR rebuilds instances from a Parcel.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.CallSuper
import com.dormeren.smartms.lib.core.api.mybusiness.STWMBAttachmentManager
import org.json.JSONObject
import app.mybusiness.process.ProcessManager
import app.util6.getAttachmentFilePath

class InformationItem : ConditionalDisplayItem {

    var defaultValue: String? = null
        private set

    /**
     * Filled in JSON order by the JSON constructor, or from the Bundle by readFromBundle in the
     * parcel constructor.
     */
    lateinit var fileDataList: ArrayList<FileDataItem>
        private set

    constructor(json: JSONObject, displayMode: Int, processUUID: String?, templateUUID: String? = null) : super(
        json,
        displayMode,
        processUUID
    ) {
        this.processUUID = processUUID
        defaultValue = json.optString(DEFAULT_VALUE)
        fileDataList = arrayListOf()
        // A missing or empty infoFiles array leaves fileDataList empty.
        json.optJSONArray(INFO_FILES)?.let { infoFiles ->
            if (infoFiles.length() > 0) {
                for (i in 0 until infoFiles.length()) {
                    // The !! means a non-object element in infoFiles throws a NullPointerException
                    // and ends construction.
                    val fileData = FileDataItem(infoFiles.optJSONObject(i)!!)
                    //resolve the file uri from the process or from the template
                    fileData.fileAttachment?.let { fileAttachment ->
                        processUUID?.let { processUUID ->
                            getAttachmentFilePath(processUUID, fileAttachment)?.let { attachmentPair ->
                                val isFromProcess = attachmentPair.second
                                // The Boolean in the pair picks the source: true uses the process
                                // URI; false uses the template URI only when templateUUID is
                                // given, otherwise fileUri keeps the value parsed from JSON.
                                if (isFromProcess) {
                                    fileData.fileUri =
                                        STWMBAttachmentManager.getInstance().getAttachmentUriFromProcess(
                                            processUUID,
                                            fileAttachment
                                        )
                                } else templateUUID?.let { templateUuid ->
                                    fileData.fileUri =
                                        STWMBAttachmentManager.getInstance().getAttachmentUriFromTemplate(
                                            templateUuid,
                                            fileAttachment
                                        )
                                }
                            }
                        }
                    }
                    // Display mode 3 overrides any URI resolved above, but only when both
                    // templateUUID and fileAttachment are present; the template UUID is what gets
                    // passed to getProcessAttachmentPreviewUri.
                    if (displayMode == 3) {
                        //change the file uri to process preview file
                        templateUUID?.let {
                            fileData.fileAttachment?.let { attachment ->
                                fileData.fileUri = STWMBAttachmentManager.getInstance().getProcessAttachmentPreviewUri(
                                    it,
                                    attachment
                                )
                            }
                        }
                    }
                    fileDataList.add(fileData)
                }
            }
        }
    }

    /**
     * The list must exist before readFromBundle runs, because readFromBundle appends to it instead
     * of replacing it.
     */
    constructor(parcel: Parcel) : super(parcel) {
        fileDataList = arrayListOf()
        parcel.readBundle(classLoader)?.let {
            readFromBundle(it)
        }
    }

    override fun resetValues() {}

    /**
     * Always valid; the payload is extractData(), which is always null for this item.
     */
    override fun executeValidation(localOnly: Boolean): WidgetResult {
        return WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
    }

    override fun putDataFromExternalDB(dataToPut: String?) {}

    override fun getStringValue(context: Context): String? {
        return null
    }

    override fun extractDataForExternalDB(): Any? {
        return null
    }

    override fun parseData(data: String, publishChanges: Boolean) {
    }

    override fun extractData(): String? {
        return null
    }

    override fun isValidValue(updateLiveData: Int): Boolean {
        return true
    }

    override fun haveChanges(): Boolean {
        return false
    }

    override fun publishValues() {}

    override fun saveChanges() {}

    @CallSuper
    override fun readFromBundle(bundle: Bundle) {
        super.readFromBundle(bundle)
        // Keys must match the ones written in writeToParcel.
        defaultValue = bundle.getString(DEFAULT_VALUE)

        // Entries are appended, so calling this on an item that already holds files adds
        // duplicates rather than replacing them.
        bundle.getParcelableArrayList<FileDataItem>("fileDataList")?.let { data ->
            fileDataList.addAll(data)
        }
    }

    @CallSuper
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The parent writes its state into a fresh Bundle, which is extended with this item's
        // fields and written as one Bundle that the parcel constructor reads back with readBundle.
        dest.writeBundle(super.writeToParcel(Bundle()).apply {
            putString(DEFAULT_VALUE, defaultValue)
            putParcelableArrayList("fileDataList", fileDataList)
        })
    }

    /**
     * Named CREATOR so the Android Parcelable mechanism finds it; it also holds the key names used
     * for JSON and Bundle fields.
     */
    companion object CREATOR : Parcelable.Creator<InformationItem> {

        private const val DEFAULT_VALUE = "defaultValue"
        private const val INFO_FILES = "infoFiles"
        private const val ATTACHMENT_FILE = "attachmentFile"
        private const val FILE_NAME = "fileName"
        private const val FILE_SIZE = "fileSize"
        private const val MIME_TYPE = "mimeType"

        override fun createFromParcel(parcel: Parcel): InformationItem {
            return InformationItem(parcel)
        }

        override fun newArray(size: Int): Array<InformationItem?> {
            return arrayOfNulls(size)
        }
    }
}
