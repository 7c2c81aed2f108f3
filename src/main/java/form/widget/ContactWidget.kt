/*
 * Builds a composite form widget for a contact block: at construction each entry of the item's sub
 * widget map becomes a child widget chosen by its type string, kept in insertion order in
 * subWidgets. The lifecycle calls it receives (createViews, setupViews, buildLayout, attachEvents,
 * bindLiveData, setDefaultColors, attachActivity, setProcessId, onDisplayModeChanged) are
 * forwarded to the children, often filtered by the contact's and each child's display mode.
 * createViews has to run before setupViews and attachEvents, since those use the check box it
 * creates. The check box is set when the children hold the same values as the user's own contact,
 * and cleared when a cropped picture is applied. fillFromContact copies a picked phone contact
 * into the children, giving a phone number with no international prefix a country code from the
 * SIM or, failing that, from the user's position.
 */
package form.widget

import com.dormeren.smartms.R

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.provider.ContactsContract
import android.telephony.TelephonyManager
import android.util.Pair
import android.view.View
import android.widget.TableRow
import androidx.core.widget.CompoundButtonCompat
import app.theme.resolveThemeColor
import app.util.IntentUtil
import app.util.PhoneNumberHelper
import app.util.ViewHelper
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.lib.core.api.io.STWIOFileHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.AddressItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.BarcodeItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ContactItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.CurrencyItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.DateTimeItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.DoodleItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.EmailItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.InformationItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.NFCItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.NotSupportedItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.NumberItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.PhoneNumberItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.QRCodeItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.SelectorItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.SeparatorItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.SignatureItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.StartStopItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.TextItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.UploadFileItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.UrlItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WebViewItem
import com.dormeren.smartms.ui.view.CustomAppCompatCheckBox
import java.io.IOException
import java.io.InputStream
import java.util.Locale

/**
 * The item is narrowed to ContactItem by the override, yet the body still casts it back in many
 * places; both refer to the same object.
 */
class ContactWidget(context: Context, override val item: ContactItem) : BaseWidget(context, item) {
    /**
     * Children keyed by the map key of their item, such as "firstName", "lastName", "position",
     * "email", "phonenumber" or "picture". The LinkedHashMap keeps insertion order, which
     * validateSubWidgetsFrom relies on when it walks the children by index.
     */
    val subWidgets = LinkedHashMap<String, BaseWidget>()
    /**
     * Mirrors the check box state; only the check box listener set in attachEvents writes it.
     */
    var checked: Boolean = false

