/*
 * Builds a read-only form widget for a call process field. The JSON constructor reads the field's
 * own data file from the process folder's callprocesses directory and parses it with Gson into
 * CalledProcessItem entries. When the first entry names this field's uuid, it copies that entry's
 * action, server date and version. Whether the field is shown comes from the enabled flag in the
 * field json's statusDisplay, and it is forced off when no matching data was found. The parcel
 * constructor restores the four values through readFromBundle, using the keys written by
 * writeToParcel. The value, validation and change methods report no data, a valid result and no
 * changes.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Pair
import app.media.FileUtilImpl
import app.media.FileUtils
import app.media.StringUtil
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import app.util.debug.ValueMappers
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.dormeren.smartms.lib.logger.Logger
import java.io.File
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

/**
 * Form widget for a call process field. It reads the call process data file of the field and
 * decides from it and from the field json whether the field is displayed.
 */
class CallProcessItem : ConditionalDisplayItem {
    /**
     * Starts true, then is reassigned by the JSON constructor (statusDisplay flag, then cleared on
     * missing data) and by readFromBundle.
     */
    var isShouldDisplayCallProcess: Boolean = true
        private set
    var actionValue: String? = null
        private set
    var serverDate: String? = null
        private set
    var version = 0
        private set

    /**
     * Reads back the bundle written by writeToParcel; if readBundle returns null, the properties
     * keep their defaults (display true, version 0).
     */
    constructor(parcel: Parcel) : super(parcel) {
        parcel.readBundle(classLoader)?.let {
            readFromBundle(it)
        }
    }

