/*
 * Wraps a required date item and optional location, distance and distance-accuracy items into one
 * conditionally displayed form widget. The items are built from the "options" JSON object or
 * restored from a parcel, and each lifecycle call (publish, reset, save, change check) is
 * forwarded to every item that exists. Values travel as one JSON object keyed by each item's uuid:
 * extractData writes it, and parseData and updateCurrentValue read it back. Validation and the
 * valid-value check look only at the date item, and an address observer can be attached to the
 * location's address item.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Pair

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.dormeren.smartms.lib.logger.Logger

import org.json.JSONException
import org.json.JSONObject

class StartStopOptionItem : ConditionalDisplayItem {

    /**
     * Set only when the options JSON has a "date" object or the bundle has "mOptionDateItem"; most
     * methods below read it unchecked, so using the widget before either happens throws
     * UninitializedPropertyAccessException.
     */
    lateinit var optionDateItem: DateTimeItem
        private set
    var optionLocationItem: LocationItem? = null
        private set
    var optionDistanceItem: NumberItem? = null
        private set
    private var optionDistanceAccuracyItem: NumberItem? = null

    /**
     * Holds the last owner and observer passed to observeAddress, so updateAddress can call the
     * observer directly; each call replaces it.
     */
    private var addressObserver: Pair<LifecycleOwner, Observer<String>>? = null

    /**
     * The parent reads its part of the parcel first, then the bundle written by writeToParcel;
     * with no bundle, the items keep their defaults.
     */
    constructor(parcel: Parcel) : super(parcel) {
        val bundle = parcel.readBundle(classLoader)
        bundle?.let { readFromBundle(it) }
    }

    /**
     * Each item is built only if its key exists under "options"; with no "options" object, no item
     * is built.
     */
    constructor(jsonObject: JSONObject, displayMode: Int, processUUID: String?) : super(jsonObject, displayMode, processUUID) {
        val optionsJson = jsonObject.optJSONObject(OPTIONS)
        if (optionsJson != null) {
            val dateJsonObject = optionsJson.optJSONObject(DATE)
            if (dateJsonObject != null) {
                optionDateItem = DateTimeItem(dateJsonObject, displayMode, processUUID)
            }
            val locationJsonObject = optionsJson.optJSONObject(LOCATION)
            if (locationJsonObject != null) {
                optionLocationItem = LocationItem(locationJsonObject, displayMode, processUUID)
            }
            val distanceJsonObject = optionsJson.optJSONObject(DISTANCE)
            if (distanceJsonObject != null) {
                optionDistanceItem = NumberItem(distanceJsonObject, displayMode, processUUID)
            }
            val mDistanceAccuracyJsonObject = optionsJson.optJSONObject(DISTANCE_ACCURACY)
            if (mDistanceAccuracyJsonObject != null) {
                optionDistanceAccuracyItem = NumberItem(mDistanceAccuracyJsonObject, displayMode, processUUID)
            }
        }
    }

    override fun getStringValue(context: Context): String? {
        return null
    }

    /**
     * The date item's own result is returned only when the widget is visible, in display mode 1,
     * fully validated and required; every other case gives VALID with the current extractData
     * snapshot.
     */
    override fun executeValidation(isFullValidation: Boolean): WidgetResult {
        // display mode 1 is the edit mode
        return if (currentVisibility.value && displayMode == 1) {
            if (isFullValidation && isRequired) {
                //validate the startDate only
                optionDateItem.validate(isFullValidation)
            } else {
                WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
            }
        } else {
            Logger.d(Pair.create(CLASS_NAME, "validate"), "MY_BUSINESSWIDGET", "Widget not visible or not in EDIT_MODE")
            WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
        }
    }

    /**
     * Searches by uuid in this order: date, location, the location's nested items, distance, then
     * distance accuracy, and the first match wins; a null or empty uuid returns null without
     * checking any item.
     */
    override fun getSubWidgetItem(widgetUUID: String?): WidgetItem? {
        if (!widgetUUID.isNullOrEmpty()) {
            if (optionDateItem.uuid == widgetUUID) {
                return optionDateItem
            } else {
                val locationWidgetItem = optionLocationItem

                if (locationWidgetItem != null) {
                    if (locationWidgetItem.uuid == widgetUUID) {
                        return locationWidgetItem
                    } else {
                        val addressWidgetItem = locationWidgetItem.getSubWidgetItem(widgetUUID)
                        if (addressWidgetItem != null) {
                            return addressWidgetItem
                        }
                    }
                }
                if (optionDistanceItem?.uuid == widgetUUID) {
                    return optionDistanceItem
                }
                if (optionDistanceAccuracyItem?.uuid == widgetUUID) {
                    return optionDistanceAccuracyItem
                }
            }
        }
        return null
    }

    /**
     * An absent optional item gives null, which "== true" counts as unchanged.
     */
    override fun haveChanges(): Boolean {
        return optionDateItem.haveChanges()
                || optionLocationItem?.haveChanges() == true || optionDistanceItem?.haveChanges() == true
                || optionDistanceAccuracyItem?.haveChanges() == true
    }

    /**
     * For example, mode 0 gives true without checking the date, while mode 1 on a visible,
     * required widget leaves the answer to the date item alone.
     */
    override fun isValidValue(mode: Int): Boolean {
        return 1 != mode
                || !isVisible
                || !isRequired
                || optionDateItem.isValidValue(mode)
    }

    /**
     * The observer is attached only if the location and its address item exist, but the pair is
     * stored either way.
     */
    internal fun observeAddress(owner: LifecycleOwner, observer: Observer<String>) {
        optionLocationItem?.locationAddressItem?.observeCurrentValue(owner) { observer.onChanged(it) }
        addressObserver = Pair.create(owner, observer)
    }

    /**
     * Expects the shape that extractData produces: with a date uuid "d1", {"d1": "..."} sends that
     * string to the date item, and a missing key gives it an empty string. Malformed JSON fails in
     * the JSONObject constructor, so it is logged and no item is touched.
     */
    public override fun parseData(data: String, saveData: Boolean) {
        if (data.isEmpty()) {
            Logger.d(Pair.create(CLASS_NAME, "parseData"), "MY_BUSINESSWIDGET", "widget data is empty")
            return
        }
        try {
            val jsonObject = JSONObject(data)
            with(jsonObject) {
                optionDateItem.parseData(optString(optionDateItem.uuid), saveData)
                optionLocationItem?.parseData(optString(optionLocationItem?.uuid), saveData)
                optionDistanceItem?.parseData(optString(optionDistanceItem?.uuid), saveData)
                optionDistanceAccuracyItem?.parseData(optString(optionDistanceAccuracyItem?.uuid), saveData)
            }
        } catch (e: JSONException) {
            Logger.w(Pair.create(CLASS_NAME, "parseData"), "MY_BUSINESSWIDGET",
                    "An error occurred when parsing data json")
        }

    }

    override fun publishValues() {
        optionDateItem.publishValues()
        optionLocationItem?.publishValues()
        optionDistanceItem?.publishValues()
        optionDistanceAccuracyItem?.publishValues()
    }

    /**
     * The keys must match writeToParcel. A missing date keeps the current date item, while the
     * other items become null when their key is absent.
     */
    override fun readFromBundle(bundle: Bundle) {
        super.readFromBundle(bundle)
        bundle.getParcelable<DateTimeItem>("mOptionDateItem")?.let {
            optionDateItem = it
        }
        optionLocationItem = bundle.getParcelable("mOptionLocationItem")
        optionDistanceItem = bundle.getParcelable("optionDistanceItem")
        optionDistanceAccuracyItem = bundle.getParcelable("mOptionDistanceAccuracyItem")
    }

    override fun resetValues() {
        optionDateItem.resetValues()
        optionLocationItem?.resetValues()
        optionDistanceItem?.resetValues()
        optionDistanceAccuracyItem?.resetValues()
    }

    override fun saveChanges() {
        optionDateItem.saveChanges()
        optionLocationItem?.saveChanges()
        optionDistanceItem?.saveChanges()
        optionDistanceAccuracyItem?.saveChanges()
    }

    /**
     * An empty address goes straight to the stored observer, but only if its owner is at least
     * STARTED; every address, empty or not, is then written into the location's address item.
     */
    internal fun updateAddress(locationAddress: String) {
        if (locationAddress.isEmpty()) {
            addressObserver?.takeIf { it.first.lifecycle.currentState >= Lifecycle.State.STARTED }?.let {
                it.second.onChanged(locationAddress)
            }
        }

        optionLocationItem?.locationAddressItem?.updateCurrentValue(locationAddress)
    }

    /**
     * Reads the same uuid-keyed object as parseData but passes each value to the item's
     * updateCurrentValue instead of parsing it.
     */
    fun updateCurrentValue(value: String) {
        if (value.isEmpty()) {
            Logger.d(Pair.create(CLASS_NAME, "updateCurrentValue"), "MY_BUSINESSWIDGET", "widget data is empty")
            return
        }
        try {
            val jsonObject = JSONObject(value)
            with(jsonObject) {
                optionDateItem.updateCurrentValue(optString(optionDateItem.uuid))
                // the location value is read but not applied
                optionLocationItem?.let {
                    optString(it.uuid)
                }
                optionDistanceItem?.updateCurrentValue(optString(optionDistanceItem?.uuid))
                optionDistanceAccuracyItem?.updateCurrentValue(optString(optionDistanceAccuracyItem?.uuid))
            }
        } catch (e: JSONException) {
            Logger.w(Pair.create(CLASS_NAME, "parseData"), "MY_BUSINESSWIDGET",
                    "An error occurred when parsing data json")
        }
    }

    /**
     * Packs the items into one bundle under the keys readFromBundle expects; a null item is stored
     * as null and read back as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        val bundle = Bundle()
        bundle.putParcelable("mOptionDateItem", optionDateItem)
        bundle.putParcelable("mOptionLocationItem", optionLocationItem)
        bundle.putParcelable("optionDistanceItem", optionDistanceItem)
        bundle.putParcelable("mOptionDistanceAccuracyItem", optionDistanceAccuracyItem)
        dest.writeBundle(bundle)
    }

    /**
     * For example, a date uuid "d1" and a distance uuid "n1" give {"d1": <date data>, "n1":
     * <distance data>}, and absent optional items are left out.
     */
    public override fun extractData(): JSONObject {
        val jsonObject = JSONObject()
        with(jsonObject) {
            put(optionDateItem.uuid, optionDateItem.extractData())
            optionLocationItem?.let { put(it.uuid, it.extractData()) }
            optionDistanceItem?.let { put(it.uuid, it.extractData()) }
            optionDistanceAccuracyItem?.let { put(it.uuid, it.extractData()) }
        }
        return jsonObject
    }

    public override fun extractDataForExternalDB(): Any? {
        return null
    }

    override fun putDataFromExternalDB(data: String?) {
    }

    /**
     * Acts as the Parcelable creator, so Android rebuilds instances through the parcel
     * constructor.
     */
    companion object CREATOR : Parcelable.Creator<StartStopOptionItem> {
        private const val CLASS_NAME = "StartStopOptionItem"
        const val OPTIONS = "options"
        const val LOCATION = "location"
        const val DISTANCE = "distance"
        const val DISTANCE_ACCURACY = "distanceAccuracy"
        const val DATE = "date"
        const val TIME = "time"


        override fun createFromParcel(parcel: Parcel): StartStopOptionItem {
            return StartStopOptionItem(parcel)
        }

        override fun newArray(size: Int): Array<StartStopOptionItem?> {
            return arrayOfNulls(size)
        }
    }
}
