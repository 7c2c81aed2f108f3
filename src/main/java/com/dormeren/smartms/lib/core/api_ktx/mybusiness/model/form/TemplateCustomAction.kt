/*
 * Holds one custom action read from a JSON object: its action string, label and an optional icon
 * descriptor. When the icon is present and a non-empty process UUID is given, the init block loads
 * the icon bitmap from the process's attachments, so iconBitmap stays null otherwise. The
 * companion object also holds the action values that the wider code compares against.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.graphics.Bitmap

import com.dormeren.smartms.lib.core.api.mybusiness.STWMBAttachmentManager

import org.json.JSONObject

class TemplateCustomAction(jsonObject: JSONObject, processUUID: String?) {
    /**
     * optString returns an empty string for a missing key, so this is never null when read from
     * JSON.
     */
    internal val action: String? = jsonObject.optString(ACTION)
    private val label: String? = jsonObject.optString(ACTION_LABEL)
    private var mIconFileData: FileDataItem? = null
    var iconBitmap: Bitmap? = null
        private set

    /**
     * Computed on each read from the icon descriptor, and null when the JSON had no icon object.
     */
    val iconFile: String?
        get() = mIconFileData?.fileAttachment

    init {
        val mIconJsonObject = jsonObject.optJSONObject(ACTION_ICON)
        if (mIconJsonObject != null) {
            mIconFileData = FileDataItem(mIconJsonObject)
            val fileAttachment = iconFile
            // Without a process UUID, no attachment is looked up and iconBitmap stays null even if
            // the icon file is named.
            if (fileAttachment != null && !processUUID.isNullOrEmpty()) {
                iconBitmap = STWMBAttachmentManager.getInstance().getAttachmentBitmapFromProcess(processUUID, fileAttachment)
            }
        }
    }

    fun getAction(): String? {
        return action
    }

    fun getLabel(): String? {
        return label
    }

    companion object {
        const val ACTION_UN_TAKE_LEAD = "untake_lead"
        const val ACTION_TAKE_LEAD = "take_lead"
        const val ACTION_CANCEL = "cancel_process"

        private const val ACTION = "action"
        private const val ACTION_ICON = "icon"
        private const val ACTION_LABEL = "label"
    }
}
