/*
 * Builds one form row for a location field: in display mode 1 an editable address field with a
 * place-picker icon, a divider and an itinerary icon, and in modes 2 and 3 a read-only address
 * text with the itinerary icon. The item's nested sub-items become sub-widgets. Each lifecycle
 * call runs on this widget first and is then forwarded to every sub-widget, and the sub-widgets'
 * rows are hidden. New address values from the item's address item flow into the text view,
 * item.address, the itinerary icon state and each sub-widget. Typed text clears the stored
 * position and goes to the sub-widgets. createViews must run before setupViews, attachEvents and
 * the other view methods, because every view field is lateinit and is first assigned there.
 */
package form.widget

import com.dormeren.smartms.R

import android.app.Activity
import android.content.Context
import android.text.InputType
import android.text.TextUtils
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.AddressItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.BarcodeItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.CurrencyItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.DateTimeItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.DoodleItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.EmailItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.InformationItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.LocationItem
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
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import com.dormeren.smartms.ui.view.customfont.MyBusinessAutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TableRow
import androidx.core.content.ContextCompat
import app.theme.resolveThemeColor

/**
 * The constructor types item as LocationItem, so the casts to LocationItem in the methods below
 * always succeed.
 */
class LocationWidget(context: Context, override val item: LocationItem) : BaseWidget(context, item) {

    /********VIEW FIELDS */

    lateinit var editText: MyBusinessAutoCompleteTextView

    /**
     * Parent of the row's visible controls. setupViews and onDisplayModeChanged empty it and
     * refill it, so the same view objects move between layouts instead of being rebuilt.
     */
    private lateinit var containerLayout: LinearLayout
    /**
     * Read-only address display used in modes 2 and 3. The address observer in attachEvents writes
     * to it in every mode, and the itinerary click reads its text in every mode.
     */
    lateinit var textView: CustomFontTextView
    /**
     * Place-picker icon. Only mode 1 lays it out, and attachEvents gives it a click listener only
     * if it is visible at that moment.
     */
    private lateinit var selectLocationButton: AppCompatImageView
    /**
     * Vertical separator between the two icons in mode 1. It is shown and hidden together with the
     * place-picker icon.
     */
    private lateinit var divider: View
    /**
     * Directions icon, present in every laid-out mode. updateItineraryButton disables it while the
     * address is empty.
     */
    private lateinit var itineraryButton: AppCompatImageView


    /***********FIELDS */

    private val subWidgets: MutableMap<String, BaseWidget> = LinkedHashMap()
    /**
     * Runs block on each sub-widget in the order init inserted them; the keys are ignored. The
     * lifecycle methods below forward through this or through subWidgets directly, so any widget
     * in the map takes part in all of them.
     */
    private fun forEachSubWidget(block: (BaseWidget) -> Unit) {
        subWidgets.forEach { (t, u) ->
            block.invoke(u)
        }
    }

    init {
        val locationItem = item
        // Builds one sub-widget per sub-item, keyed by the entry key. A repeated key replaces the
        // earlier widget but keeps the first key's position in the LinkedHashMap order.
        for ((key, childElement) in locationItem.subWidgetItemsMap) {
            val type = childElement.type

            val widget: BaseWidget
            // Entries with an empty type are logged and skipped, so they get no widget and take no
            // part in any later forwarding.
            if (type.isEmpty()) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("LocationWidget", "constructSubWidget"),
                    "MY_BUSINESS",
                    "type is null or empty"
                )
                continue
            }

