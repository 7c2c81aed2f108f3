/*
 * Builds an address field as a composite widget: while constructing, it reads the AddressItem's
 * sub-item map, picks a concrete widget for each entry by its type string, and stores the results
 * in subWidgets. The build, init, decoration, activity and process-id overrides then forward each
 * call to those children through forEachSubWidget. buildRow also copies the row children of
 * visible children into this widget's own rowChildren. Data enters and leaves through the
 * AddressItem itself, by parseData and extractData, rather than through the children.
 */
package com.dormeren.smartms.mybusiness.form.widget

import form.widget.SelectorWidget
import form.widget.StartStopWidget
import form.widget.UploadFileWidget

import android.app.Activity
import android.content.Context
import android.util.Pair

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

import form.widget.CurrencyWidget
import widgets.EmailWidget
import form.widget.InformationWidget
import widgets.NFCWidget
import form.widget.NotSupportedWidget
import form.widget.NumberWidget
import form.widget.PhoneNumberWidget
import form.widget.SeparatorWidget
import form.widget.SignatureWidget
import form.widget.TextWidget
import form.widget.UrlWidget
import form.widget.WebViewWidget
import widgets.WidgetHost

/**
 * Typed on AddressItem, so this.item is an AddressItem and the overridden host calls return
 * WidgetHost<AddressItem>.
 */
