/*
 * Models a form separator that holds no user value: besides the inherited conditional-display
 * state, it keeps only the line style given by subType. Every value-related override is a no-op or
 * returns a constant, so it always validates, never reports changes and exports nothing. For
 * parceling, the parent's fields and "mSubType" go into one bundle, which the parcel constructor
 * reads back through readFromBundle.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * Separator data item
 */
class SeparatorItem : ConditionalDisplayItem {
    /**
     * Separator type, it does not define a default value, we have to take in consideration all the
     * subTypes that are presented in the API. Subtypes are :
     * DOTTED
     * DASHED
     * SOLID
     */
    var subType: String? = null
        private set

    constructor(jsonObject: JSONObject, displayMode: Int, processUUID: String?) : super(
        jsonObject,
        displayMode,
        processUUID
    ) {
        // Any string is kept as it is; nothing checks it against DOTTED, DASHED or SOLID.
        subType = jsonObject.optString(SUB_TYPE)
    }

    constructor(parcel: Parcel) : super(parcel) {

        val bundle = parcel.readBundle(classLoader)

        // With no bundle in the parcel, readFromBundle is skipped and subType stays null.
        bundle?.let {
            readFromBundle(it)
        }
    }

    override fun readFromBundle(bundle: Bundle) {
        // The parent state is restored first, just as writeToParcel lets the parent fill the
        // bundle before adding "mSubType".
        super.readFromBundle(bundle)
        subType = bundle.getString("mSubType")
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The parent writes its fields into the new bundle and returns it, so the subtype key sits
        // beside them.
        val bundle = super.writeToParcel(Bundle())
        bundle.putString("mSubType", subType)
        dest.writeBundle(bundle)
    }

    override fun resetValues() {
        // Not needed
    }

    override fun saveChanges() {
        // Not needed
    }

    override fun executeValidation(isFullValidation: Boolean): WidgetResult {
        // The result is always VALID, and its data is always null because extractData returns
        // null.
        return WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
    }

    override fun extractData(): Any? {
        return null
    }

    override fun extractDataForExternalDB(): Any? {
        return null
    }

    override fun parseData(data: String, shouldSaveData: Boolean) {
        // Not needed
    }

    override fun putDataFromExternalDB(data: String?) {
        // Not needed
    }

    override fun getStringValue(context: Context): String? {
        return null
    }

    override fun haveChanges(): Boolean {
        return false
    }

    override fun isValidValue(mode: Int): Boolean {
        return true
    }

    override fun publishValues() {
        // Not needed
    }

    companion object CREATOR : Parcelable.Creator<SeparatorItem> {
        override fun createFromParcel(parcel: Parcel): SeparatorItem {
            return SeparatorItem(parcel)
        }

        override fun newArray(size: Int): Array<SeparatorItem?> {
            return arrayOfNulls(size)
        }

        private const val SUB_TYPE = "subType"

        const val DOTTED = "dotted"
        const val DASHED = "dashed"
        const val SOLID = "solid"
    }
}