            // Maps the type string to a widget class and casts the child item to the matching
            // model. 'textarea' shares TextWidget with 'text', 'accuracy' shares NumberWidget with
            // 'number', and 'location' builds an AddressWidget rather than a nested
            // LocationWidget. Every other string falls through to NotSupportedWidget.
            widget = when (type) {
                "text" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = TEXT_KEY"
                    )
                    TextWidget(context, childElement as TextItem)
                }
                "textarea" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = TEXTAREA_KEY"
                    )
                    TextWidget(context, childElement as TextItem)
                }
                "email" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = EMAIL_KEY"
                    )
                    EmailFieldWidget(context, childElement as EmailItem)
                }
                "phonenumber" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = PHONENUMBER_KEY"
                    )
                    PhoneNumberWidget(context, childElement as PhoneNumberItem)
                }
                "selector" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = SELECTOR_KEY"
                    )
                    SelectorWidget(context, childElement as SelectorItem)
                }
                "currency" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = CURRENCY_KEY"
                    )
                    CurrencyWidget(context, childElement as CurrencyItem)
                }
                "url" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = URL_KEY"
                    )
                    UrlWidget(context, childElement as UrlItem)
                }
                "info" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = INFORMATION_KEY"
                    )
                    InformationWidget(context, childElement as InformationItem)
                }
                "accuracy", "number" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = NUMBER_KEY"
                    )
                    NumberWidget(context, childElement as NumberItem)
                }
                "startstop" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = START_STOP_KEY"
                    )
                    StartStopWidget(context, childElement as StartStopItem)
                }
                "signature" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = SIGNATURE_KEY"
                    )
                    SignatureWidget(context, childElement as SignatureItem)
                }
                "qrcode" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = QR_CODE_KEY"
                    )
                    QRCodeWidget(context, childElement as QRCodeItem)
                }
                "barcode" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = BARCODE_KEY"
                    )
                    BarcodeWidget(context, childElement as BarcodeItem)
                }
                "doodle" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "haveChanges"),
                        "MY_BUSINESS",
                        "create widget with type key = SIGNATURE_KEY"
                    )
                    DoodleWidget(context, childElement as DoodleItem)
                }
                "file" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = FILE_KEY"
                    )
                    UploadFileWidget(context, childElement as UploadFileItem)
                }
                "date" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = DATE_KEY"
                    )
                    DateTimeWidget(context, childElement as DateTimeItem)
                }
                "nfc" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = NFC_KEY"
                    )
                    NfcWidget(context, childElement as NFCItem)
                }
                "webview" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = WEBVIEW_KEY"
                    )
                    WebViewWidget(context, childElement as WebViewItem)
                }
                "separator" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = SEPARATOR_KEY"
                    )
                    SeparatorWidget(context, childElement as SeparatorItem)
                }
                "location" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = LOCATION_KEY"
                    )
                    AddressWidget(context, childElement as AddressItem)
                }
                else -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "NotSupportedWidget widget type"
                    )
                    NotSupportedWidget(context, childElement as NotSupportedItem)
                }
            }
            // activity and processId are read from BaseWidget during construction and passed on
            // here only when both are set. Otherwise a sub-widget receives them later through
            // attachActivity and setProcessId, which forward to every sub-widget.
            val currentActivity = activity
            val currentProcessId = processId
            if (currentActivity != null && currentProcessId != null) {
                widget.attachActivity(currentActivity).setProcessId(currentProcessId)
            }
            subWidgets[key] = widget
        }
    }

    /*************************** HELPER FUNCTIONS */

    /** The address text of an enclosing location widget: this widget's itinerary button follows it. */
    override fun changeItineraryButtonState(text: String) {
        // Applies the same tint, enable and visibility rules that this widget uses for its own
        // address.
        updateItineraryButton(text)
    }

    /**
     * Keeps the itinerary icon in step with the address text. An empty string tints the icon with
     * black_alpha_50 and disables it; any other text, such as 'x', clears the tint and enables it.
     * The picker and divider visibility is also recomputed from the display mode on every call.
     */
    fun updateItineraryButton(text: String) {
        if (text.isEmpty()) {
            itineraryButton.setColorFilter(ContextCompat.getColor(context, R.color.black_alpha_50))
            itineraryButton.isEnabled = false
        } else {
            itineraryButton.clearColorFilter()
            itineraryButton.isEnabled = true
        }
        val locationItem = item as LocationItem

        // display mode 2 shows only the text, without the location picker
        if (2 == locationItem.displayMode || locationItem.displayMode == 2) {
            // Mode 2 hides the picker and divider, while modes 1 and 3 make them visible, even
            // though setupViews adds them to the layout only in mode 1. This visibility decides
            // whether attachEvents installs the picker's click listener.
            selectLocationButton.visibility = View.GONE
            divider.visibility = View.GONE
        } else {
            selectLocationButton.visibility = View.VISIBLE
            divider.visibility = View.VISIBLE
        }
    }

    /*************************** PUBLIC METHODS */

    override fun setupViews() {
        // Detaching first is needed because addView rejects a view that already has a parent. Mode
        // 1 lays out the field, picker, divider and itinerary icon; modes 2 and 3 show the text
        // view and itinerary icon; any other mode leaves the container empty.
        containerLayout.removeAllViews()

        val locationItem = item as LocationItem

        when (locationItem.displayMode) {
            1 -> {
                containerLayout.addView(editText)
                containerLayout.addView(selectLocationButton)
                containerLayout.addView(divider)
                containerLayout.addView(itineraryButton)
            }
            2, 3 -> {
                containerLayout.addView(textView)
                containerLayout.addView(itineraryButton)
            }
        }


        // The container starts at column 0 of BaseWidget's tableRow and spans columnSpan columns,
        // with a bottom margin of the marginVertical1 dimension converted to whole pixels. The row
        // is then registered in rows.
        val params = TableRow.LayoutParams()
        params.column = 0
        params.span = locationItem.columnSpan
        params.setMargins(0, 0, 0, context.resources.getDimension(R.dimen.marginVertical1).toInt())
        tableRow.addView(containerLayout, params)

        rows.add(tableRow)

        // Sub-widgets build their own rows, but every one of those rows is hidden here and stays
        // hidden until something sets it visible again.
        forEachSubWidget {
            it.setupViews()
            it.rows.forEach { row ->
                row.isVisible = false
            }
        }
    }

    /**
     * Opens an itinerary to the text in textView, which the address observer keeps current.
     * Nothing happens without an attached activity, or when that text is null or blank.
     */
    private val itineraryClickListener = View.OnClickListener {
        activity?.let { activity ->
            textView.text?.let { endAddress ->
                if (!endAddress.isBlank())
                    (item as LocationItem).openInItinerary(endAddress, activity)
            }
        }
    }


    /**
     * Runs only when an activity is attached and ForbidClickHelper.true_Continue_False_BlockClick
     * returns true. For an editable item, mode 2 does nothing and the other modes hand the click
     * to ClickDispatcher with this widget and 2. A non-editable item is opened in view mode with
     * its stored address, or an empty string when address is null.
     */
    private val selectLocationClickListener = View.OnClickListener {
        activity?.let { activity ->
            if (ForbidClickHelper.true_Continue_False_BlockClick()) {
                if ((item as LocationItem).isEditable) {
                    if (2 == (item as LocationItem).displayMode || (item as LocationItem).displayMode == 2) return@let
                    ClickDispatcher(this@LocationWidget, 2).onClick(it)
                } else {
                    (item as LocationItem).openInViewMode((item as LocationItem).address ?: "", activity)
                }
            }
        }
    }

    /**
     * The address field's keyboard action publishes the item's values and lets the platform go on
     * with its default handling (the conditional-display widgets' editor action).
     */
    private val editorActionListener = TextView.OnEditorActionListener { _, _, _ ->
        (item as LocationItem).publishValues()
        false
    }

    override fun createViews() {

        // The container fills its parent. The field and the text view get weight 1 so they take
        // the space the wrap-content icons leave.
        containerLayout = LinearLayout(context)
        containerLayout.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )

        // Single-line field. IME_ACTION_NEXT moves on from the keyboard, and
        // IME_FLAG_NO_EXTRACT_UI stops the full-screen extract editor from covering the form in
        // landscape.
        editText = MyBusinessAutoCompleteTextView(context).apply {
            setSingleLine()
            maxLines = 1
            inputType = InputType.TYPE_CLASS_TEXT
            imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_NEXT
            weight = 1f
        }

        // Shows at most two lines, cut with an ending ellipsis. Its colour comes from the theme's
        // colorMyBusiness attribute, with mybusiness_colorPrimary as the fallback.
        textView = CustomFontTextView(context).apply {
            textSize = 18f
            textDirection = View.TEXT_DIRECTION_LOCALE
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            weight = 1f
            setTextColor(resolveThemeColor(context, R.attr.colorMyBusiness, R.color.mybusiness_colorPrimary))
        }

        selectLocationButton = AppCompatImageView(context).apply {
            // A freshly built view has no layout params yet, so the wrap-content fallback is what
            // is used here. Centre gravity keeps the icon vertically centred beside the text.
            val paramIcon = layoutParams as LinearLayout.LayoutParams?
                ?: LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            paramIcon.gravity = Gravity.CENTER
            layoutParams = paramIcon
            setImageResource(R.drawable.ic_place_black_24dp)
            // Padding is given in raw pixels; the larger end padding spaces the icon away from the
            // divider that follows it.
            setPaddingRelative(7, 7, 15, 7)
        }

        divider = View(context).apply {
            setBackgroundColor(resolveThemeColor(context, R.attr.colorMyBusinessDivider, R.color.mybusiness_divider_color))
            val param = LinearLayout.LayoutParams(
                resources.getDimension(R.dimen.separatorWidth).toInt(),
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            // The width comes from the separatorWidth dimension. The 30-pixel top and bottom
            // margins make the divider shorter than the row it fills.
            param.setMargins(0, 30, 0, 30)
            layoutParams = param
        }

        itineraryButton = AppCompatImageView(context).apply {
            val paramIcon = layoutParams as LinearLayout.LayoutParams?
                ?: LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            paramIcon.gravity = Gravity.CENTER
            layoutParams = paramIcon
            setImageResource(R.drawable.ic_directions_black_24dp)
            // The larger start padding spaces this icon away from the divider before it.
            setPaddingRelative(15, 7, 7, 7)
        }

        // The address item's autoCaps adds one capitalisation flag to the input type: 1 for all
        // characters, 2 for each word, 3 for each sentence. Any other value leaves plain
        // TYPE_CLASS_TEXT; for example, 2 gives TYPE_CLASS_TEXT or TYPE_TEXT_FLAG_CAP_WORDS.
        val addressItem = (item as LocationItem).locationAddressItem
        when (addressItem.autoCaps) {
            1 -> editText.inputType =
                editText.inputType or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            2 -> editText.inputType =
                editText.inputType or InputType.TYPE_TEXT_FLAG_CAP_WORDS
            3 ->
                editText.inputType =
                    editText.inputType or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        }

        // Sub-widget views are created after this widget's own, in insertion order.
        forEachSubWidget {
            it.createViews()
        }

    }

    override fun requestScrollIntoView() {
        // In mode 1 the address field takes focus before the scroll, so it becomes the keyboard
        // target; the other modes only scroll.
        if ((item as LocationItem).displayMode == 1) {
            editText.requestFocus()
            super.requestScrollIntoView()
        } else
            super.requestScrollIntoView()
    }

    override fun setDefaultColors() {
        // Tags the autocomplete with AddressWidget's simple class name and installs the
        // editor-action listener. Each sub-widget then applies its own defaults.
        editText.setAutoCompleteTAG(AddressWidget::class.java.simpleName)
        editText.setOnEditorActionListener(editorActionListener)
        subWidgets.forEach {
            it.value.setDefaultColors()
        }
    }

    /**
     * Repeats the layout choice of setupViews without touching tableRow or rows, so it only
     * changes what the existing container shows. It does not call updateItineraryButton or
     * reattach click listeners.
     */
    override fun onDisplayModeChanged(displayMode: Int) {
        containerLayout.removeAllViews()

        when (displayMode) {
            1 -> {
                containerLayout.addView(editText)
                containerLayout.addView(selectLocationButton)
                containerLayout.addView(divider)
                containerLayout.addView(itineraryButton)
            }
            2, 3 -> {
                containerLayout.addView(textView)
                containerLayout.addView(itineraryButton)
            }
        }

        forEachSubWidget {
            it.onDisplayModeChanged(displayMode)
        }
    }

    override fun attachEvents() {
        // The observer is registered only when the activity is a LifecycleOwner. Each new address
        // value becomes the text view's text and item.address, updates the itinerary icon, and
        // goes to each sub-widget's changeItineraryButtonState so sub-widgets can follow it.
        activity?.let { activity ->
            if (activity is LifecycleOwner) {
                (item as LocationItem).locationAddressItem.observeCurrentValue(activity as LifecycleOwner) { text ->
                    textView.text = text
                    (item as LocationItem).address = text

                    updateItineraryButton(text)
                    forEachSubWidget {
                        it.changeItineraryButtonState(text)
                    }
                }
            }
        }

        // Listeners go only to icons that are visible at this point. An icon hidden now gets no
        // listener, even if a later mode change shows it.
        if (selectLocationButton.visibility == View.VISIBLE)
            selectLocationButton.setOnClickListener(
                selectLocationClickListener
            )

        if (itineraryButton.visibility == View.VISIBLE)
            itineraryButton.setOnClickListener(itineraryClickListener)
        // Every edit clears the item's location and latLng, so typed text no longer carries a
        // previously resolved position. The raw text is then passed to each sub-widget's
        // setWidgetData.
        editText.afterTextChanged { source ->
            if (source.isNullOrBlank() || source.length < 3)
                (item as LocationItem).placeId = null
            (item as LocationItem).location = null
            (item as LocationItem).latLng = null

            forEachSubWidget {
                it.setWidgetData(source)
            }
        }

        // Sub-widget events are attached after this widget's own.
        forEachSubWidget {
            it.attachEvents()
        }
    }

    /**
     * Stores the activity and forwards it to every sub-widget. Returning this allows the chained
     * setProcessId call used in init.
     */
    override infix fun attachActivity(activity: Activity): BaseWidget {
        this.activity = activity
        forEachSubWidget { it.attachActivity(activity) }
        return this
    }

    /**
     * The data comes only from the item's extractData; the sub-widgets are not queried here.
     */
    override fun extractData2(): Any? {
        return (item as LocationItem).extractData()
    }

    override fun bindLiveData() {
        // The base binding runs before any sub-widget binds.
        super.bindLiveData()
        forEachSubWidget { it.bindLiveData() }
    }

    override fun setWidgetData(text: String?) {
        // Null or empty text is logged and ignored, which leaves the item unchanged; any other
        // text is parsed by the item with the second argument set to true.
        if (text == null || text.isEmpty()) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("LocationWidget", "setWidgetData"),
                "MY_BUSINESSWIDGET",
                "No data for this widget"
            )
            return
        }

        (item as LocationItem).parseData(text, true)
    }

    override fun setProcessId(processId: String) {
        // Stores the id through BaseWidget and passes it to each sub-widget, including those built
        // in init before an id was set.
        super.setProcessId(processId)

        subWidgets.forEach {
            it.value.setProcessId(processId)
        }
    }
}