class AddressWidget(context: Context, item: AddressItem) :
    MBConditionalDisplayWidget<AddressItem>(context, item) {

    /**
     * Holds the children in creation order. It is declared with MBConditionalDisplayWidget
     * elements but is filled through a cast to ArrayList<WidgetHost<*>>, so with erased generics
     * it holds whichever WidgetHost the when block built; forEachSubWidget exposes them only as
     * WidgetHost.
     */
    val subWidgets = ArrayList<MBConditionalDisplayWidget<WidgetItem>>()

    init {
        // Entries are visited in the order this map iterates. The key is ignored, and only the
        // entry's type string decides which widget is built.
        val items = this.item.getSubWidgetItemsMap()
        items.forEach { (_, entry) ->
            val type = entry.type
            // An empty type string skips the entry: return@forEach acts like continue, so neither
            // a child nor a placeholder is added for it.
            if (type.isEmpty()) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("AddressWidget", "constructSubWidget"), "MY_BUSINESS",
                    "type is null or empty"
                )
                return@forEach
            }
            // Each branch logs, then casts the entry to the item class its widget takes. The cast
            // throws ClassCastException when the entry's class doesn't match its type string, for
            // example type "number" on a TextItem. Both "text" and "textarea" build a TextWidget
            // from a TextItem.
            val widget: WidgetHost<*> = when (type) {
                "text" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("AddressWidget", "constructSubWidget"), "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_TEXT_KEY"
                    )
                    TextWidget(this.context, entry as TextItem)
                }

                "info" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("AddressWidget", "constructSubWidget"), "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_INFORMATION_KEY"
                    )
                    InformationWidget(this.context, entry as InformationItem)
                }

                "textarea" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("AddressWidget", "constructSubWidget"), "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_TEXTAREA_KEY"
                    )
                    TextWidget(this.context, entry as TextItem)
                }

                "startstop" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("AddressWidget", "constructSubWidget"), "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_START_STOP_KEY"
                    )
                    StartStopWidget(this.context, entry as StartStopItem)
                }

                "number" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("AddressWidget", "constructSubWidget"), "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_NUMBER_KEY"
                    )
                    NumberWidget(this.context, entry as NumberItem)
                }

                "currency" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("AddressWidget", "constructSubWidget"), "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_CURRENCY_KEY"
                    )
                    CurrencyWidget(this.context, entry as CurrencyItem)
                }

                "selector" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("AddressWidget", "constructSubWidget"), "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_SELECTOR_KEY"
                    )
                    SelectorWidget(this.context, entry as SelectorItem)
                }

                "date" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("AddressWidget", "constructSubWidget"), "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_DATE_KEY"
                    )
                    DateTimeWidget(this.context, entry as DateTimeItem)
                }

                "phonenumber" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("AddressWidget", "constructSubWidget"), "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_PHONENUMBER_KEY"
                    )
                    PhoneNumberWidget(this.context, entry as PhoneNumberItem)
                }

                "email" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("AddressWidget", "constructSubWidget"), "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_EMAIL_KEY"
                    )
                    EmailWidget(this.context, entry as EmailItem)
                }

                "url" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("AddressWidget", "constructSubWidget"), "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_URL_KEY"
                    )
                    UrlWidget(this.context, entry as UrlItem)
                }

                "qrcode" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("AddressWidget", "constructSubWidget"), "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_QR_CODE_KEY"
                    )
                    QRCodeWidget(this.context, entry as QRCodeItem)
                }

                "barcode" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("AddressWidget", "constructSubWidget"), "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_BARCODE_KEY"
                    )
                    BarcodeWidget(this.context, entry as BarcodeItem)
                }

                "doodle" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("AddressWidget", "haveChanges"), "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_SIGNATURE_KEY"
                    )
                    DoodleWidget(this.context, entry as DoodleItem)
                }

                "signature" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("AddressWidget", "constructSubWidget"), "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_SIGNATURE_KEY"
                    )
                    SignatureWidget(this.context, entry as SignatureItem)
                }

                "nfc" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("AddressWidget", "constructSubWidget"), "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_NFC_KEY"
                    )
                    NFCWidget(this.context, entry as NFCItem)
                }

                "file" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("AddressWidget", "constructSubWidget"), "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_FILE_KEY"
                    )
                    UploadFileWidget(this.context, entry as UploadFileItem)
                }

                "webview" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("AddressWidget", "constructSubWidget"), "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_WEBVIEW_KEY"
                    )
                    WebViewWidget(this.context, entry as WebViewItem)
                }

                "separator" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("AddressWidget", "constructSubWidget"), "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_SEPARATOR_KEY"
                    )
                    SeparatorWidget(this.context, entry as SeparatorItem)
                }

                "location" -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("AddressWidget", "constructSubWidget"), "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_LOCATION_KEY"
                    )
                    LocationWidget(this.context, entry as LocationItem)
                }

                else -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("AddressWidget", "constructSubWidget"),
                        "MY_BUSINESS",
                        "NotSupportedWidget widget type"
                    )
                    // Any type string not matched above, such as "map", lands here, and the entry
                    // must then be a NotSupportedItem for the cast to pass.
                    NotSupportedWidget(this.context, entry as NotSupportedItem)
                }
            }
            // Children receive the activity and process id here only if both are already set while
            // this constructor runs. If not, they get them later, when withActivity and
            // forProcessUuid below forward the values.
            if (activity != null && processUuid != null) {
                widget.withActivity(activity!!).forProcessUuid(processUuid!!)
            }
            // The sub widget is stored without a check of its element type
            (subWidgets as ArrayList<WidgetHost<*>>).add(widget)
        }
    }

    /**
     * Single place that walks the children, so each delegating override below reaches all of them
     * in the order they were added.
     */
    fun forEachSubWidget(action: (WidgetHost<out WidgetItem>) -> Unit) {
        subWidgets.forEach(action)
    }

    override fun buildRow() {
        // For each child: build, lay out, then add its rowChildren to this widget's rowChildren,
        // but only if the child reports itself visible. Hidden children are still built but add
        // nothing. The additions follow subWidgets order and go after whatever rowChildren already
        // holds.
        forEachSubWidget {
            it.buildRow()
            it.layoutRow()
            if (it.isVisibleInRow()) {
                rowChildren.addAll(it.rowChildren)
            }
        }
    }

    override fun buildRow(mode: Int) {
        // Unlike buildRow(), the mode variant only forwards to the children and copies no row
        // children into this widget.
        forEachSubWidget { it.buildRow(mode) }
    }

    override fun initData() {
        // Forwards to each child without calling the superclass version, unlike initListeners and
        // prepareFieldDecoration below.
        forEachSubWidget { it.initData() }
    }

    override fun initEvents() {
        // Forwards to each child only, with no superclass call.
        forEachSubWidget { it.initEvents() }
    }

    override fun initListeners() {
        // The address widget's own listeners are set up before those of its children.
        super.initListeners()
        forEachSubWidget { it.initListeners() }
    }

    override fun initView() {
        // Forwards to each child only, so this widget creates no view of its own here.
        forEachSubWidget { it.initView() }
    }

    override fun prepareFieldDecoration(gridColumns: Int) {
        // gridColumns passes through unchanged, so the children decorate against the same column
        // count as the address field itself.
        super.prepareFieldDecoration(gridColumns)
        forEachSubWidget { it.prepareFieldDecoration(gridColumns) }
    }

    override fun setWidgetData(data: String?) {
        // Null or empty input is only logged; the item keeps its current data and the children are
        // not touched.
        if (data.isNullOrEmpty()) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("AddressWidget", "setWidgetData"), "MY_BUSINESSWIDGET",
                "No data for this widget."
            )
        } else {
            // data is smart-cast to a non-null String because isNullOrEmpty() returned false.
            // Parsing goes into the shared AddressItem, not into each child.
            item.parseData(data, true)
        }
    }

    override fun forProcessUuid(processId: String): WidgetHost<AddressItem> {
        // The widget's own state is set first, then each child's, and this is returned so callers
        // can chain calls, as init does on each child.
        super.forProcessUuid(processId)
        forEachSubWidget { it.forProcessUuid(processId) }
        return this
    }

    override fun withActivity(activity: Activity): WidgetHost<AddressItem> {
        // Same order as forProcessUuid: this widget first, then every child, then this is returned
        // for chaining.
        super.withActivity(activity)
        forEachSubWidget { it.withActivity(activity) }
        return this
    }

    override fun getData(): Any {
        // Returns whatever the AddressItem extracts; the children's own getData results are not
        // consulted here.
        return item.extractData()
    }
}
