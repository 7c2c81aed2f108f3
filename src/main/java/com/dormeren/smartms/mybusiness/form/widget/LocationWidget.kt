/*
 * Renders a form field for a location: an address input or read-only text, a select-location
 * button, a divider and an itinerary button, plus nested sub-widgets built by type from the item's
 * subWidgetItemsMap. initView must run before initData, initEvents, updateButtonStates and
 * buildRow, since it assigns the lateinit views those methods read. Every lifecycle call, and
 * withActivity and forProcessUuid, is forwarded to each sub-widget through forEachSubWidget. Text
 * typed into the input is trimmed and pushed into item.locationAddressItem, where it also drives
 * the itinerary button state. The item's LiveData is observed back into this widget. buildRow
 * emits this widget's row first, then the rows of displayed sub-widgets.
 */
package com.dormeren.smartms.mybusiness.form.widget

import form.widget.SelectorWidget
import form.widget.StartStopWidget
import form.widget.UploadFileWidget

import app.conversation.LiveDataObserver

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TableRow

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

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
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetItem
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import com.dormeren.smartms.ui.view.customfont.MyBusinessAutoCompleteTextView
import com.teamontherun.R

import theme.ThemeUtil

import form.widget.CurrencyWidget
import widgets.EmailWidget
import form.widget.InformationWidget
import widgets.LocationClickListener
import form.widget.NfcWidget
import form.widget.NotSupportedWidget
import form.widget.NumberWidget
import form.widget.PhoneNumberWidget
import form.widget.SeparatorWidget
import form.widget.SignatureWidget
import form.widget.TextWidget
import form.widget.UrlWidget
import form.widget.WebViewWidget
import widgets.WidgetHost

