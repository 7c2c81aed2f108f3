/*
 * Models a form widget built from JSON whose "options" object holds one address text field under
 * "location" plus any number of typed sub-widgets keyed by option name. The JSON constructor
 * builds the address TextItem, turns every other option into a widget through
 * constructSubWidgetItem and stores it in the inherited subWidgetItemsMap. Display mode changes,
 * validation, parsing, extraction, saving, resetting and parceling handle the address item first
 * and then the map entries. Every access to the map here is synchronized on the map itself. Data
 * leaves and returns as one JSON object keyed by each child's uuid, while extractDataForExternalDB
 * uses the fixed keys location, latitude and longitude.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import com.google.android.gms.maps.model.LatLng
import geolocation.util.GeolocationIntentUtil
import org.json.JSONException
import org.json.JSONObject

class LocationItem : ConditionalDisplayItem {

    /**
     * Assigned by the JSON constructor and replaced by readFromBundle when the bundle holds one;
     * one of those must have run before any other method here reads it, since it is lateinit.
     */
    lateinit var locationAddressItem: TextItem ; private set
    var addressLocationCallback: IAddressLocationCallback? = null
    var location: Location? = null
        set(value) {
            field = value
            // Only a non-null assignment notifies the callback, so setting location to null clears
            // it without a call; a callback registered after the assignment is not told about the
            // current value.
            if (value != null) addressLocationCallback?.onLocationReceived(value)
        }

    /** The address the location widget shows (its address field's observed value). */
    var address: String? = null

    /**
     * The place picked in the address autocomplete and its coordinates; the widget clears them
     * whenever the typed address changes.
     */
    var placeId: String? = null
    var latLng: LatLng? = null

    /** The operator can pick or change the location only in edit mode ([DisplayMode.EDIT]). */
    val isEditable: Boolean
        get() = displayMode == DisplayMode.EDIT

    /**
     * Opens the address in the third-party map application with navigation to it (the widget's
     * itinerary button), as the scheduling screens open a service order's address.
     */
    fun openInItinerary(address: CharSequence, activity: Activity) {
        GeolocationIntentUtil.startThirdPartyMapActivity(activity, null, null, address.toString(), true)
    }

    /** Shows the address in the third-party map application, without navigation (read-only modes). */
    fun openInViewMode(address: String, activity: Activity) {
        GeolocationIntentUtil.startThirdPartyMapActivity(activity, null, null, address, false)
    }

    /**
     * A fun interface, so callers can register a Kotlin lambda as addressLocationCallback.
     */
    fun interface IAddressLocationCallback {
        fun onLocationReceived(location: Location)
    }

    /**
     * A mutable holder for the address parts passed to onLocationReceived; every field may be
     * null.
     */
    data class Location(
        var address: String?,
        var zipCode: String?,
        var city: String?,
        var country: String?,
        var state: String?
    )

    /**
     * Throws JSONException if json lacks an "options" object or that object lacks a "location"
     * object; errors on the other option entries are caught per entry.
     */
    constructor(json: JSONObject, displayMode: Int, processUUID: String?) :
            super(json, displayMode, processUUID) {

            val objectJSON = json.getJSONObject(OPTIONS)
                /*
                 *  get address
                 */
                val jbWidget = objectJSON.getJSONObject(LOCATION).put("visible", true)
                locationAddressItem = TextItem(jbWidget, displayMode, processUUID)
                /*
                 *  get sub address widgets
                 */
                objectJSON.remove(LOCATION)
                for (key in objectJSON.keys()) {
                    try {
                        // A value that is not an object, or an object without a "type", throws
                        // here and the catch skips just that key.
                        val jbSubWidget = objectJSON.getJSONObject(key)
                        val widget = constructSubWidgetItem(jbSubWidget, displayMode, processUUID)
                        (widget as ConditionalDisplayItem).setParentVisibility(currentVisibility.value as Boolean)
                        synchronized(subWidgetItemsMap) {
                            subWidgetItemsMap[key] = widget
                        }
                    } catch (e: JSONException) {
                    }
                }
    }

    /**
     * The superclass reads its own state first; the bundle that follows is the one writeToParcel
     * writes after the superclass data.
     */
    constructor(parcel: Parcel) : super(parcel) {
        val bundle = parcel.readBundle(classLoader)
        if (bundle != null) {
            readFromBundle(bundle)
        }
    }

    /**
     * Maps the "type" string to a widget class; "number" and "accuracy" both give NumberItem,
     * "text" and "textarea" both give TextItem, "location" gives AddressItem, and an unknown type
     * gives NotSupportedItem, so only a missing type throws.
     */
    private fun constructSubWidgetItem(
        `object`: JSONObject,
        displayMode: Int,
        processUUID: String?
    ): WidgetItem {

        return when (`object`.getString("type")) {
            "barcode" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS",
                    "create widget with type key = Type.BARCODE"
                )
                BarcodeItem(`object`, displayMode, processUUID)
            }
            "currency" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS",
                    "create widget with type key = Type.CURRENCY"
                )
                CurrencyItem(`object`, displayMode, processUUID)
            }
            "date" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS",
                    "create widget with type key = Type.DATE"
                )
                DateTimeItem(`object`, displayMode, processUUID)
            }
            "doodle" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS",
                    "create widget with type key = Type.DOODLE"
                )
                DoodleItem(`object`, displayMode, processUUID)
            }
            "email" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS",
                    "create widget with type key = Type.EMAIL"
                )
                EmailItem(`object`, displayMode, processUUID)
            }
            "file" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS",
                    "create widget with type key = Type.FILE_KEY"
                )
                UploadFileItem(`object`, displayMode, processUUID)
            }
            "info" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS",
                    "create widget with type key = Type.INFO"
                )
                InformationItem(`object`, displayMode, processUUID)
            }
            "location" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS",
                    "create widget with type key = Type.LOCATION"
                )
                AddressItem(`object`, displayMode, processUUID)
            }
            "nfc" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS",
                    "create widget with type key = Type.NFC"
                )
                NFCItem(`object`, displayMode, processUUID)
            }
            "number", "accuracy" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS",
                    "create widget with type key = Type.NUMBER"
                )
                NumberItem(`object`, displayMode, processUUID)
            }
            "phonenumber" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS",
                    "create widget with type key = Type.PHONENUMBER"
                )
                PhoneNumberItem(`object`, displayMode, processUUID)
            }
            "qrcode" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS",
                    "create widget with type key = Type.QR_CODE"
                )
                QRCodeItem(`object`, displayMode, processUUID)
            }
            "selector" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS",
                    "create widget with type key = Type.SELECTOR"
                )
                SelectorItem(`object`, displayMode, processUUID)
            }
            "signature" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS",
                    "create widget with type key = Type.SIGNATURE"
                )
                SignatureItem(`object`, displayMode, processUUID)
            }
            "startstop" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS",
                    "create widget with type key = Type.START_STOP"
                )
                StartStopItem(`object`, displayMode, processUUID)
            }
            "text" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS",
                    "create widget with type key = Type.TEXT"
                )
                TextItem(`object`, displayMode, processUUID)
            }
            "textarea" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS",
                    "create widget with type key = Type.TEXTAREA"
                )
                TextItem(`object`, displayMode, processUUID)
            }
            "url" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS",
                    "create widget with type key = Type.URL"
                )
                UrlItem(`object`, displayMode, processUUID)
            }
            "webview" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS",
                    "create widget with type key = Type.WEBVIEW"
                )
                WebViewItem(`object`, displayMode, processUUID)
            }
            "separator" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS",
                    "create widget with type key = Type.SEPARATOR"
                )
                SeparatorItem(`object`, displayMode, processUUID)
            }
            else -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS",
                    "NotSupportedWidget widget type"
                )
                NotSupportedItem(`object`, displayMode, processUUID)
            }
        }
    }

    /**
     * Holds the map lock for the whole traversal, so work runs for each entry in map order and no
     * other thread can change the map meanwhile; the lock is re-entrant, so work may call the
     * map-locking methods here.
     */
    private fun doForSubItems(work: (WidgetItem) -> Unit) {
        synchronized(subWidgetItemsMap) {
            subWidgetItemsMap.forEach {
                work(it.value)
            }
        }
    }

    /**
     * The address item and every sub-widget follow this widget's mode, keeping isEditable and the
     * children's own checks consistent.
     */
    override fun changeDisplayMode(displayMode: Int) {
        super.changeDisplayMode(displayMode)
        locationAddressItem.changeDisplayMode(displayMode)
        doForSubItems {
            it.changeDisplayMode(displayMode)
        }
    }

    /**
     * Three tiers: a hidden widget or any mode other than 1 is VALID, light validation is VALID
     * without checks, and only full validation inspects the address and the sub-widgets; every
     * result carries extractData().
     */
    override fun executeValidation(isFullValidation: Boolean): WidgetResult {
        // disabled invisible or not edit mode (1) neither force validation
        if (!(currentVisibility.value as Boolean) || displayMode != 1) {
            Logger.d(Pair.create(CLASS_NAME, "validate"), "MY_BUSINESSWIDGET", "Widget not visible or not in EDIT_MODE")
            return WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
        }
        // light validation
        if (!isFullValidation) {
            return WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
        }
        // full client side validation
        return synchronized(subWidgetItemsMap) {

            // A snapshot of the values, so the loop walks a fixed list.
            val listOfSubWidgets = ArrayList(subWidgetItemsMap.values)
            val invalidWidgets = ArrayList<WidgetItem>()
            val notFilledWidget = ArrayList<WidgetItem>()
            var resultStatus: WidgetResult.ResultStatus = WidgetResult.ResultStatus.VALID

            // validate parent if it is required
            if ((isRequired || locationAddressItem.isRequired) && !locationAddressItem.isValidValue(displayMode)) {
                resultStatus = WidgetResult.ResultStatus.NOT_FILLED
                notFilledWidget.add(this)
            }

            // validate sub widgets
            listOfSubWidgets.forEach {
                // Sub-widgets go through validate, so their own visibility and mode rules apply
                // before their result is merged here.
                val widgetResult = it.validate(isFullValidation)
                if (!widgetResult.isValid()) {
                    // list of not filled widgets
                    widgetResult.notFilledWidgetItems?.let {
                        if (it.isNotEmpty()) notFilledWidget.addAll(it)
                    }
                    // list of invalid widgets
                    widgetResult.invalidWidgetItems?.let {
                        if (it.isNotEmpty()) invalidWidgets.addAll(it)
                    }
                    // define result status
                    resultStatus =
                        when {
                            WidgetResult.ResultStatus.VALID == resultStatus -> widgetResult.resultCode
                            resultStatus == widgetResult.resultCode -> widgetResult.resultCode
                            else -> WidgetResult.ResultStatus.INVALID_NOT_FILLED
                        }
                }
            }
            WidgetResult(resultStatus, extractData(), notFilledWidget, invalidWidgets)
        }
    }

    /**
     * The widget's text form is the address alone; sub-widget values are not included.
     */
    override fun getStringValue(context: Context): String {
        return locationAddressItem.getStringValue(context)
    }
    /**
     * Searches depth first: the address item, then each map entry, descending into entries that
     * report sub-widgets, and returns the first uuid match.
     */
    override fun getSubWidgetItem(widgetUUID: String?): WidgetItem? {
        synchronized(subWidgetItemsMap) {
            if (widgetUUID.isNullOrEmpty() || subWidgetItemsMap.isEmpty()) return null
            if (widgetUUID == locationAddressItem.uuid) return locationAddressItem
            subWidgetItemsMap.forEach { (_, value) ->
                if (value.uuid == widgetUUID) {
                    return value
                } else {
                    if (value.hasSubWidgets()) {
                        val subWidgetItem = value.getSubWidgetItem(widgetUUID)
                        if (subWidgetItem != null) return subWidgetItem
                    }
                }
            }
            return null
        }
    }

    override fun getSubWidgetItems(): List<WidgetItem> {
        synchronized(subWidgetItemsMap) {
            return subWidgetItemsMap.values.toList()
        }
    }

    /**
     * The address item lives outside the map, so the "location" key is answered directly; other
     * keys read the map.
     */
    fun getSubWidgetItemByKey(key: String): WidgetItem? {
        synchronized(subWidgetItemsMap) {
            return when (key) {
                LOCATION -> locationAddressItem
                else -> subWidgetItemsMap[key]
            }
        }
    }

    /**
     * Counts only map entries, so a widget with just the address field reports no sub-widgets.
     */
    override fun hasSubWidgets(): Boolean {
        synchronized(subWidgetItemsMap) {
            return subWidgetItemsMap.values.toList().isNotEmpty()
        }
    }

    override fun haveChanges(): Boolean {
        // An address change counts whatever its visibility, while sub-widget changes count only
        // for visible ones, matching the rule in saveChanges.
        if (locationAddressItem.haveChanges()) return true
        synchronized(subWidgetItemsMap) {
            subWidgetItemsMap.forEach { (_, value) ->
                if (value.haveChanges() && value.isVisible) return true
            }
        }
        return false
    }

    /**
     * Any invalid sub-widget fails the whole check in every mode; the address matters only when
     * the mode is 1 and the widget is both visible and required, so for example mode 0 with valid
     * sub-widgets returns true.
     */
    override fun isValidValue(displayMode: Int): Boolean {
        synchronized(subWidgetItemsMap) {
            subWidgetItemsMap.forEach { (_, value) ->
                if (!value.isValidValue(displayMode)) return false // early break
            }
        }
        return 1 != displayMode || !isVisible || !isRequired
                || locationAddressItem.isValidValue(displayMode)
    }

    override fun parseData(data: String, saveData: Boolean) {
        // Empty data leaves every child untouched.
        if (data.isEmpty()) return
        try {
            val jsonObject = JSONObject(data)
            // Expects the object written by extractData; if data is not JSON or lacks the address
            // uuid, the catch below hands the whole string to the address item, so "12 Main St"
            // becomes the address value.
            locationAddressItem.parseData(jsonObject.getString(locationAddressItem.uuid), saveData)
            // Sub-widgets without an entry in the object keep their current data.
            doForSubItems { subWidget ->
                jsonObject.optString(subWidget.uuid, null)?.let { subWidget.parseData(it, saveData) }
            }
        } catch (e: JSONException) {
            locationAddressItem.parseData(data, saveData)
            Logger.w(Pair.create(CLASS_NAME, "setWidgetData"), "MY_BUSINESSWIDGET",
                "An error occurred when parsing data json "
            )
        }
    }

    override fun publishValues() {
        // This widget publishes the address item's data as its own value, then each sub-widget
        // publishes its own.
        this.publishData(locationAddressItem.extractData(), true)
        doForSubItems { subWidget -> (subWidget as ConditionalDisplayItem).publishValues() }
    }

    override fun putDataFromExternalDB(data: String?) {
        if (data.isNullOrEmpty()) {
            Logger.d(Pair.create(CLASS_NAME, "putDataFromExternalDB"), "MY_BUSINESSWIDGET",
                "No data for this widget"
            )
            return
        }
        // External data is parsed with saveData false.
        parseData(data, false)
    }

    override fun readFromBundle(bundle: Bundle) {
        super.readFromBundle(bundle)
        // Entries are merged into the existing map with putAll, so keys already present are
        // overwritten and others kept.
        val jbSubWidgets = bundle.getSerializable("subWidgetItemsMap")
        if (jbSubWidgets != null) {
            synchronized(subWidgetItemsMap) {
                val map = jbSubWidgets as HashMap<String, WidgetItem>
                subWidgetItemsMap.putAll(map)
            }
        }
        // The address item is replaced only when the bundle carries one; otherwise the current
        // item stays.
        val locationAddressItemBundle = bundle.getParcelable<TextItem>("locationAddressItem")
        if(locationAddressItemBundle!=null){
            locationAddressItem = locationAddressItemBundle
        }
    }

    override fun resetValues() {
        locationAddressItem.resetValues()
        doForSubItems { subWidget -> subWidget.resetValues() }
    }

    override fun saveChanges() {
        locationAddressItem.saveChanges()
        // Only visible sub-widgets save, so hidden ones keep changes that haveChanges also
        // ignores.
        doForSubItems { subWidget -> if (subWidget.isVisible) subWidget.saveChanges() }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The bundle keys here must match those read in readFromBundle, and the bundle is written
        // after the superclass data, matching the parcel constructor's read order.
        val bundle = super.writeToParcel(Bundle())
        /*
         *  add sub address items
         */
        synchronized(subWidgetItemsMap) {
            bundle.putSerializable("subWidgetItemsMap", subWidgetItemsMap)
        }
        bundle.putParcelable("locationAddressItem", locationAddressItem)
        parcel.writeBundle(bundle)
    }

    /**
     * Each child's data is stored under its uuid, the layout parseData reads back; two children
     * sharing a uuid leave only the later one's data.
     */
    override fun extractData(): JSONObject {
        val jsonData = JSONObject()

        val addressObject = locationAddressItem.extractData()
        jsonData.put(locationAddressItem.uuid, addressObject)

        doForSubItems { subWidget ->
            val data = subWidget.extractData()
            jsonData.put(subWidget.uuid, data)
        }

        return jsonData
    }

    /**
     * Uses fixed keys instead of uuids: the address under location, the latitude entry's extracted
     * data and the longitude entry's value, each coordinate only when that key exists in the map.
     */
    override fun extractDataForExternalDB(): JSONObject {

        val jsonData = JSONObject()

        synchronized(subWidgetItemsMap) {

            jsonData.put(LOCATION, locationAddressItem.extractData())

            var subWidget = subWidgetItemsMap[LATITUDE]
            if (subWidget != null) {
                jsonData.put(LATITUDE, (subWidget as TextItem).extractData())
            }

            subWidget = subWidgetItemsMap[LONGITUDE]
            if (subWidget != null) {
                jsonData.put(LONGITUDE, (subWidget as TextItem).value)
            }

        }

        return jsonData
    }

    /**
     * The companion serves as the Parcelable CREATOR, rebuilding items through the parcel
     * constructor.
     */
    companion object CREATOR : Parcelable.Creator<LocationItem> {
        override fun createFromParcel(parcel: Parcel): LocationItem {
            return LocationItem(parcel)
        }

        override fun newArray(size: Int): Array<LocationItem?> {
            return arrayOfNulls(size)
        }

        /**
         * The same key names the address entry in the options JSON, in getSubWidgetItemByKey and
         * in the external database object.
         */
        const val LOCATION = "location"
        const val LATITUDE = "latitude"
        const val LONGITUDE = "longitude"
        private const val CLASS_NAME = "AddressItem"
        private const val OPTIONS = "options"
    }
}