    /**
     * Public constructor.
     */
    constructor(json: JSONObject, displayMode: Int, processUUID: String?) : super(
        json,
        displayMode,
        processUUID
    ) {
        // Stays null unless a data file was read; a null or empty object later forces the field
        // hidden.
        var callProcessObject: JSONObject? = null
        // A null processUUID skips the lookup silently while an empty one logs a warning; both
        // leave the list null, so no data file is read.
        val allFormCallProcessFields = if (processUUID == null) {
            null
        } else if (StringUtil.isEmpty(processUUID)) {
            Logger.w(
                Pair.create(
                    "MBWorkspaceImpl",
                    "getAllCallProcessFiles"
                ), "MY_BUSINESS", "processUUID is null!"
            )
            null
        } else {
            SecureFileStorage.getCallProcessFiles(processUUID)
        }
        val itemUUID = json.optString("uuid")
        // The list only gates the read: the file actually read is built from processUUID and the
        // field's uuid, not taken from this list.
        if (allFormCallProcessFields != null && !allFormCallProcessFields.isEmpty()) {
            //read the call process data file of this field
            val fileContent: String? = if (processUUID == null) {
                null
            } else if (StringUtil.isEmpty(processUUID)) {
                Logger.w(
                    Pair.create("MyBusinessFileStorage", "getCallProcessDataContent"),
                    "MY_BUSINESS|FILE_STORAGE",
                    "processUUID is null!"
                )
                null
            } else if (StringUtil.isEmpty(itemUUID)) {
                // A json with no uuid reaches this branch, so nothing is read and the field ends
                // up hidden.
                Logger.w(
                    Pair.create("MyBusinessFileStorage", "getCallProcessDataContent"),
                    "MY_BUSINESS|FILE_STORAGE",
                    "callProcess UUID is null!"
                )
                null
            } else {
                // Example: process folder P and field uuid abc give P/callprocesses/abc.json.
                val filePath = AppStorage.getProcessFolderPath(processUUID) + File.separatorChar +
                        "callprocesses" + File.separatorChar + itemUUID + ".json"
                Logger.d(
                    Pair.create("MyBusinessFileStorage", "getCallProcessDataContent"),
                    "MY_BUSINESS",
                    filePath
                )
                // A missing file and an IOException both leave fileContent null, which hides the
                // field.
                if (FileUtilImpl.isExist(filePath)) {
                    try {
                        SecureFileStorage().readContent(filePath)
                    } catch (e: IOException) {
                        Logger.e(
                            Pair.create("MyBusinessFileStorage", "getCallProcessDataContent"),
                            e,
                            "MY_BUSINESS|FILE_STORAGE",
                            "Error when read file!"
                        )
                        null
                    }
                } else {
                    null
                }
            }
            if (fileContent != null && fileContent.isNotEmpty()) {
                // Created before the uuid check, so a file whose first entry does not match still
                // leaves an empty object, and the length check below treats it as no data.
                callProcessObject = JSONObject()
                val myType = object : TypeToken<ArrayList<CalledProcessItem>>() {}.type
                val gson = Gson()
                // The TypeToken carries the element type so Gson builds CalledProcessItem objects
                // rather than generic maps.
                val calledProcessItemList = gson.fromJson<List<*>>(fileContent, myType)
                // Only the first entry of the parsed list is used, and it is cast to
                // CalledProcessItem.
                val processFileDirectory = calledProcessItemList.firstOrNull() as? CalledProcessItem
                // The entry's CallProcessFieldUuid must equal this field's uuid; otherwise nothing
                // is copied.
                if (processFileDirectory != null && itemUUID == processFileDirectory.callProcessFieldUuid) {
                    try {
                        // The Action, ServerDate and Version keys written here are read back below
                        // with optString and optInt.
                        callProcessObject.put("label", processFileDirectory.label)
                        callProcessObject.put(FIELD_ACTION, processFileDirectory.action)
                        callProcessObject.put(CALL_PROCESS_FIELD_UUID, processFileDirectory.callProcessFieldUuid)
                        callProcessObject.put(FIELD_SERVER_DATE, processFileDirectory.serverDate)
                        callProcessObject.put(FIELD_VERSION, processFileDirectory.currentVersion)
                    } catch (e: JSONException) {
                        Logger.e(
                            Pair.create(CLASS_NAME, "CallProcessFieldItem"),
                            e,
                            "MY_BUSINESSWIDGET",
                            "An error occurred when parsing call process json!!"
                        )
                    }

                }
            }
        }
        // Computed first so that the data check below can override it.
        isShouldDisplayCallProcess = shouldDisplayCallProcess(json)

        // Missing or unmatched data hides the field whatever statusDisplay says; otherwise the
        // flag stays as computed and the values are copied, with optInt giving 0 if Version is
        // absent.
        if (callProcessObject == null || callProcessObject.length() == 0) {
            isShouldDisplayCallProcess = false
        } else {
            //init the call process file attribute
            actionValue = callProcessObject.optString(FIELD_ACTION)
            serverDate = callProcessObject.optString(FIELD_SERVER_DATE)
            version = callProcessObject.optInt(FIELD_VERSION)

        }
    }

    /**
     * Reads the "enabled" flag of the field's "statusDisplay" object; false when it is missing.
     */
    private fun shouldDisplayCallProcess(callProcessFieldObject: JSONObject): Boolean {
        Logger.d(
            Pair.create(
                CLASS_NAME,
                "shouldDisplayCallProcess"
            ), "MY_BUSINESS", "JSONObject = $callProcessFieldObject"
        )
        var statusDisplay: JSONObject? = null
        var enabledToDisplay = false
        try {
            // getJSONObject throws JSONException when statusDisplay is missing or not an object,
            // and that path returns false.
            statusDisplay = callProcessFieldObject.getJSONObject(CALL_PROCESS_STATUS_DISPLAY)

            val gson = Gson()
            val statusDisplayWidget = gson.fromJson(
                statusDisplay.toString(),
                StatusDisplay::class.java
            )
            // enabled is a nullable Boolean, so a statusDisplay without an enabled key counts as
            // not displayed.
            enabledToDisplay = statusDisplayWidget.enabled ?: false

            Logger.d(
                Pair.create(
                    CLASS_NAME,
                    "shouldDisplayCallProcess"
                ), "MY_BUSINESS", "shouldDisplayCallProcess = $enabledToDisplay"
            )

        } catch (e: JSONException) {
            Logger.e(
                Pair.create(
                    CLASS_NAME,
                    "shouldDisplayCallProcess"
                ), e, "MY_BUSINESS", "catch JSONException when create form => " + e.message
            )
            return false
        }

        return enabledToDisplay
    }