class LocationWidget(
    context: Context,
    item: LocationItem
) : MBConditionalDisplayWidget<LocationItem>(context, item) {

    /**
     * Views assigned only in initView; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var editText: MyBusinessAutoCompleteTextView
    lateinit var textView: CustomFontTextView
    lateinit var selectLocationButton: AppCompatImageView
    lateinit var itineraryButton: AppCompatImageView
    lateinit var containerLayout: LinearLayout
    lateinit var divider: View
    /**
     * Declared above the init block because property initializers and init blocks run in source
     * order, so the map must exist before sub-widgets are put into it. Being a LinkedHashMap, it
     * keeps insertion order, and forEachSubWidget visits sub-widgets in that order.
     */
    val subWidgets = LinkedHashMap<String, WidgetHost<WidgetItem>>()

    init {
        item.subWidgetItemsMap.forEach {

            val key = it.key
            val subWidgetItem = it.value
            val type = subWidgetItem.type

            // An entry with a null or empty type is logged and skipped, so it gets no sub-widget
            // at all.
            if (type.isNullOrEmpty()) {

                STWLoggerHelper.LOGGER.d(
                    Pair.create("LocationWidget", "constructSubWidget"),
                    "MY_BUSINESS",
                    "type is null or empty"
                )
                return@forEach
            }

            // Several type strings share a widget class: "number" and "accuracy" both yield
            // NumberWidget, "text" and "textarea" both yield TextWidget, and "location" yields
            // AddressWidget. Each branch casts the item to the class it expects, so an item whose
            // class disagrees with its type string throws ClassCastException. That includes an
            // unknown type whose item is not a NotSupportedItem.
            val widget = when (type) {
                "number",
                "accuracy" -> {

                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = NUMBER_KEY"
                    )
                    NumberWidget(context, subWidgetItem as NumberItem)
                }
                "startstop" -> {

                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = START_STOP_KEY"
                    )
                    StartStopWidget(context, subWidgetItem as StartStopItem)
                }
                "textarea" -> {

                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = TEXTAREA_KEY"
                    )
                    TextWidget(context, subWidgetItem as TextItem)
                }
                "text" -> {

                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = TEXT_KEY"
                    )
                    TextWidget(context, subWidgetItem as TextItem)
                }
                "email" -> {

                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = EMAIL_KEY"
                    )
                    EmailWidget(context, subWidgetItem as EmailItem)
                }
                "url" -> {

                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = URL_KEY"
                    )
                    UrlWidget(context, subWidgetItem as UrlItem)
                }
                "phonenumber" -> {

                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = PHONENUMBER_KEY"
                    )
                    PhoneNumberWidget(context, subWidgetItem as PhoneNumberItem)
                }
                "barcode" -> {

                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = BARCODE_KEY"
                    )
                    BarcodeWidget(context, subWidgetItem as BarcodeItem)
                }
                "qrcode" -> {

                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = QR_CODE_KEY"
                    )
                    QRCodeWidget(context, subWidgetItem as QRCodeItem)
                }
                "date" -> {

                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = DATE_KEY"
                    )
                    DateTimeWidget(context, subWidgetItem as DateTimeItem)
                }
                "info" -> {

                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = INFORMATION_KEY"
                    )
                    InformationWidget(context, subWidgetItem as InformationItem)
                }
                "signature" -> {

                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = SIGNATURE_KEY"
                    )
                    SignatureWidget(context, subWidgetItem as SignatureItem)
                }
                "file" -> {

                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = FILE_KEY"
                    )
                    UploadFileWidget(context, subWidgetItem as UploadFileItem)
                }
                "nfc" -> {

                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = NFC_KEY"
                    )
                    NfcWidget(context, subWidgetItem as NFCItem)
                }
                "doodle" -> {

                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "haveChanges"),
                        "MY_BUSINESS",
                        "create widget with type key = SIGNATURE_KEY"
                    )
                    DoodleWidget(context, subWidgetItem as DoodleItem)
                }
                "currency" -> {

                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = CURRENCY_KEY"
                    )
                    CurrencyWidget(context, subWidgetItem as CurrencyItem)
                }
                "separator" -> {

                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = SEPARATOR_KEY"
                    )
                    SeparatorWidget(context, subWidgetItem as SeparatorItem)
                }
                "selector" -> {

                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = SELECTOR_KEY"
                    )
                    SelectorWidget(context, subWidgetItem as SelectorItem)
                }
                "webview" -> {

                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = WEBVIEW_KEY"
                    )
                    WebViewWidget(context, subWidgetItem as WebViewItem)
                }
                "location" -> {

                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = LOCATION_KEY"
                    )
                    AddressWidget(context, subWidgetItem as AddressItem)
                }
                else -> {

                    STWLoggerHelper.LOGGER.d(
                        Pair.create("LocationWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "NotSupportedWidget widget type"
                    )
                    NotSupportedWidget(context, subWidgetItem as NotSupportedItem)
                }
            }

            // The sub-widget is bound to an activity and process id only when this widget already
            // holds both at construction time. Otherwise binding happens later through the
            // withActivity and forProcessUuid overrides.
            activity?.also { acti ->
                processId?.also { id ->
                    widget.withActivity(acti).forProcessUuid(id)
                }
            }
            subWidgets[key] = widget
        }
    }

    /**
     * These two listeners differ only by the integer handed to LocationClickListener. Both are
     * created after the init block, with this widget as target.
     */
    val selectLocationListener: View.OnClickListener = LocationClickListener(this, 0)
    val itineraryListener: View.OnClickListener = LocationClickListener(this, 1)

    override fun initData() {
        // The autocomplete is tagged with AddressWidget's simple class name rather than this
        // class's.
        editText.setAutoCompleteTAG(AddressWidget::class.java.simpleName)
        editText.setOnEditorActionListener(editorActionListener)
        // Sub-widget data is initialised after this widget's own input is configured.
        forEachSubWidget { initData() }
    }

    override fun initEvents() {

        // The LiveData is observed only when the activity is an AppCompatActivity, since observe
        // needs a LifecycleOwner. With any other activity, value changes are not pushed back into
        // this widget.
        activity?.also {
            if (it is AppCompatActivity) {
                item.locationAddressItem.currentValue.observe(it, LiveDataObserver(this))
            }
        }

        // Click listeners are attached only to buttons that are visible when initEvents runs. A
        // button made visible later by updateButtonStates has no listener unless initEvents runs
        // again.
        if (selectLocationButton.visibility == View.VISIBLE) {
            selectLocationButton.setOnClickListener(selectLocationListener)
        }
        if (itineraryButton.visibility == View.VISIBLE) {
            itineraryButton.setOnClickListener(itineraryListener)
        }

        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Input is trimmed before storing, so "  Main St " is saved as "Main St", and
                // whitespace-only input counts as empty.
                val newInput = editable.toString().trim()
                item.locationAddressItem.updateCurrentValue(newInput)
                // Trimmed-empty input greys out and disables the itinerary button.
                updateButtonStates(newInput)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        }
        )
        // Sub-widget events are wired after this widget's own listeners.
        forEachSubWidget { initEvents() }
    }

    override fun initListeners() {
        // The base class sets up its listeners before the sub-widgets do.
        super.initListeners()
        forEachSubWidget { initListeners() }
    }

    override fun initView() {
        // A fresh container is created on each initView call. It fills the parent in both
        // directions.
        containerLayout = LinearLayout(context).also {
            it.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        }

        // A single-line plain-text field whose IME action is "next", so the keyboard moves focus
        // onward instead of inserting a newline.
        editText = MyBusinessAutoCompleteTextView(context).apply {
            setSingleLine()
            maxLines = 1
            inputType = InputType.TYPE_CLASS_TEXT
            imeOptions = EditorInfo.IME_ACTION_NEXT
            weight = 1f
        }

        // Read-only rendering used in display modes 2 and 3. It shows at most two lines,
        // ellipsized at the end, in the theme's primary text colour.
        textView = CustomFontTextView(context).apply {
            textSize = 18f
            textDirection = View.TEXT_DIRECTION_LOCALE
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            weight = 1f
            setTextColor(
                ThemeUtil.resolveColor(
                    context,
                    R.attr.smColorPrimaryText,
                    R.color.colorPrimaryText
                )
            )
        }

        selectLocationButton = AppCompatImageView(context).apply {
            // A newly constructed view has no layout params, so WRAP_CONTENT params are created
            // here and then centred.
            val layoutParams = this.layoutParams as LinearLayout.LayoutParams?
                    ?: LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
            layoutParams.gravity = Gravity.CENTER
            setLayoutParams(layoutParams)
            setImageResource(R.drawable.ic_my_business_location)
            // Padding values are raw pixels. The end padding of 15 here and the start padding of
            // 15 on the itinerary button leave equal space on both sides of the divider.
            setPaddingRelative(7, 7, 15, 7)
        }
        divider = View(context).apply {
            setBackgroundColor(ThemeUtil.resolveColor(context, R.attr.divider, R.color.divider))
            // The width comes from the divider_width dimension and the height matches the parent.
            // The 30-pixel top and bottom margins make the divider shorter than the row.
            layoutParams = LinearLayout.LayoutParams(
                resources.getDimension(R.dimen.divider_width).toInt(),
                LinearLayout.LayoutParams.MATCH_PARENT
            ).apply {
                setMargins(0, 30, 0, 30)
            }
        }

        itineraryButton = AppCompatImageView(context).apply {
            val layoutParams = this.layoutParams as LinearLayout.LayoutParams?
                    ?: LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
            layoutParams.gravity = Gravity.CENTER
            setLayoutParams(layoutParams)
            setImageResource(R.drawable.ic_address_widget_itinerary)
            setPaddingRelative(15, 7, 7, 7)
        }
        // Capitalisation flags are OR-ed onto TYPE_CLASS_TEXT: 3 gives sentences, 2 gives words
        // and 1 gives characters. For example, autoCaps 2 makes the keyboard capitalise each word.
        // Any other value leaves plain text without auto-capitalisation.
        when (item.locationAddressItem.autoCaps) {
            3 -> editText.inputType = editText.inputType or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            2 -> editText.inputType = editText.inputType or InputType.TYPE_TEXT_FLAG_CAP_WORDS
            1 -> editText.inputType = editText.inputType or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
        }
        // Sub-widget views are created last, after all of this widget's own views exist.
        forEachSubWidget { initView() }
    }

    override fun setWidgetData(value: String?) {
        // Null or empty input is logged and ignored, so the item keeps its current value.
        if (value.isNullOrEmpty()) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("LocationWidget", "setWidgetData"),
                "MY_BUSINESSWIDGET",
                "No data for this widget"
            )

            return
        }
        value.run {
            // A non-empty string goes to the item's parseData with true as the second argument.
            // This widget does not touch its views here; updates reach them through the item.
            item.parseData(
                this,
                true
            )
        }
    }

    /**
     * Binds this widget first and then every sub-widget, and returns this so calls can be chained
     * with forProcessUuid.
     */
    override fun withActivity(activity: Activity): WidgetHost<LocationItem> {
        super.withActivity(activity)
        forEachSubWidget { withActivity(activity) }
        return this
    }

    /**
     * The action runs with each sub-widget as its receiver. So forEachSubWidget { initView() }
     * calls the sub-widget's initView, not this widget's. Inside the lambda, this widget must be
     * reached as this@LocationWidget.
     */
    fun forEachSubWidget(action: WidgetHost<out WidgetItem>.() -> Unit): Unit {
        for (subWidget in subWidgets) {
            action(subWidget.value)
        }
    }

    /**
     * Expects already-trimmed text. Empty input tints the itinerary button with the
     * no-authorization colour and disables it; any other input clears the tint and enables it.
     */
    fun updateButtonStates(input: String) {
        if (input.isEmpty()) {
            itineraryButton.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.my_business_no_authorization_label
                )
            )
            itineraryButton.isEnabled = false
        } else {
            itineraryButton.clearColorFilter()
            itineraryButton.isEnabled = true
        }

        // Display mode 2 hides the select button and divider. Every other mode shows them, even
        // though buildRow does not place them in the container for mode 3.
        if (2 == item.displayMode || item.displayMode == 2) {
            selectLocationButton.visibility = View.GONE
            divider.visibility = View.GONE
        } else {
            selectLocationButton.visibility = View.VISIBLE
            divider.visibility = View.VISIBLE
        }
    }

    override fun buildRow() {

        // Clearing the container first lets buildRow run more than once. Adding a view that
        // already has a parent would throw IllegalStateException.
        containerLayout.removeAllViews()
        // Modes 2 and 3 show the read-only text with the itinerary button. Mode 1 shows the
        // editable input, select button, divider and itinerary button. Any other mode leaves the
        // container empty but still adds it to the row.
        when (item.displayMode) {
            2, 3 -> {
                containerLayout.addView(textView)
                containerLayout.addView(itineraryButton)
            }
            1 -> {
                containerLayout.addView(editText)
                containerLayout.addView(selectLocationButton)
                containerLayout.addView(divider)
                containerLayout.addView(itineraryButton)
            }
        }

        // The container starts at column 0 and spans item.columnSpan table columns. A bottom
        // margin separates it from the next row.
        val layoutParams = TableRow.LayoutParams()
        layoutParams.column = 0
        layoutParams.span = item.columnSpan
        layoutParams.setMargins(0, 0, 0, context.resources.getDimension(R.dimen.my_business_general_margin).toInt())

        row.addView(containerLayout, layoutParams)
        // This widget's row goes into rows before any sub-widget rows, so the location row always
        // comes first.
        rows.add(row)
        // Each sub-widget builds its rows and runs afterRowBuilt. Its rows are appended to this
        // widget's rows only when it is displayed, so hidden sub-widgets add no table rows.
        forEachSubWidget {
            buildRow()
            afterRowBuilt()
            if (isDisplayed) {
                this@LocationWidget.rows.addAll(this.rows)
            }
        }
    }

    /**
     * Rearranges the existing container for the given mode using the same layout as buildRow. It
     * adds no row, so the container must already be in a row from buildRow. Sub-widgets are
     * rebuilt for the same mode.
     */
    override fun buildRowForMode(displayMode: Int) {

        containerLayout.removeAllViews()
        when (displayMode) {
            2, 3 -> {
                containerLayout.addView(textView)
                containerLayout.addView(itineraryButton)
            }
            1 -> {
                containerLayout.addView(editText)
                containerLayout.addView(selectLocationButton)
                containerLayout.addView(divider)
                containerLayout.addView(itineraryButton)
            }
        }

        forEachSubWidget {
            buildRowForMode(displayMode)
            afterRowBuilt()
        }
    }

    /**
     * Data comes straight from the item, so it reflects whatever the TextWatcher and LiveData last
     * stored there, not the views.
     */
    override fun extractData(): Any? = item.extractData()

    /**
     * Records the process id on this widget first, then on every sub-widget, and returns this for
     * chaining.
     */
    override fun forProcessUuid(processId: String): WidgetHost<LocationItem> {
        super.forProcessUuid(processId)
        forEachSubWidget { forProcessUuid(processId) }
        return this
    }
}
