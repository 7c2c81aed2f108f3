/*
 * Models a contact form widget: a group of child widgets (first name, last name, phone, email,
 * position, picture and others) held in the inherited subWidgetItemsMap under their option key.
 * The JSON constructor builds each child from the "options" object through a type-string dispatch.
 * When automaticInitiatorImport is set it pre-fills children from the current user's contact and
 * switches filled ones to read-only. Nearly every operation (extract, parse, validate, save,
 * reset, display mode, lookup) fans out to the children while holding the lock on
 * subWidgetItemsMap. extractData and parseData key child data by child uuid, while the external-DB
 * methods key it by option key.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Pair
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import org.json.JSONException
import org.json.JSONObject

/**
 * Relies on the inherited subWidgetItemsMap as the only child store and on currentVisibility to
 * pass this widget's visibility down to each child at build time.
 */
class ContactItem : ConditionalDisplayItem {
    /**
     * Read from the JSON with a default of false and carried through the parcel bundle. It enables
     * three things: the pre-fill in the constructor, re-locking in parseData, and keeping filled
     * fields read-only in changeDisplayMode.
     */
    var automaticInitiatorImport: Boolean = false

    /**
     * The companion doubles as the Parcelable CREATOR. Its key constants are both the option names
     * in the JSON and the keys of subWidgetItemsMap, so a child is found by the name the form
     * definition gave it.
     */
    companion object CREATOR : Parcelable.Creator<ContactItem> {
        private const val CLASS_NAME = "ContactItem"
        private const val OPTIONS = "options"
        const val FIRST_NAME = "firstName"
        const val LAST_NAME = "lastName"
        private const val DEPARTMENT = "department"
        const val POSITION = "position"
        const val PHONE_NUMBER = "phonenumber"
        const val EMAIL = "email"
        private const val BIRTHDAY = "birthday"
        private const val GENDER = "gender"
        private const val ADDRESS = "address"
        /**
         * The child stored under this key has its type overwritten to this value. It is cast to
         * UploadFileItem by the auto-fill and display-mode code, and is left out of
         * extractDataForExternalDB.
         */
        const val PROFILE_PICTURE = "picture"

        private const val AUTOMATIC_INITIATOR_IMPORT = "automaticInitiatorImport"

        override fun createFromParcel(parcel: Parcel): ContactItem {
            return ContactItem(parcel)
        }

        /**
         * Returns an all-null array for the Parcel machinery to fill.
         */
        override fun newArray(size: Int): Array<ContactItem?> {
            return arrayOfNulls(size)
        }

        /** The per sub-widget steps of extractData, saveChanges and resetValues (see those). */
        @JvmStatic
        fun putSubItemData(json: JSONObject, key: String, value: WidgetItem): JSONObject =
            json.put(value.uuid, value.extractData())

        /**
         * Hidden sub-widgets are skipped, so only what the user can see is saved.
         */
        @JvmStatic
        fun saveVisibleSubItem(key: String, value: WidgetItem) {
            if (value.isVisible) {
                value.saveChanges()
            }
        }

        /**
         * Resets regardless of visibility, unlike saveVisibleSubItem.
         */
        @JvmStatic
        fun resetSubItemValues(key: String, value: WidgetItem) {
            value.resetValues()
        }
    }


