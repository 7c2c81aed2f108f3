/*
 * Displays a link with a title and holds no user input, so validation always passes, the extracted
 * data is null and the item never reports changes. The link comes from a "link" object in the form
 * JSON, from a JSON string passed to parseData, or from a parcelled Bundle. The edit-cycle hooks
 * (reset, save, publish, external DB input) do nothing here, so only those three paths set the
 * link.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetResult.ResultStatus
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONException
import org.json.JSONObject

class WebViewItem : ConditionalDisplayItem {
    var linkUrl: String? = null
        private set(value) {
            field = value
        }

    var linkTitle: String? = null
        private set(value) {
            field = value
        }

    /**
     * Without a "link" object both fields stay null; a key missing inside it gives "" from
     * optString.
     */
    constructor(json: JSONObject, displayMode: Int, processUUID: String?) : super(json, displayMode, processUUID) {
        val concreteLink = json.optJSONObject(LINK)
        if(concreteLink != null) {
            linkUrl = concreteLink.optString(LINK_URL)
            linkTitle = concreteLink.optString(LINK_TITLE)
        }
    }

    constructor(parcel: Parcel) : super(parcel) {
        val bundle = parcel.readBundle(classLoader)
        if (bundle != null) {
            readFromBundle(bundle)
        }
    }

    override fun executeValidation(isFullValidation: Boolean): WidgetResult {
        //This method always returns a valid response, the widget holds no input value
        return WidgetResult(ResultStatus.VALID, extractData())
    }

    override fun extractData(): Any? = null

    override fun getStringValue(context: Context): String? {
        return null
    }

    /**
     * External data is ignored, so this path cannot set the link.
     */
    override fun putDataFromExternalDB(data: String?) {}

    override fun extractDataForExternalDB(): Any? {
        return null
    }

    override fun haveChanges(): Boolean {
        return false
    }

    override fun isValidValue(mode: Int): Boolean {
        return true
    }

    /**
     * The data must be a JSON object with "url" and "title"; saveData has no effect here.
     * Malformed JSON only logs a warning and leaves the previous link in place.
     */
    override fun parseData(data: String, saveData: Boolean) {
        try {
            val concreteLink = JSONObject(data)
            linkUrl = concreteLink.optString(LINK_URL)
            linkTitle = concreteLink.optString(LINK_TITLE)
        } catch (jsonEx: JSONException) {
            Logger.w(Pair.create(CLASS_NAME, "parseData"), "MY_BUSINESSWIDGET",
                    "An error occurred when parsing data json")
        }
    }

    override fun publishValues() {
        //This widget holds no value, so there is nothing to publish
    }

    /**
     * Keys must match writeToParcel; a missing key reads as null.
     */
    override fun readFromBundle(bundle: Bundle) {
        super.readFromBundle(bundle)
        linkUrl = bundle.getString("mLinkUrl")
        linkTitle = bundle.getString("mLinkTitle")
    }

    override fun resetValues() {
    }

    override fun saveChanges() {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The superclass state and both link fields go into a single Bundle, which the Parcel
        // constructor reads back.
        val baseBundle = super.writeToParcel(Bundle())

        with(baseBundle) {
            putString("mLinkUrl", linkUrl)
            putString("mLinkTitle", linkTitle)
        }

        parcel.writeBundle(baseBundle)
    }

    companion object CREATOR : Parcelable.Creator<WebViewItem> {
        private const val LINK = "link"
        private const val LINK_URL = "url"
        private const val LINK_TITLE = "title"
        private const val CLASS_NAME = "WebViewItem"

        override fun createFromParcel(parcel: Parcel): WebViewItem {
            return WebViewItem(parcel)
        }

        override fun newArray(size: Int): Array<WebViewItem?> {
            return arrayOfNulls(size)
        }
    }
}
