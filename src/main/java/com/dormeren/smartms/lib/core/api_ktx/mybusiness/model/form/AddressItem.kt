/*
 * AddressItem is a composite form widget whose value is spread over typed sub-widgets built from
 * the entries of its "options" JSON object. Each sub-widget is stored in the inherited
 * subWidgetItemsMap under its option key. Display mode, validation, text rendering, change
 * tracking, saving, data import and data export all fan out over that map while holding its
 * monitor, and the children's results are merged. A location sub-widget reports a picked location
 * back through a callback that fills the zip code, city, country and state text sub-widgets.
 * Parcel state travels as one Bundle that carries the serialized map after the superclass fields.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.logger.Logger
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

class AddressItem : ConditionalDisplayItem {

    /**
     * Handed to every LocationItem built in constructSubWidgetItem, so a location chosen in that
     * child overwrites this item's address text children through fillAddressFields.
     */
    private val mIAddressLocationCallback = LocationItem.IAddressLocationCallback { location ->
        fillAddressFields(this, location)
    }

    @Throws(JSONException::class)
    constructor(json: JSONObject, displayMode: Int, processUUID: String?) : super(json, displayMode, processUUID) {
        // A missing or non-object "options" entry throws JSONException out of the constructor.
        // Failures inside the loop below only drop the one option.
        val jsonObjectOptions = json.getJSONObject(OPTIONS)
        val iter = jsonObjectOptions.keys()
        while (iter.hasNext()) {
            val key = iter.next()
            try {
                // An option whose value is not an object, or whose sub-widget constructor throws
                // JSONException, is skipped, so the map may hold fewer children than there are
                // options.
                val value = jsonObjectOptions.getJSONObject(key)
                val widgetItem: WidgetItem = constructSubWidgetItem(value, displayMode, processUUID)
                (widgetItem as ConditionalDisplayItem).setParentVisibility(currentVisibility.value)
                synchronized(subWidgetItemsMap) { subWidgetItemsMap[key] = widgetItem }
            } catch (e: JSONException) {
                // options that cannot be built are skipped
            }
        }
    }

    private fun constructSubWidgetItem(json: JSONObject, displayMode: Int, processUUID: String?): WidgetItem {
        // A missing "type" throws JSONException, which the constructor catches, so that option is
        // skipped. Both "textarea" and "text" produce a TextItem.
        when (json.getString("type")) {

            "startstop" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_START_STOP_LABEL")
                return StartStopItem(json, displayMode, processUUID)
            }

            "doodle" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_DOODLE_LABEL")
                return DoodleItem(json, displayMode, processUUID)
            }

            "number" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_NUMBER_LABEL")
                return NumberItem(json, displayMode, processUUID)
            }

            "textarea" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_TEXTAREA_LABEL")
                return TextItem(json, displayMode, processUUID)
            }

            "qrcode" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_QR_CODE_LABEL")
                return QRCodeItem(json, displayMode, processUUID)
            }

            "barcode" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_BARCODE_LABEL")
                return BarcodeItem(json, displayMode, processUUID)
            }

            "phonenumber" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_PHONENUMBER_LABEL")
                return PhoneNumberItem(json, displayMode, processUUID)
            }

            "nfc" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_NFC_LABEL")
                return NFCItem(json, displayMode, processUUID)
            }

            "url" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_URL_LABEL")
                return UrlItem(json, displayMode, processUUID)
            }

            "date" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_DATE_LABEL")
                return DateTimeItem(json, displayMode, processUUID)
            }

            "file" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_FILE_KEY")
                return UploadFileItem(json, displayMode, processUUID)
            }

            "info" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_INFO_LABEL")
                return InformationItem(json, displayMode, processUUID)
            }

            "text" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_TEXT_LABEL")
                return TextItem(json, displayMode, processUUID)
            }

            "email" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_EMAIL_LABEL")
                return EmailItem(json, displayMode, processUUID)
            }

            "currency" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_CURRENCY_LABEL")
                return CurrencyItem(json, displayMode, processUUID)
            }

            "signature" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_SIGNATURE_LABEL")
                return SignatureItem(json, displayMode, processUUID)
            }

            "selector" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_SELECTOR_LABEL")
                return SelectorItem(json, displayMode, processUUID)
            }

            "webview" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_WEBVIEW_LABEL")
                return WebViewItem(json, displayMode, processUUID)
            }

            "separator" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_SEPARATOR_LABEL")
                return SeparatorItem(json, displayMode, processUUID)
            }

            "location" -> {
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_LOCATION_LABEL")
                return LocationItem(json, displayMode, processUUID).apply {
                    addressLocationCallback = mIAddressLocationCallback
                }
            }

        }

        // Any type not matched above still yields a child, so unknown types keep their slot
        // instead of failing construction.
        Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "NotSupportedWidget widget type")
        return NotSupportedItem(json, displayMode, processUUID)
    }

    /**
     * The lock is held for the whole iteration, so callbacks must not block on another thread that
     * needs this map. Re-entering the map on the same thread works because synchronized is
     * reentrant.
     */
    private fun doForSubItems(runnable: (WidgetItem) -> Unit) =
        synchronized(subWidgetItemsMap) { subWidgetItemsMap.values.forEach { runnable(it) } }

    override fun changeDisplayMode(mode: Int) {
        super.changeDisplayMode(mode)
        doForSubItems { changeSubItemDisplayMode(mode, it) }
    }

    /**
     * Only children whose result is not valid contribute. The first failing code replaces VALID,
     * and later failures with the same code keep it. A different code collapses the result to
     * INVALID_NOT_FILLED. Example: codes A, A give A; codes A, B give INVALID_NOT_FILLED.
     */
    override fun executeValidation(isFullValidation: Boolean): WidgetResult = synchronized(subWidgetItemsMap) {
        // Validation iterates over a snapshot copy of the values rather than the live map view.
        val allSubWidgets = ArrayList(subWidgetItemsMap.values)
        val it = allSubWidgets.listIterator()
        var notFilledWidgetItems: MutableList<WidgetItem> = ArrayList()
        var invalidWidgetItems: MutableList<WidgetItem> = ArrayList()
        var resultCode = WidgetResult.ResultStatus.VALID

        while (it.hasNext()) {
            val currentSubWidget = it.next()
            val validationResult = currentSubWidget.validate(isFullValidation)
            if (!validationResult.isValid()) {
                validationResult.notFilledWidgetItems?.takeIf { it.isNotEmpty() }?.also { notFilledWidgetItems.addAll(it) }
                validationResult.invalidWidgetItems?.takeIf { it.isNotEmpty() }?.also { invalidWidgetItems.addAll(it) }
                resultCode = if (WidgetResult.ResultStatus.VALID == resultCode || resultCode == validationResult.resultCode) {
                    validationResult.resultCode
                } else {
                    WidgetResult.ResultStatus.INVALID_NOT_FILLED
                }
            }
        }

        // extractData locks the same monitor again through doForSubItems, which is allowed because
        // the lock is reentrant. The merged value always comes from every child, valid or not.
        val value = extractData()
        return@synchronized WidgetResult(resultCode, value, notFilledWidgetItems, invalidWidgetItems)
    }


    /**
     * Non-empty child strings are trimmed and joined with single spaces in map iteration order.
     * Example: " 12 Main St ", "" and "Paris" become "12 Main St Paris". With no non-empty child
     * the result is "".
     */
    override fun getStringValue(context: Context): String {
        val result = StringBuilder("")
        synchronized(subWidgetItemsMap) {
            for ((_, currentSubWidget) in subWidgetItemsMap) {
                val currentValue = currentSubWidget.getStringValue(context)
                if (currentValue.isNullOrEmpty()) {
                    continue
                }
                if (result.isNotEmpty()) {
                    result.append(" ")
                }
                result.append(currentValue.trim())
            }
        }
        return result.toString()
    }

    /**
     * A depth-first search: each child is compared by uuid before its own sub-widgets are
     * searched, and the first match wins. A null or empty uuid returns null without searching.
     */
    override fun getSubWidgetItem(widgetUUID: String?): WidgetItem? {
        synchronized(subWidgetItemsMap) {
            if (widgetUUID == null || widgetUUID.isEmpty()) return null
            for (child in subWidgetItemsMap) {
                val subWidgetItem = child.value
                if (subWidgetItem.uuid == widgetUUID) {
                    return subWidgetItem
                }
                if (subWidgetItem.hasSubWidgets()) {
                    val foundItem = subWidgetItem.getSubWidgetItem(widgetUUID)
                    if (foundItem != null) return foundItem
                }
            }
            return null
        }
    }

    override fun getSubWidgetItems(): List<WidgetItem> =
        synchronized(subWidgetItemsMap) { subWidgetItemsMap.values.toList() }

    /**
     * This item is included only when it has its own conditionalDisplayUUIDs. Each child then
     * contributes its own recursive list, so nested items come out flattened.
     */
    override fun getSubWidgetsForConditionalDisplay(): List<WidgetItem> {
        val result = ArrayList<WidgetItem>()
        synchronized(subWidgetItemsMap) {
            if (!conditionalDisplayUUIDs.isNullOrEmpty()) result.add(this)
            for (widgetItem in subWidgetItemsMap.values.toList()) {
                result.addAll(widgetItem.getSubWidgetsForConditionalDisplay())
            }
            return result
        }
    }

    override fun hasSubWidgets(): Boolean =
        synchronized(subWidgetItemsMap) { subWidgetItemsMap.values.toList().isNotEmpty() }

    /**
     * A change in a hidden child is ignored, so only visible edited children make the item report
     * changes.
     */
    override fun haveChanges(): Boolean = synchronized(subWidgetItemsMap) {
        for (item in subWidgetItemsMap.values) {
            if (item.haveChanges() && item.isVisible) {
                return true
            }
        }
        return false
    }

    /**
     * Any child that fails for this mode makes the result false. If all children pass, the result
     * is still false exactly when mode is 1 and the item is visible and required. Example: mode 1,
     * visible and required gives false; mode 0 gives true.
     */
    override fun isValidValue(mode: Int): Boolean {
        synchronized(subWidgetItemsMap) {
            subWidgetItemsMap.values.forEach { widget ->
                if (!widget.isValidValue(mode)) return false
            }
            return !(1 == mode && isVisible && isRequired)
        }
    }

    override fun parseData(data: String, saveData: Boolean) {
        try {
            val jsonData = JSONObject(data)
            // The input is an object keyed by child uuid. Children without an entry keep their
            // values, because optString with a null fallback yields null and the let is skipped. A
            // JSONException thrown by a child's parseData is caught and logged below as well.
            doForSubItems { item -> jsonData.optString(item.uuid, null)?.let { item.parseData(it, saveData) } }
        } catch (e: JSONException) {
            Logger.w(Pair.create(CLASS_NAME, "parseData"), "MY_BUSINESSWIDGET", "An error occurred when parsing data json")
        }
    }

    override fun publishValues() = synchronized(subWidgetItemsMap) {
        // Each child is cast to ConditionalDisplayItem before publishing. An empty map publishes
        // nothing.
        if (subWidgetItemsMap.isNotEmpty()) doForSubItems(CREATOR::publishSubItemValues)
    }

    /**
     * Keys here are the option keys of subWidgetItemsMap, not uuids, unlike parseData. Keys with
     * no matching child are ignored, and null or empty data returns early.
     */
    override fun putDataFromExternalDB(data: String?) {
        if (data.isNullOrEmpty()) {
            Logger.d(Pair.create(CLASS_NAME, "putDataFromExternalDB"), "MY_BUSINESSWIDGET", "No data for this widget.")
            return
        }
        try {
            val json = JSONObject(data)
            val keys = json.keys()
            while (keys.hasNext()) {
                var key = keys.next() as String
                val value = json.optString(key)

                // the external "location" entry feeds the address sub-widget
                if (LOCATION == key) key = ADDRESS
                synchronized(subWidgetItemsMap) { subWidgetItemsMap[key]?.putDataFromExternalDB(value) }
            }
        } catch (e: JSONException) {
            STWLoggerHelper.LOGGER.e(Pair.create(CLASS_NAME, "putDataFromExternalDB"), e, "MY BUSINESS", "an error occurred ")
        }
    }

    override fun readFromBundle(bundle: Bundle) {
        super.readFromBundle(bundle)
        bundle.getSerializable("subWidgetItemsMap")?.also {
            // The serialized map is merged into the existing one with putAll, so existing keys are
            // overwritten and others are kept.
            synchronized(subWidgetItemsMap) { subWidgetItemsMap.putAll(it as HashMap<String, WidgetItem>) }
        }
    }

    override fun resetValues() = doForSubItems(WidgetItem::resetValues)

    /**
     * Only visible children save, as enforced in saveSubItemChanges.
     */
    override fun saveChanges() = doForSubItems(CREATOR::saveSubItemChanges)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The superclass fields go into the bundle first, and the map is added afterwards. The
        // Parcel constructor reads them back in the same order through super(parcel) and then
        // readFromBundle.
        val bundle = super.writeToParcel(ParcelBundleHelper.createBundle(dest, "dest"))
        // Serializing requires the map and every child in it to be Serializable.
        synchronized(subWidgetItemsMap) { bundle.putSerializable("subWidgetItemsMap", subWidgetItemsMap) }
        dest.writeBundle(bundle)
    }

    constructor(parcel: Parcel) : super(parcel) {
        // When no bundle can be read, the children are simply not restored and the map keeps
        // whatever the superclass left in it.
        parcel.readBundle(classLoader)?.also { readFromBundle(it) }
    }

    override fun extractData(): JSONObject {
        val result = JSONObject()
        try {
            // Keys are child uuids. A JSONException stops the loop, so later children are missing,
            // but the partial object is still returned.
            doForSubItems { widgetItem -> result.put(widgetItem.uuid, widgetItem.extractData()) }
        } catch (e: JSONException) {
            Logger.e(Pair.create(CLASS_NAME, "extractData"), e, "MY_BUSINESS", "Error when parsing data")
        }
        return result
    }

    /**
     * Keys are map option keys rather than uuids, which matches putDataFromExternalDB. Each child
     * is wrapped on its own, so one failure drops only that entry.
     */
    override fun extractDataForExternalDB(): JSONObject {
        val result = JSONObject()
        synchronized(subWidgetItemsMap) {
            for ((uuid, item) in subWidgetItemsMap) {
                try {
                    result.put(uuid, item.extractDataForExternalDB())
                } catch (e: JSONException) {
                    STWLoggerHelper.LOGGER.e(Pair.create(CLASS_NAME, "extractDataForExternalDB"), e, "MY BUSINESS", "an error occurred ")
                }
            }
        }
        return result
    }

    /**
     * The companion serves as the Parcelable CREATOR and also holds the helper functions passed by
     * reference to doForSubItems.
     */
    companion object CREATOR : Parcelable.Creator<AddressItem?> {
        private const val CLASS_NAME = "AddressItem"
        private const val ZIP_CODE = "zipCode"
        private const val CITY = "city"
        private const val COUNTRY = "country"
        private const val STATE = "state"
        private const val LOCATION = "location"
        private const val ADDRESS = "address"
        /**
         * The constructor reads this mutable value each time an item is built, so changing it
         * changes which JSON key later items read.
         */
        var OPTIONS: String = "options"

        override fun createFromParcel(parcel: Parcel): AddressItem = AddressItem(parcel)

        override fun newArray(size: Int) = arrayOfNulls<AddressItem>(size)

        private fun publishSubItemValues(subWidgetItem: WidgetItem) =
            (subWidgetItem as ConditionalDisplayItem).publishValues()

        private fun changeSubItemDisplayMode(mode: Int, subWidgetItem: WidgetItem) =
            subWidgetItem.changeDisplayMode(mode)

        /**
         * A hidden child keeps its unsaved changes.
         */
        private fun saveSubItemChanges(subWidgetItem: WidgetItem) {
            if (subWidgetItem.isVisible) subWidgetItem.saveChanges()
        }

        /**
         * A null location field becomes "", which clears that text child. A missing key is
         * skipped, but a child stored under one of these keys must be a TextItem or the cast
         * throws. The map is read without taking its lock.
         */
        private fun fillAddressFields(item: AddressItem, location: LocationItem.Location) {
            item.subWidgetItemsMap[ZIP_CODE]?.let { (it as TextItem).updateCurrentValue(location.zipCode ?: "") }
            item.subWidgetItemsMap[CITY]?.let { (it as TextItem).updateCurrentValue(location.city ?: "") }
            item.subWidgetItemsMap[COUNTRY]?.let { (it as TextItem).updateCurrentValue(location.country ?: "") }
            item.subWidgetItemsMap[STATE]?.let { (it as TextItem).updateCurrentValue(location.state ?: "") }
        }
    }
}