    //region constructors
    constructor(json: JSONObject, displayMode: Int, processUUID: String?, processVersion: Int) : super(json, displayMode, processUUID) {
        // getJSONObject throws JSONException when "options" is missing or not an object. That
        // exception is not caught here and leaves the constructor.
        automaticInitiatorImport = json.optBoolean(AUTOMATIC_INITIATOR_IMPORT, false)
        val optionsJson = json.getJSONObject(OPTIONS)
        val iterator = optionsJson.keys()
        var key: String
        // Children are inserted in the order JSONObject.keys() yields them. That order drives
        // every fan-out below and the word order of getStringValue.
        while (iterator.hasNext()) {
            key = iterator.next()

            // A JSONException while reading or building one option drops only that option; the
            // loop goes on with the next key.
            try {
                val subWidgetJson = optionsJson.getJSONObject(key)
                val subWidget = constructSubWidgetItem(subWidgetJson, displayMode, processUUID)
                // The picture child is re-typed after construction whatever type its JSON
                // declared.
                if (key == PROFILE_PICTURE) {
                    subWidget.type = PROFILE_PICTURE
                }

                (subWidget as ConditionalDisplayItem).setParentVisibility(currentVisibility.value)

                // The map is shared with every other method here, and they all lock on it, so
                // insertion takes the same lock.
                synchronized(subWidgetItemsMap) {
                    subWidgetItemsMap[key] = subWidget
                }
            } catch (e: JSONException) {
                //Do nothing
            }
        }

        // Pre-fill the sub fields with the current user's contact on the first process version
        if (processVersion == 0 && automaticInitiatorImport) {
            // The contact is passed on as nullable. Without it, handleInitiatorAutoFill only locks
            // fields that already hold a value.
            val currentUser = STWContactApi.getMyContact(SdkEnvironment.sdkState.context)
            doForSubItems { key, subWidgetItem ->
                handleInitiatorAutoFill(key, subWidgetItem, currentUser, processUUID)
            }
        }
    }