    /**
     * The widget holds no user value: the extracted, string and external DB values are all null.
     */
    override fun extractData(): Any? {

        return null
    }


    override fun getStringValue(context: Context): String? {
        return null
    }

    override fun extractDataForExternalDB(): Any? {
        return null
    }


    override fun haveChanges(): Boolean {
        return false
    }

    override fun saveChanges() {

    }

    /**
     * Validation always reports VALID, carrying the null from extractData.
     */
    override fun executeValidation(isFullValidation: Boolean): WidgetResult {
        return WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
    }

    override fun isValidValue(mode: Int): Boolean {
        return true
    }

    override fun resetValues() {

    }

    override fun putDataFromExternalDB(data: String?) {

    }

    override fun parseData(data: String, saveData: Boolean) {
        Logger.d(
            Pair.create(
                CLASS_NAME,
                "parseData"
            ), "MY_BUSINESSWIDGET", "parse widget data"
        )

    }

    override fun publishValues() {
    }

    /**
     * The superclass writes its state into the bundle first; the four keys added here must match
     * those read in readFromBundle.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        val bun = super.writeToParcel(ParcelBundleHelper.createBundle(dest, "dest"))
        bun.putString("mActionValue", actionValue)
        bun.putString("mServerDate", serverDate)
        bun.putInt("mVersion", version)
        bun.putBoolean("mShouldDisplayCallProcess", isShouldDisplayCallProcess)
        dest.writeBundle(bun)
    }

    /**
     * Missing keys fall back to null, 0 and false, so a bundle without the display key hides the
     * field even though the property defaults to true.
     */
    override fun readFromBundle(bundle: Bundle) {
        super.readFromBundle(bundle)
        actionValue = bundle.getString("mActionValue")
        serverDate = bundle.getString("mServerDate")
        version = bundle.getInt("mVersion")
        isShouldDisplayCallProcess = bundle.getBoolean("mShouldDisplayCallProcess")
    }

    /**
     * Gson target for the statusDisplay object of the field json, mapping the enabled and
     * acceptedStatus keys.
     */
    internal class StatusDisplay {
        @SerializedName(ENABLED)
        var enabled: Boolean? = null
        @SerializedName(ACCEPTED_STATUS)
        private var mAcceptedStatusList: List<String>? = null
    }

    /**
     * Serves both as the Parcelable creator and as the holder of the json key names used above.
     */
    companion object CREATOR : Parcelable.Creator<CallProcessItem> {
        private const val CLASS_NAME = "CallProcessItem"
        //Call process json fields
        private const val CALL_PROCESS_PARENT_PROCESS_ID = "CallProcessParentProcessId"
        private const val CALL_PROCESS_PARENT_VERSION = "CallProcessParentVersion"
        private const val CALL_PROCESS_FIELD_UUID = "CallProcessFieldUuid"
        private const val CALL_PROCESS_PARENT_LABEL = "CallProcessParentLabel"
        private const val CALL_PROCESS_TRIGGER_STATUS = "CallProcessTriggerStatus"
        //call process data file fields
        private const val FIELD_ACTION = "Action"
        private const val FIELD_SERVER_DATE = "ServerDate"
        private const val FIELD_VERSION = "Version"
        private const val CALL_PROCESS_STATUS_DISPLAY = "statusDisplay"
        private const val ENABLED = "enabled"
        private const val ACCEPTED_STATUS = "acceptedStatus"

        override fun createFromParcel(parcel: Parcel): CallProcessItem {
            return CallProcessItem(parcel)
        }

        override fun newArray(size: Int): Array<CallProcessItem?> {
            return arrayOfNulls(size)
        }
    }
}