    init {
        // Each sub item is matched on its type string, and the item is cast to the model class its
        // widget expects.
        item.subWidgetItemsMap.forEach { (key, widgetItem) ->
            val widget = when (widgetItem.type) {
                "phonenumber" -> {
                    STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "constructSubWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_PHONE_NUMBER")
                    PhoneNumberWidget(context, widgetItem as PhoneNumberItem)
                }
                "email" -> {
                    STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "constructSubWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_EMAIL")
                    EmailFieldWidget(context, widgetItem as EmailItem)
                }
                "text" -> {
                    // "text" and "textarea" build the same TextWidget; any difference between them
                    // has to come from the TextItem itself.
                    STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "constructSubWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_TEXT")
                    TextWidget(context, widgetItem as TextItem)
                }
                "textarea" -> {
                    STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "constructSubWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_TEXTAREA")
                    TextWidget(context, widgetItem as TextItem)
                }
                "number" -> {
                    STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "constructSubWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_NUMBER")
                    NumberWidget(context, widgetItem as NumberItem)
                }
                "date" -> {
                    STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "constructSubWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_DATE")
                    DateTimeWidget(context, widgetItem as DateTimeItem)
                }
                "url" -> {
                    STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "constructSubWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_URL")
                    UrlWidget(context, widgetItem as UrlItem)
                }
                "info" -> {
                    STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "constructSubWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_INFO")
                    InformationWidget(context, widgetItem as InformationItem)
                }
                "address" -> {
                    STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "constructSubWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_ADDRESS")
                    AddressWidget(context, widgetItem as AddressItem)
                }
                "file" -> {
                    STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "constructSubWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_FILE")
                    UploadFileWidget(context, widgetItem as UploadFileItem)
                }
                "doodle" -> {
                    STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "constructSubWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_DOODLE")
                    DoodleWidget(context, widgetItem as DoodleItem)
                }
                "signature" -> {
                    STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "constructSubWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_SIGNATURE")
                    SignatureWidget(context, widgetItem as SignatureItem)
                }
                "picture" -> {
                    // A "picture" item is an UploadFileItem shown through PictureWidget;
                    // pickContactPicture and setCroppedPicture look this child up under the key
                    // "picture".
                    STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "constructSubWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_PROFILE_PICTURE")
                    PictureWidget(context, widgetItem as UploadFileItem)
                }
                "nfc" -> {
                    STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "constructSubWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_NFC")
                    NfcWidget(context, widgetItem as NFCItem)
                }
                "qrcode" -> {
                    STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "constructSubWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_QR_CODE")
                    QRCodeWidget(context, widgetItem as QRCodeItem)
                }
                "barcode" -> {
                    STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "constructSubWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_BARCODE")
                    BarcodeWidget(context, widgetItem as BarcodeItem)
                }
                "currency" -> {
                    STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "constructSubWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_CURRENCY")
                    CurrencyWidget(context, widgetItem as CurrencyItem)
                }
                "selector" -> {
                    STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "constructSubWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_SELECTOR")
                    SelectorWidget(context, widgetItem as SelectorItem)
                }
                "webview" -> {
                    STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "constructSubWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_WEBVIEW")
                    WebViewWidget(context, widgetItem as WebViewItem)
                }
                "startstop" -> {
                    STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "constructSubWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_START_STOP")
                    StartStopWidget(context, widgetItem as StartStopItem)
                }
                "separator" -> {
                    STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "constructSubWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_SEPARATOR")
                    SeparatorWidget(context, widgetItem as SeparatorItem)
                }
                else -> {
                    // Every type string not listed above falls through to NotSupportedWidget, and
                    // the item is cast to NotSupportedItem.
                    STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "constructSubWidget"), "MY_BUSINESS", "NotSupportedWidget widget type")
                    NotSupportedWidget(context, widgetItem as NotSupportedItem)
                }
            }
            // The activity and process id are handed on only when both are already set; otherwise
            // the child gets them later through the attachActivity and setProcessId overrides,
            // which forward to all children.
            activity?.let { a -> processId?.let { p -> widget.attachActivity(a).setProcessId(p) } }
            subWidgets[key] = widget
            // The position of the widget just added, counted from zero: the third child gets index
            // 2, so its change listener validates from index 3 on.
            val index = subWidgets.size - 1
            // move on to the sub widgets that follow this one
            widget.changeListener = { validateSubWidgetsFrom(index + 1) }
        }
    }

    /**
     * Visits the children in insertion order and passes the key with each widget.
     */
    fun forEachSubWidget(action: (String, BaseWidget) -> Unit) { subWidgets.forEach { action(it.key, it.value) } }

    override fun setupViews() {
        // Clearing first lets the check box be added again without being duplicated.
        tableRow.removeAllViews()
        // Only display mode 1 shows the check box, placed in column 0 and stretched over the
        // contact's column span.
        if (1 == (item as ContactItem).displayMode) {
            val layoutParams = TableRow.LayoutParams()
            layoutParams.column = 0
            layoutParams.span = (item as ContactItem).columnSpan
            tableRow.addView(checkBox, layoutParams)
        }
        // The contact's own row is registered before any child sets up its views.
        rows.add(tableRow)
        forEachSubWidget { _, widget ->
            val contactItem = item as ContactItem
            // In mode 1 a child is set up unless it is itself in mode 2, and
            // automaticInitiatorImport sets up even those. In mode 2 the email child and every
            // child in mode 2 are skipped. Example: contact mode 2 with a text child in mode 1
            // gives a setup; the same contact with its email child gives none. Any other contact
            // mode sets up no children.
            if ((contactItem.displayMode == 1 && (!(widget.item.displayMode == 2) || contactItem.automaticInitiatorImport)) ||
                (contactItem.displayMode == 2 && widget.item.type != "email" && !(widget.item.displayMode == 2))) {
                widget.setupViews()
            }
        }
    }

    /**
     * Rebuilds the check box row the same way setupViews does, but does not add the row to rows
     * again. Every child gets the new mode, with no filtering.
     */
    override fun onDisplayModeChanged(displayMode: Int) {
        tableRow.removeAllViews()
        if (1 == displayMode) {
            val layoutParams = TableRow.LayoutParams()
            layoutParams.column = 0
            layoutParams.span = (item as ContactItem).columnSpan
            tableRow.addView(checkBox, layoutParams)
        }
        forEachSubWidget { _, widget -> widget.onDisplayModeChanged(displayMode) }
    }

    /**
     * Data extraction is left to the ContactItem rather than gathered from the child widgets.
     */
    override fun extractData2(): Any? = (item as ContactItem).extractData()

    /**
     * Walks the children from startIndex to the end in insertion order. The first one whose
     * hasValidData() returns true is scrolled into view and the search stops with false; if none
     * matches, or startIndex is at or beyond the child count, the result is true. Example: with
     * four children and startIndex 2, only indices 2 and 3 are checked.
     */
    fun validateSubWidgetsFrom(startIndex: Int): Boolean {
        for (j in startIndex until subWidgets.values.size) {
            val subWidget = subWidgets.values.elementAt(j)
            if (subWidget.hasValidData()) {
                subWidget.requestScrollIntoView()
                return false
            }
        }
        return true
    }

    /**
     * The base class stores the id first, then every child gets the same id.
     */
    override fun setProcessId(processId: String) {
        super.setProcessId(processId)
        subWidgets.forEach { (_, subWidget) -> subWidget.setProcessId(processId) }
    }

    /**
     * Only the children are recolored; the check box keeps the colors set in createViews.
     */
    override fun setDefaultColors() {
        forEachSubWidget { _, widget -> widget.setDefaultColors() }
    }

    /**
     * Mode 1 makes the block editable: the check box listener records that a value exists and
     * keeps checked in step, and child events are wired with the same filter as setupViews mode 1.
     * Modes 2 and 3 disable every child and the check box. Any other mode changes nothing.
     */
    override fun attachEvents() {
        if ((item as ContactItem).displayMode == 1) {
            checkBox?.setChangeListener { isChecked ->
                hasValue = true
                checked = isChecked
            }
            forEachSubWidget { _, widget -> if (!(widget.item.displayMode == 2) || (item as ContactItem).automaticInitiatorImport) { widget.attachEvents() } }
            checkBox?.isEnabled = true
        } else if ((item as ContactItem).displayMode == 3 || (item as ContactItem).displayMode == 2) {
            forEachSubWidget { _, widget -> widget.disable() }
            checkBox?.isEnabled = false
        }
    }

    override fun bindLiveData() {
        // The base binding runs before the children are bound.
        super.bindLiveData()
        forEachSubWidget { _, widget -> widget.bindLiveData() }
    }

    override fun createViews() {
        // Label and button tint both use the theme's widget label color, with
        // R.color.widget_label_text_color as the fallback.
        val checkBox = CustomAppCompatCheckBox(context)
        checkBox.setText(R.string.mybusiness_app_contact)
        checkBox.setTextColor(context.resolveThemeColor(R.attr.widgetLabelTextColor, R.color.widget_label_text_color))
        checkBox.setTypeface(null, Typeface.ITALIC)
        checkBox.isEnabled = true
        // Clears any click listener on the check box; its state changes reach the widget through
        // setChangeListener in attachEvents.
        checkBox.setOnClickListener(null)
        CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(context.resolveThemeColor(R.attr.widgetLabelTextColor, R.color.widget_label_text_color)))
        this.checkBox = checkBox
        // With automaticInitiatorImport the check box is hidden in every mode except 2.
        if ((item as ContactItem).displayMode != 2 && (item as ContactItem).automaticInitiatorImport) { this.checkBox?.visibility = View.GONE }
        forEachSubWidget { _, widget -> widget.createViews() }
    }

    /**
     * Does nothing when there is no "picture" child. Otherwise it opens the system contact picker
     * and hands the result to ContactPickerCallback with this widget and the picture child,
     * through a launcher registered under the item's uuid.
     */
    fun pickContactPicture() {
        val subWidget = subWidgets["picture"]
        if (subWidget != null) {
            val widget = subWidget as PictureWidget
            val intent = Intent(
                Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI
            )
            val intentLauncher = IntentUtil.registerActivityResultLauncher(
                activity, item.uuid, ContactPickerCallback(
                    this,
                    widget,
                    1
                )
            )
            // The launcher may be null, and then no picker is shown.
            intentLauncher?.launch(intent)
        }
    }

    /**
     * The contact block's label is always drawn in bold.
     */
    override fun isBoldLabel(): Boolean { return true }

    override fun buildLayout(displayMode: Int) {
        // The base layout is built before each child builds its own with the same mode.
        super.buildLayout(displayMode)
        forEachSubWidget { _, widget -> widget.buildLayout(displayMode) }
    }

    /**
     * Scrolls by running the validation walk from the first child; its result is ignored here.
     */
    override fun requestScrollIntoView() { validateSubWidgetsFrom(0) }

    /**
     * Compares the user's own contact information with the sub widget values
     * and checks the check box only if nothing differs.
     */
    fun checkMyInfoChanged() {
        // When there is no own contact, nothing is compared and the check box keeps its state.
        STWContactApi.getMyContact(context)?.let { person ->
            //check whether one of the values has changed
            var isChange = false
            //first name
            val firstNameSubWidget = subWidgets["firstName"]
            // A field counts as changed only when the own contact has a non-empty value for it
            // that differs from the child's value; empty own data never unchecks the box. The same
            // rule applies to the last name, position and email below.
            if ((firstNameSubWidget != null) && !person.firstName.isNullOrEmpty() && ((firstNameSubWidget as TextWidget).item as TextItem).extractData() != person.firstName) {
                STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "isChangeUseMyInfo"), "MY_BUSINESSWIDGET", "firstName changed")
                isChange = true
            }
            //last name
            var subWidget = subWidgets["lastName"]
            if (subWidget != null) {
                val str = ((subWidget as TextWidget).item as TextItem).extractData()
                val lastName = person.lastName
                if (!lastName.isNullOrEmpty() && lastName != str) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "isChangeUseMyInfo"), "MY_BUSINESSWIDGET", "LastName changed")
                    isChange = true
                }
            }

            //position
            subWidget = subWidgets["position"]
            if (subWidget != null) {
                val str = ((subWidget as TextWidget).item as TextItem).extractData()
                if (!person.position.isNullOrEmpty() && person.position != str) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "isChangeUseMyInfo"), "MY_BUSINESSWIDGET", "position changed")
                    isChange = true
                }
            }

            //email
            subWidget = subWidgets["email"]
            if (subWidget != null) {
                val str = ((subWidget as EmailFieldWidget).item as EmailItem).extractData()
                if (!person.email.isNullOrEmpty() && person.email != str) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "isChangeUseMyInfo"), "MY_BUSINESSWIDGET", "email changed")
                    isChange = true
                }
            }

            //phone number
            subWidget = subWidgets["phonenumber"]
            if (subWidget != null) {
                val phoneNumber = person.phone
                if (phoneNumber != null) {
                    // The own contact's international form is the only number compared; a contact
                    // with no phone, or with an empty international form, adds no change.
                    val internationalNumber = phoneNumber.internationalNumber
                    STWLoggerHelper.LOGGER.d(Pair.create("PhoneNumberUtil", "isValidInterNationalPhoneNumber"), "PHONE", "international Number")
                    if (!internationalNumber.isNullOrEmpty()) {
                        // the number counts only when it is a valid or at least a possible international number
                        val isValid = try {
                            val phoneNumberUtil = PhoneNumberUtil.getInstance()
                            val number: Phonenumber.PhoneNumber? = try {
                                // With no default region, libphonenumber can only parse numbers
                                // written with a leading plus; anything else throws
                                // NumberParseException and is read as no number.
                                PhoneNumberUtil.getInstance().parse(internationalNumber, null)
                            } catch (e: NumberParseException) {
                                null
                            }
                            // A number passes if it is either valid or merely possible for its
                            // country, so a number of the right length but an unassigned range
                            // still counts.
                            number != null && (phoneNumberUtil.isValidNumber(number) || phoneNumberUtil.isPossibleNumber(number))
                        } catch (e: Exception) {
                            STWLoggerHelper.LOGGER.d(Pair.create("PhoneNumberUtil", "isValidInterNationalPhoneNumber"), "PHONE", "Invalid phone number format: " + e.message)
                            false
                        }
                        if (isValid) {
                            // The own number is normalized to digits before comparing: "+49 151
                            // 2345678" becomes "491512345678", which is compared with the phone
                            // child's extracted value.
                            val phone = internationalNumber.trim().replace(" ", "").replace("+", "")
                            if (phone != ((subWidget as PhoneNumberWidget).item as PhoneNumberItem).extractData()) {
                                STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "isChangeUseMyInfo"), "MY_BUSINESSWIDGET", "phoneNumber changed")
                                isChange = true
                            }
                        }
                    }
                }
            }

            STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "isChangeUseMyInfo"), "MY_BUSINESSWIDGET", "isChange = $isChange")
            // The box ends up checked only when no compared field differed.
            checkBox?.isChecked = !isChange
        }
    }

    fun setCroppedPicture(path: String?) {
        var inputStream: InputStream? = null
        try {
            // An IOException is swallowed and leaves the stream null, so a failed read takes the
            // same early return as a missing file.
            inputStream = STWIOFileHelper.getIOFileStrategy().read(path)
        } catch (e: IOException) {
            // do nothing
        }

        if (inputStream == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "handleCroppedPicture"), "MY_BUSINESSWIDGET", "The inputStream is null")
            return
        }
        // use closes the stream after decoding; data that does not decode to a bitmap ends the
        // method with nothing changed.
        val croppedBitmap = inputStream.use { BitmapFactory.decodeStream(it) } ?: return
        val subWidget = subWidgets["picture"]
        if (subWidget != null) {
            ((subWidget as PictureWidget)).setPicture(croppedBitmap)
            // Once a new picture is set, the check box is cleared.
            checkBox?.isChecked = false
        }
    }

    /**
     * Only children present under their keys are touched. A null or empty value clears that child
     * instead of leaving its old text.
     */
    fun fillFromContact(firstName: String?, lastName: String?, altFirstName: String?, email: String?, phoneNumber: String?) {
        val context = context

        //prepare the first name
        val firstNameSubWidget = subWidgets["firstName"]
        if (firstNameSubWidget != null) {
            // The first name falls back to altFirstName: ("", "Anna") fills "Anna", and both empty
            // fill "".
            if (!firstName.isNullOrEmpty()) {
                STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "onContactPictureFromPhoneContactList"), "MY_BUSINESSWIDGET", "Fill the first name.")
                ViewHelper.setSuggestionText(context, (firstNameSubWidget as TextWidget).getEditText(), firstName)
            } else if (!altFirstName.isNullOrEmpty()) {
                STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "onContactPictureFromPhoneContactList"), "MY_BUSINESSWIDGET", "Fill the first name.")
                ViewHelper.setSuggestionText(context, (firstNameSubWidget as TextWidget).getEditText(), altFirstName)
            } else {
                STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "onContactPictureFromPhoneContactList"), "MY_BUSINESSWIDGET", "empty FirstName !!!")
                ViewHelper.setSuggestionText(context, (firstNameSubWidget as TextWidget).getEditText(), "")
            }
        }

        //prepare the last name
        val lastNameSubWidget = subWidgets["lastName"]
        if (lastNameSubWidget != null) {
            if (!lastName.isNullOrEmpty()) {
                STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "onContactPictureFromPhoneContactList"), "MY_BUSINESSWIDGET", "Fill the last name.")
                ViewHelper.setSuggestionText(context, (lastNameSubWidget as TextWidget).getEditText(), lastName)
            } else {
                STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "onContactPictureFromPhoneContactList"), "MY_BUSINESSWIDGET", "empty LastName !!!")
                ViewHelper.setSuggestionText(context, (lastNameSubWidget as TextWidget).getEditText(), "")
            }
        }

        //prepare the email
        val emailSubWidget = subWidgets["email"]
        if (emailSubWidget != null) {
            if (!email.isNullOrEmpty()) {
                STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "onContactPictureFromPhoneContactList"), "MY_BUSINESSWIDGET", "Fill the mail address.")
                ViewHelper.setSuggestionText(context, (emailSubWidget as EmailFieldWidget).mEditText, email)
            } else {
                STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "onContactPictureFromPhoneContactList"), "MY_BUSINESSWIDGET", "empty E-Mail !!! ")
                ViewHelper.setSuggestionText(context, (emailSubWidget as EmailFieldWidget).mEditText, "")
            }
        }

        //prepare the phone number
        val phoneNumberSubWidget = subWidgets["phonenumber"]
        if (phoneNumberSubWidget != null) {
            if (!phoneNumber.isNullOrEmpty()) {
                STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "onContactPictureFromPhoneContactList"), "MY_BUSINESSWIDGET", "Fill the phone number.")
                // A number already carrying "+" or "00" is passed through unchanged.
                if (phoneNumber.startsWith("+") || phoneNumber.startsWith("00")) {
                    (phoneNumberSubWidget as PhoneNumberWidget).notifyValue(phoneNumber)
                } else {
                    // A bare number is first tried as if it lacked only the plus sign:
                    // "491512345678" checked as "+491512345678".
                    if (PhoneNumberHelper.isValidPhoneNumber(context, "+$phoneNumber")) {
                        (phoneNumberSubWidget as PhoneNumberWidget).notifyValue("+$phoneNumber")
                    } else {
                        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                        // get country ISO from the SIM card
                        val countryCodeValue = manager.simCountryIso.uppercase(Locale.ROOT)

                        // simCountryIso is empty when no SIM country is known, and only then is
                        // the asynchronous location lookup used.
                        if (countryCodeValue.isNotEmpty()) {
                            setPhoneWithCountryCode(phoneNumberSubWidget as PhoneNumberWidget, phoneNumber, countryCodeValue)
                        } else {
                            // The listener fills the field later, when the country code arrives;
                            // on error the field keeps its previous value.
                            STWGeolocationManager.getInstance().getCountryCodeFromUserPosition(context, object : com.dormeren.smartms.lib.core.api.geolocation.STWRequestCountryCodeListener {
                                override fun onComplete(countryCode: String) =
                                setPhoneWithCountryCode(phoneNumberSubWidget as PhoneNumberWidget, phoneNumber, countryCode)
                                override fun onError(error: com.dormeren.smartms.lib.core.api.Error) {}
                            })
                        }
                    }
                }
            } else {
                STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "onContactPictureFromPhoneContactList"), "MY_BUSINESSWIDGET", "empty Phone Number !!! ")
                (phoneNumberSubWidget as PhoneNumberWidget).notifyValue("")
            }
        }
    }

    /**
     * The raw data is parsed into the item. Outside mode 2 it is then checked against the own
     * contact to set the check box; null or empty data is only logged and leaves the item as it
     * was.
     */
    override fun setWidgetData(widgetData: String?) {
        if (!widgetData.isNullOrEmpty()) {
            item.parseData(widgetData)
            if (2 != (item as ContactItem).displayMode) { checkMyInfoChanged() }
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "setWidgetData"), "MY_BUSINESSWIDGET", "No data for this widget.")
        }
    }

    /**
     * Shows or hides the first three entries of rows together. rows needs at least three entries,
     * or indexing throws IndexOutOfBoundsException; entries past the third are left as they are.
     */
    override fun onCheckedChanged(checked: Boolean) {
        rows.let {
            val components = it.toList()
            components[0].visibility = if (checked) View.VISIBLE else View.GONE
            components[1].visibility = if (checked) View.VISIBLE else View.GONE
            components[2].visibility = if (checked) View.VISIBLE else View.GONE
        }
    }

    /**
     * The activity is stored and passed to every child. Returning this allows the chained call
     * used in init.
     */
    override fun attachActivity(activity: Activity): BaseWidget {
        this.activity = activity
        forEachSubWidget { _, widget -> widget.attachActivity(activity) }
        return this
    }

    companion object {
        /**
         * The static form lets callers outside this widget apply a country code too.
         */
        @JvmStatic
        fun setPhoneWithCountryCode(phoneWidget: PhoneNumberWidget, contactPhoneNumber: String, countryCodeValue: String?) {
            // A null or empty region code leaves the phone child untouched.
            if (!countryCodeValue.isNullOrEmpty()) {
                    // The ISO region is turned into its calling code and put in front of the
                    // number without a plus: region "DE" with "1512345678" gives "491512345678".
                    // For a region libphonenumber does not know it returns 0, which gives
                    // "01512345678".
                    val countryCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCodeValue)
                    phoneWidget.notifyValue("$countryCode$contactPhoneNumber")
                }
            }
    }
}