    /**
     * Maps a sub-widget's "type" string to its widget class. "text" and "textarea" both give a
     * TextItem, and any unknown type falls through to NotSupportedItem.
     */
    private fun constructSubWidgetItem(
            subWidgetJson: JSONObject,
            displayMode: Int,
            processUUID: String?,
    ): WidgetItem {

        // optString returns an empty string when "type" is absent. That matches no branch, so such
        // a child becomes a NotSupportedItem.
        val type = subWidgetJson.optString("type")
        if (type != null) {
            when (type) {
                "info" -> {
                    Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = Type.INFO")
                    return InformationItem(subWidgetJson, displayMode, processUUID)
                }
                "text" -> {
                    Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = Type.TEXT")
                    return TextItem(subWidgetJson, displayMode, processUUID)
                }
                "startstop" -> {
                    Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = Type.START_STOP")
                    return StartStopItem(subWidgetJson, displayMode, processUUID)
                }
                "number" -> {
                    Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = Type.NUMBER")
                    return NumberItem(subWidgetJson, displayMode, processUUID)
                }
                "currency" -> {
                    Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = Type.CURRENCY")
                    return CurrencyItem(subWidgetJson, displayMode, processUUID)
                }
                "signature" -> {
                    Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = Type.SIGNATURE")
                    return SignatureItem(subWidgetJson, displayMode, processUUID)
                }
                "doodle" -> {
                    Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = Type.SIGNATURE_KEY")
                    return DoodleItem(subWidgetJson, displayMode, processUUID)
                }
                "email" -> {
                    Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = Type.EMAIL_KEY")
                    return EmailItem(subWidgetJson, displayMode, processUUID)
                }
                "date" -> {
                    Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = Type.DATE")
                    return DateTimeItem(subWidgetJson, displayMode, processUUID)
                }
                "selector" -> {
                    Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = Type.SELECTOR")
                    return SelectorItem(subWidgetJson, displayMode, processUUID)
                }
                "url" -> {
                    Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = Type.URL")
                    return UrlItem(subWidgetJson, displayMode, processUUID)
                }
                "nfc" -> {
                    Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = Type.NFC")
                    return NFCItem(subWidgetJson, displayMode, processUUID)
                }
                "phonenumber" -> {
                    Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = Type.PHONENUMBER")
                    return PhoneNumberItem(subWidgetJson, displayMode, processUUID)
                }
                "barcode" -> {
                    Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = Type.BARCODE")
                    return BarcodeItem(subWidgetJson, displayMode, processUUID)
                }
                "qrcode" -> {
                    Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = Type.QR_CODE")
                    return QRCodeItem(subWidgetJson, displayMode, processUUID)
                }
                "textarea" -> {
                    Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = Type.TEXTAREA")
                    return TextItem(subWidgetJson, displayMode, processUUID)
                }
                "address" -> {
                    Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = Type.ADDRESS")
                    return AddressItem(subWidgetJson, displayMode, processUUID)
                }
                "file" -> {
                    Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = Type.FILE")
                    return UploadFileItem(subWidgetJson, displayMode, processUUID)
                }
                "separator" -> {
                    Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = Type.SEPARATOR")
                    return SeparatorItem(subWidgetJson, displayMode, processUUID)
                }
                "webview" -> {
                    Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = Type.WEBVIEW")
                    return WebViewItem(subWidgetJson, displayMode, processUUID)
                }
            }
        }
        // Reached for every type not listed above, so a form with a new sub-widget type still
        // builds instead of failing.
        Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "NotSupportedWidget widget type")
        return NotSupportedItem(subWidgetJson, displayMode, processUUID)
    }

    /**
     * super(parcel) restores the base state first; then the bundle written by writeToParcel is
     * handed to readFromBundle to restore the map and the import flag.
     */
    constructor(parcel: Parcel) : super(parcel) {
        val bundle = parcel.readBundle(classLoader)
        if (bundle != null) {
            readFromBundle(bundle)
        }
    }
    //endregion

    // Display mode 2 is the read-only (displaying) mode
    private fun handleInitiatorAutoFill(
            subFieldKey: String,
            widgetItem: WidgetItem,
            subscriber: STWSubscriber? = null,
            processUUID: String? = null,
    ) {
        // Each text-like key follows the same pattern. When the subscriber supplies a value, it is
        // parsed in and the field goes read-only only if non-empty, then the method returns.
        // Without a subscriber (parseData calls with none), the field's existing value decides.
        // Example: firstName "Ana" is parsed and set to mode 2; firstName "" is parsed but stays
        // editable. Keys not matched here, such as department or birthday, are left alone.
        if ("firstName" == subFieldKey) {
            val firstName = subscriber?.firstName
            if (firstName != null) {
                widgetItem.parseData(firstName)
                if (firstName.isNotEmpty()) {
                    widgetItem.changeDisplayMode(2)
                }
                return
            }
            // Requires the child under this key to be a TextItem; the cast throws otherwise.
            if ((widgetItem as TextItem).value.isNotEmpty()) {
                widgetItem.changeDisplayMode(2)
            }
        } else if ("lastName" == subFieldKey) {
            val lastName = subscriber?.lastName
            if (lastName != null) {
                widgetItem.parseData(lastName)
                if (lastName.isNotEmpty()) {
                    widgetItem.changeDisplayMode(2)
                }
                return
            }
            if ((widgetItem as TextItem).value.isNotEmpty()) {
                widgetItem.changeDisplayMode(2)
            }
        } else if ("phonenumber" == subFieldKey) {
            val number = subscriber?.phone?.internationalNumber
            if (number != null) {
                widgetItem.parseData(number)
                if (number.isNotEmpty()) {
                    widgetItem.changeDisplayMode(2)
                }
                return
            }
            if ((widgetItem as PhoneNumberItem).value.isNotEmpty()) {
                widgetItem.changeDisplayMode(2)
            }
        } else if ("picture" == subFieldKey) {
            // With a subscriber, the picture is only filled when it has a photoUri and a process
            // UUID exists. A subscriber without a photoUri changes nothing. With no subscriber,
            // the field is locked if attachments are already present.
            if (subscriber != null) {
                if (subscriber.photoUri != null) {
                    if (processUUID != null) {
                        autoFillContactPicture(subscriber, processUUID, widgetItem)
                    } else {
                        STWLoggerHelper.LOGGER.w(
                                Pair.create(CLASS_NAME, "handleInitiatorAutoFill"),
                                "MY_BUSINESSWIDGET",
                                "Unable to fill contact picture: process uuid is null"
                        )
                    }
                }
            } else {
                if ((widgetItem as UploadFileItem).fileDataList.isNotEmpty()) {
                    widgetItem.changeDisplayMode(2)
                }
            }
        } else if ("email" == subFieldKey) {
            val email = subscriber?.email
            if (email != null) {
                widgetItem.parseData(email)
                if (email.isNotEmpty()) {
                    widgetItem.changeDisplayMode(2)
                }
                return
            }
            if ((widgetItem as EmailItem).value.isNotEmpty()) {
                widgetItem.changeDisplayMode(2)
            }
        } else if ("position" == subFieldKey) {
            val position = subscriber?.position
            if (position != null) {
                widgetItem.parseData(position)
                if (position.isNotEmpty()) {
                    widgetItem.changeDisplayMode(2)
                }
                return
            }
            if ((widgetItem as TextItem).value.isNotEmpty()) {
                widgetItem.changeDisplayMode(2)
            }
        }
    }

    /**
     * Loads the contact's picture as a bitmap and, when one exists, adds it to the UploadFileItem
     * as an image attachment. The field switches to read-only only in the success callback, and
     * the failure callback only logs. A null bitmap does nothing, and exceptions thrown
     * synchronously by the cast or the add are caught and logged.
     */
    private fun autoFillContactPicture(currentContact: STWSubscriber, processUUID: String, widgetItem: WidgetItem) {
        val sdkState = SdkEnvironment.sdkState

        val contactManager = STWContactManager.getInstance()
        val currentContactBitmap = contactManager.getContactPictureBitmap(sdkState.context, currentContact, null)
        if (currentContactBitmap != null) {
            try {
                (widgetItem as UploadFileItem).run {
                    addImageAttachment(sdkState.context, currentContactBitmap, {
                        widgetItem.changeDisplayMode(2)
                    }, {
                        STWLoggerHelper.LOGGER.w(
                                Pair.create(CLASS_NAME, "autoFillContactPicture"),
                                "MY_BUSINESSWIDGET",
                                "Error while saving contact picture : "
                        )
                    })
                }
            } catch (e: Exception) {
                STWLoggerHelper.LOGGER.e(
                        Pair.create(CLASS_NAME, "autoFillContactPicture"),
                        e,
                        "MY_BUSINESSWIDGET",
                        "Error while saving contact picture : "
                )
            }
        }
    }

    //region extractData function
    override fun extractData(): JSONObject {
        // Builds an object keyed by each child's uuid; parseData reads the same layout. A
        // JSONException ends the loop, and the children already put are still returned.
        val subWidgetItemsJson = JSONObject()

        try {
            doForSubItems { _, value ->
                val data = value.extractData()
                subWidgetItemsJson.put(value.uuid, data)
            }
        } catch (e: JSONException) {
            Logger.e(Pair.create(CLASS_NAME, "extractData"), e, "MY_BUSINESS", "Error when parsing data")
        }

        return subWidgetItemsJson
    }

    /**
     * Keys by option name rather than uuid, for example {"firstName": ..., "email": ...}, and
     * omits the picture entry.
     */
    override fun extractDataForExternalDB(): JSONObject {
        val extractedData = JSONObject()
        synchronized(subWidgetItemsMap) {
            subWidgetItemsMap.entries.forEach {
                val subField = it.key
                val subItem = it.value
                if (subField == PROFILE_PICTURE) {
                    // Skips to the next entry, acting as continue inside forEach.
                    return@forEach
                }
                extractedData.put(subField, subItem.extractDataForExternalDB())
            }
        }
        return extractedData
    }
    //endregion

    //region putDataFromExternalDB function
    override fun putDataFromExternalDB(dataJson: String?) {
        // A null string is a no-op.
        if (dataJson == null) {
            return
        }
        // Malformed JSON throws in the JSONObject constructor before any child is touched, so
        // nothing is applied and the error is logged.
        try {
            val jsonObject = JSONObject(dataJson)
            val iterator = jsonObject.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                // optString turns nested objects or numbers into their string form. Keys with no
                // matching child are ignored by the safe call below.
                val value = jsonObject.optString(key)
                synchronized(subWidgetItemsMap) {
                    subWidgetItemsMap[key]?.putDataFromExternalDB(value)
                }
            }
        } catch (e: JSONException) {
            STWLoggerHelper.LOGGER.e(Pair.create(CLASS_NAME, "putDataFromExternalDB"), e, "MY BUSINESS", "an error occurred ")
        }

    }
    //endregion

    //region validate function
    override fun executeValidation(forSave: Boolean): WidgetResult {
        //check subWidgetItems validation (display mode 1 is the editing mode)
        if (currentVisibility.value!! && displayMode == 1) {
            // Children are validated only when this widget is visible and in editing mode.
            // Otherwise the result is VALID with the current data.
            synchronized(subWidgetItemsMap) {
                var resultCode = WidgetResult.ResultStatus.VALID
                // Iterates a copy of the values, so the loop does not walk the live map while
                // children run their own validation.
                val listIterator = ArrayList(subWidgetItemsMap.values).listIterator()
                val notFilledWidgets = mutableListOf<WidgetItem>()
                val invalidWidgets = mutableListOf<WidgetItem>()

                while (listIterator.hasNext()) {
                    val widgetResult = listIterator.next().validate(forSave)
                    if (!widgetResult.isValid()) {
                        widgetResult.notFilledWidgetItems?.let { notFilledWidgets.addAll(it) }
                        widgetResult.invalidWidgetItems?.let { invalidWidgets.addAll(it) }
                        // The first failing child sets the code. A later failure with a different
                        // code collapses it to INVALID_NOT_FILLED, while one with the same code
                        // keeps it. Example: children failing with codes X then X give X, and X
                        // then Y give INVALID_NOT_FILLED. The not-filled and invalid lists of
                        // every failing child are merged.
                        if (WidgetResult.ResultStatus.VALID != resultCode && resultCode != widgetResult.resultCode) {
                            resultCode = WidgetResult.ResultStatus.INVALID_NOT_FILLED
                        } else {
                            resultCode = widgetResult.resultCode
                        }
                    }
                }
                // extractData locks the same map again on the same thread, which synchronized
                // allows because the monitor is reentrant.
                return WidgetResult(resultCode, extractData(), notFilledWidgets, invalidWidgets)
            }
        } else {
            Logger.d(Pair.create(CLASS_NAME, "validate"), "MY_BUSINESSWIDGET", "Widget not visible or not in EDIT_MODE")
            return WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
        }
    }
    //endregion

    override fun parseData(data: String, restoreData: Boolean) {
        // Expects the uuid-keyed layout produced by extractData. A child whose uuid is missing
        // keeps its current value. In editing mode with import enabled, each child is re-locked
        // from its own value, since no subscriber is passed. Malformed data only logs a warning.
        try {
            val subWidgetItemsJson = JSONObject(data)
            doForSubItems { key, subWidgetItem ->
                val subWidgetData = subWidgetItemsJson.optString(subWidgetItem.uuid, null)
                if (subWidgetData != null) {
                    subWidgetItem.parseData(subWidgetData, restoreData)
                }
                if (1 == displayMode && automaticInitiatorImport) {
                    handleInitiatorAutoFill(key, subWidgetItem)
                }
            }
        } catch (e: JSONException) {
            Logger.w(Pair.create(CLASS_NAME, "setWidgetData"), "MY_BUSINESSWIDGET", "An error occurred when parsing data json")
        }

    }

    /**
     * Joins the children's non-empty string values, each trimmed, with single spaces in map order.
     * Example: "Ana", "" and " Diaz " give "Ana Diaz". With no non-empty value the result is an
     * empty string, never null.
     */
    override fun getStringValue(context: Context): String? {
        synchronized(subWidgetItemsMap) {
            val contactStringBuilder = StringBuilder("")
            subWidgetItemsMap.entries.forEach {
                val subWidgetItem = it.value
                val widgetStringValue = subWidgetItem.getStringValue(context)
                if (widgetStringValue?.isNotEmpty() == true) {
                    if (contactStringBuilder.isNotEmpty()) {
                        contactStringBuilder.append(" ")
                    }
                    contactStringBuilder.append(widgetStringValue.trim())
                }
            }

            return contactStringBuilder.toString()
        }
    }

    /**
     * Returns a new list, so callers can iterate it without holding the lock.
     */
    override fun getSubWidgetItems(): List<WidgetItem> {
        synchronized(subWidgetItemsMap) {
            return subWidgetItemsMap.values.toList()
        }
    }

    /**
     * Includes this widget itself only when it carries conditional-display UUIDs, then appends
     * whatever each child reports for itself and its own children.
     */
    override fun getSubWidgetsForConditionalDisplay(): List<WidgetItem> {
        synchronized(subWidgetItemsMap) {
            val itemsForConditionalDisplay = mutableListOf<WidgetItem>()

            val conditionalDisplayUUIDs = conditionalDisplayUUIDs
            if (!conditionalDisplayUUIDs.isNullOrEmpty()) {
                itemsForConditionalDisplay.add(this)
            }

            val subWidgets = subWidgetItemsMap.values
            subWidgets.toList().forEach {
                itemsForConditionalDisplay.addAll(it.getSubWidgetsForConditionalDisplay())
            }

            return itemsForConditionalDisplay
        }
    }

    /**
     * Returns true with at least one child, which lets a parent's getSubWidgetItem search recurse
     * into this widget.
     */
    override fun hasSubWidgets(): Boolean {
        synchronized(subWidgetItemsMap) {
            return subWidgetItemsMap.values.toList().isNotEmpty()
        }
    }

    /**
     * Only a visible child with changes counts. Hidden children's changes are ignored, matching
     * saveChanges, which skips hidden children.
     */
    override fun haveChanges(): Boolean {
        synchronized(subWidgetItemsMap) {
            subWidgetItemsMap.entries.forEach {
                val subWidget = it.value
                if (subWidget.haveChanges() && subWidget.isVisible) {
                    return true
                }

            }
            return false
        }
    }

    /**
     * Saves visible children only.
     */
    override fun saveChanges() {
        doForSubItems { _, value ->
            if (value.isVisible) {
                value.saveChanges()
            }
        }
    }

    /**
     * Resets every child, visible or not.
     */
    override fun resetValues() {
        doForSubItems { _, value ->
            value.resetValues()
        }
    }

    /**
     * Any child reporting an invalid value makes the result false. When all children pass, the
     * result is false only in mode 1 for a visible, required widget. Example: mode 2 gives true,
     * while mode 1 with isVisible and isRequired both true gives false.
     */
    override fun isValidValue(mode: Int): Boolean {
        synchronized(subWidgetItemsMap) {
            subWidgetItemsMap.entries.forEach {
                if (!it.value.isValidValue(mode)) {
                    return false
                }
            }

            return mode != 1 || !isVisible || !isRequired
        }
    }

    override fun changeDisplayMode(mode: Int) {
        // The widget's own mode changes first, then each child's.
        super.changeDisplayMode(mode)
        doForSubItems { key, value ->
            // In editing mode, auto-filled fields stay read-only unless they are empty
            if (1 == mode && automaticInitiatorImport) {
                // Example: switching to mode 1 after a pre-fill leaves a firstName holding "Ana"
                // at its current mode, while an empty lastName becomes editable. Keys without a
                // case here always follow the new mode.
                when (key) {
                    FIRST_NAME -> {
                        if ((value as TextItem).value.isEmpty()) {
                            value.changeDisplayMode(mode)
                        }
                    }
                    LAST_NAME -> {
                        if ((value as TextItem).value.isEmpty()) {
                            value.changeDisplayMode(mode)
                        }
                    }
                    POSITION -> {
                        if ((value as TextItem).value.isEmpty()) {
                            value.changeDisplayMode(mode)
                        }

                    }

                    PHONE_NUMBER -> {
                        if ((value as PhoneNumberItem).value.isEmpty()) {
                            value.changeDisplayMode(mode)
                        }
                    }
                    PROFILE_PICTURE -> {
                        if ((value as UploadFileItem).fileDataList.isEmpty()) {
                            value.changeDisplayMode(mode)
                        }
                    }
                    EMAIL -> {
                        if ((value as EmailItem).value.isEmpty()) {
                            value.changeDisplayMode(mode)
                        }
                    }
                    else -> {
                        value.changeDisplayMode(mode)
                    }
                }
            } else {
                value.changeDisplayMode(mode)
            }
        }
    }

    /**
     * super fills a fresh Bundle and returns it. The child map is added as a Serializable under
     * the lock, so the map and every child must be serializable. The whole bundle goes into the
     * parcel as one entry, which the Parcel constructor reads back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        val bundle = super.writeToParcel(Bundle())
        synchronized(subWidgetItemsMap) {
            bundle.putSerializable("subWidgetItemsMap", subWidgetItemsMap)
        }

        bundle.putBoolean(AUTOMATIC_INITIATOR_IMPORT, automaticInitiatorImport)
        dest.writeBundle(bundle)
    }

    override fun readFromBundle(bundle: Bundle) {
        super.readFromBundle(bundle)
        // The stored value is cast to LinkedHashMap, and putAll merges it into the current map.
        // Entries with the same key are replaced and other entries are kept.
        val savedMap = bundle.getSerializable("subWidgetItemsMap")
        if (savedMap != null) {
            synchronized(subWidgetItemsMap) {
                subWidgetItemsMap.putAll(savedMap as LinkedHashMap<String, WidgetItem>)
            }
        }

        // Defaults to false when the bundle carries no flag.
        automaticInitiatorImport = bundle.getBoolean(AUTOMATIC_INITIATOR_IMPORT, false)
    }

    override fun publishValues() {
        // Each child is cast to ConditionalDisplayItem, the same assumption the constructor makes
        // when passing parent visibility.
        synchronized(subWidgetItemsMap) {
            if (subWidgetItemsMap.isNotEmpty()) {
                for ((_, value) in subWidgetItemsMap.entries) {
                    (value as ConditionalDisplayItem).publishValues()
                }
            }
        }
    }

    /**
     * Searches depth-first in map order, recursing only into children that report sub-widgets, and
     * returns the first uuid match. A null or empty uuid, or an empty map, returns null at once.
     */
    override fun getSubWidgetItem(widgetUUID: String?): WidgetItem? {
        synchronized(subWidgetItemsMap) {
            if (widgetUUID.isNullOrEmpty() || subWidgetItemsMap.isEmpty()) {
                return null
            }
            subWidgetItemsMap.entries.forEach {
                val subWidget = it.value
                if (subWidget.uuid == widgetUUID) {
                    return subWidget
                } else {
                    if (subWidget.hasSubWidgets()) {
                        subWidget.getSubWidgetItem(widgetUUID)?.let {
                            return it
                        }
                    }
                }
            }

            return null
        }
    }

    /*
    Helpers
     */

    private fun doForSubItems(work: (String, WidgetItem) -> Unit) {
        // The lock is held for the whole pass, including every child call made by work. work must
        // not add or remove entries, since the map is being iterated.
        synchronized(subWidgetItemsMap) {
            for ((key, value) in subWidgetItemsMap.entries) {
                work(key, value)
            }
        }
    }
}
