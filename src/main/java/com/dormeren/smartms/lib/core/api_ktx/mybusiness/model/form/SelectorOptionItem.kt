/*
 * Holds one choice of a selector: its uuid, its label and whether it is selected by default, all
 * read from the JSON keys "uuid", "label" and "selected". For parceling, the three fields are
 * packed into a single Bundle, and the parcel constructor reads that Bundle back through
 * readFromBundle.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class SelectorOptionItem : Parcelable {

    var uuid: String = ""
        private set
    var label: String = ""
        private set
    /**
     * An option can be selected by default
     */
    var isDefaultSelected: Boolean = false
        private set


    constructor(json: JSONObject) {
        // Missing keys fall back to the optString and optBoolean defaults, so an option without
        // "selected" is not selected by default.
        uuid = json.optString(OPTION_UUID)
        label = json.optString(OPTION_LABEL)
        isDefaultSelected = json.optBoolean(SELECTED)
    }

    constructor(parcel: Parcel) {
        val bundle = parcel.readBundle(Thread.currentThread().contextClassLoader)
        // With no bundle in the parcel, every field keeps its initial value.
        bundle?.let {
            readFromBundle(it)
        }
    }

    private fun readFromBundle(bundle: Bundle) {
        // These keys must match the ones writeToParcel puts; renaming one side alone leaves the
        // restored field at its default.
        uuid = bundle.getString("mUuid", "")
        label = bundle.getString("mLabel", "")
        isDefaultSelected = bundle.getBoolean("isDefaultSelected")
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val bundle = Bundle()
        bundle.putString("mUuid", uuid)
        bundle.putString("mLabel", label)
        bundle.putBoolean("isDefaultSelected", isDefaultSelected)
        dest.writeBundle(bundle)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SelectorOptionItem> {
        override fun createFromParcel(parcel: Parcel): SelectorOptionItem {
            return SelectorOptionItem(parcel)
        }

        override fun newArray(size: Int): Array<SelectorOptionItem?> {
            return arrayOfNulls(size)
        }

        private const val OPTION_UUID = "uuid"
        private const val OPTION_LABEL = "label"
        private const val SELECTED = "selected"
    }
}
