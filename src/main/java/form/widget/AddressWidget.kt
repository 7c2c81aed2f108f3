/*
 * Builds one child widget for each entry of the AddressItem's sub-widget map and forwards most
 * widget calls to those children through forEachSubWidget, in list order. These calls include
 * activity and process id attachment, view creation, layout, events, live data, display mode,
 * colors and itinerary text. The address data itself is parsed into and extracted from the
 * AddressItem, not read from the children. Each child gets a change listener that carries its own
 * index, so a change re-runs validateFrom on the children after it. A checked-state change only
 * toggles the first two rows.
 */
package form.widget

import android.app.Activity
import android.content.Context
import android.util.Pair
import android.view.View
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

class AddressWidget(context: Context, item: AddressItem) : ConditionalWidgetBase(context, item) {
    /**
     * Holds the children in creation order, and a child's position here is the index its
     * ActionSupplier carries. It must stay declared above the init block, because Kotlin runs
     * property initialisers and init blocks in textual order, and handleSubWidgets adds to this
     * list.
     */
    val subWidgets = ArrayList<BaseWidget>()

    /**
     * Runs after the superclass constructor and after subWidgets is initialised, so children exist
     * from construction onward.
     */
    init {
        handleSubWidgets()
    }

    /**
     * The single loop used by every forwarding override.
     */
    fun forEachSubWidget(operation: (BaseWidget) -> Unit) {
        subWidgets.forEach(operation)
    }

    /**
     * Only the children set up views; no super call is made.
     */
    override fun setupViews() {
        forEachSubWidget { it.setupViews() }
    }

    /**
     * Pushes the new mode into each child's displayMode property without calling super.
     */
    override fun onDisplayModeChanged(displayMode: Int) {
        forEachSubWidget { it.displayMode = displayMode }
    }

    /** The enclosing location widget's address text goes on to this widget's own sub-widgets. */
    override fun changeItineraryButtonState(text: String) {
        forEachSubWidget { it.changeItineraryButtonState(text) }
    }

    /**
     * Walks the children from index from to the end and stops at the first whose hasValidData()
     * returns true: that child is asked to scroll into view and false is returned. The return
     * inside forEach leaves validateFrom itself, because forEach is inline. If no child matches,
     * or the range is empty, the result is true. Example: with 4 children and from = 2, only
     * children 2 and 3 are checked; with from = 4 or more, nothing is checked and true is
     * returned. A negative from makes slice throw.
     */
    fun validateFrom(from: Int): Boolean {
        subWidgets.slice(from until subWidgets.size).forEach {
            if (it.hasValidData()) {
                it.requestScrollIntoView()
                return false
            }
        }
        return true
    }

    /**
     * Scrolls this widget first, then runs validateFrom over all children, which may scroll a
     * child as well; the Boolean result is discarded.
     */
    override fun requestScrollIntoView() {
        super.requestScrollIntoView()
        validateFrom(0)
    }

    /**
     * Null or empty data is only logged and leaves the item untouched. Otherwise the text is
     * parsed into the AddressItem with true as the second argument, and the children are not
     * updated here. Because of the elvis operator, the log line also runs if parseData itself
     * returns null.
     */
    override fun setWidgetData(data: String?) {
        data?.takeIf { it.isNotEmpty() }?.let { (item as AddressItem).parseData(data, true) }
            ?: STWLoggerHelper.LOGGER.d(
                Pair.create("AddressWidget", "setWidgetData"),
                "MY_BUSINESSWIDGET",
                "No data for this widget."
            )
    }

    /**
     * The result comes from the AddressItem alone, without asking any child for its data.
     */
    override fun extractData2() = (item as AddressItem).extractData()

    /**
     * Keeps the base bookkeeping through super, then copies the same id to every child.
     */
    override fun setProcessId(processId: String) {
        super.setProcessId(processId)
        forEachSubWidget { it.setProcessId(processId) }
    }

    /**
     * Both rows follow the checked state, and any rows after the second are left as they are. rows
     * must hold at least two views when this runs, or the indexing throws.
     */
    override fun onCheckedChanged(isChecked: Boolean) {
        rows[0].visibility =
            if (isChecked) View.VISIBLE else View.GONE
        rows[1].visibility =
            if (isChecked) View.VISIBLE else View.GONE
    }

    /**
     * Colors are reset only on the children.
     */
    override fun setDefaultColors() {
        forEachSubWidget {
            it.setDefaultColors()
        }
    }

    /**
     * Stores the activity without calling super and passes it to each child, ignoring what the
     * children return; it returns this so calls can be chained.
     */
    override fun attachActivity(activity: Activity): BaseWidget {
        this.activity = activity
        forEachSubWidget { it.attachActivity(activity) }
        return this
    }

    /**
     * Events are attached only on the children.
     */
    override fun attachEvents() {
        forEachSubWidget { it.attachEvents() }
    }

    /**
     * Base binding runs first, then each child binds its own live data.
     */
    override fun bindLiveData() {
        super.bindLiveData()
        forEachSubWidget {
            it.bindLiveData()
        }
    }

    /**
     * Only the children create views.
     */
    override fun createViews() {
        forEachSubWidget {
            it.createViews()
        }
    }

    /**
     * The base layout is built first, then each child builds its layout with the same mode.
     */
    override fun buildLayout(displayMode: Int) {
        super.buildLayout(displayMode)
        forEachSubWidget {
            it.buildLayout(displayMode)
        }
    }

    /**
     * Turns each map entry into a widget chosen by its type string, and the map's iteration order
     * fixes each child's index. An empty type is logged and the entry is skipped, so it takes no
     * index. Each known type casts the entry's item to the matching item class before
     * construction, and a mismatch throws ClassCastException. Any unlisted type is cast to
     * NotSupportedItem in the same way. Both "text" and "textarea" produce a TextWidget.
     */
    private fun handleSubWidgets() {
        val addressItem = item as AddressItem
        for (field in addressItem.subWidgetItemsMap.entries) {
            val currentItem = field.value
            val currentType = currentItem.type
            if(currentType.isEmpty()){
                STWLoggerHelper.LOGGER.d(Pair.create("AddressWidget", "constructSubWidget"), "MY_BUSINESS", "type is null or empty")
            }
            else {
                val currentSubWidget = when (currentType) {
                    "selector" -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("AddressWidget", "constructSubWidget"),
                            "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_SELECTOR_KEY"
                        )
                        SelectorWidget(context, (currentItem as SelectorItem))
                    }
                    "number" -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("AddressWidget", "constructSubWidget"),
                            "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_NUMBER_KEY"
                        )
                        NumberWidget(context, (currentItem as NumberItem))
                    }
                    "textarea" -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("AddressWidget", "constructSubWidget"),
                            "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_TEXTAREA_KEY"
                        )
                        TextWidget(context, (currentItem as TextItem))
                    }
                    "text" -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("AddressWidget", "constructSubWidget"),
                            "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_TEXT_KEY"
                        )
                        TextWidget(context, (currentItem as TextItem))
                    }
                    "qrcode" -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("AddressWidget", "constructSubWidget"),
                            "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_QR_CODE_KEY"
                        )
                        QRCodeWidget(context, (currentItem as QRCodeItem))
                    }
                    "barcode" -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("AddressWidget", "constructSubWidget"),
                            "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_BARCODE_KEY"
                        )
                        BarcodeWidget(context, (currentItem as BarcodeItem))
                    }
                    "phonenumber" -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("AddressWidget", "constructSubWidget"),
                            "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_PHONENUMBER_KEY"
                        )
                        PhoneNumberWidget(context, (currentItem as PhoneNumberItem))
                    }
                    "nfc" -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("AddressWidget", "constructSubWidget"),
                            "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_NFC_KEY"
                        )
                        NfcWidget(context, (currentItem as NFCItem))
                    }
                    "webview" -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("AddressWidget", "constructSubWidget"),
                            "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_WEBVIEW_KEY"
                        )
                        WebViewWidget(context, (currentItem as WebViewItem))
                    }
                    "url" -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("AddressWidget", "constructSubWidget"),
                            "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_URL_KEY"
                        )
                        UrlWidget(context, (currentItem as UrlItem))
                    }
                    "date" -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("AddressWidget", "constructSubWidget"),
                            "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_DATE_KEY"
                        )
                        DateTimeWidget(context, (currentItem as DateTimeItem))
                    }
                    "startstop" -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("AddressWidget", "constructSubWidget"),
                            "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_START_STOP_KEY"
                        )
                        StartStopWidget(context, (currentItem as StartStopItem))
                    }
                    "file" -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("AddressWidget", "constructSubWidget"),
                            "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_FILE_KEY"
                        )
                        UploadFileWidget(context, (currentItem as UploadFileItem))
                    }
                    "info" -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("AddressWidget", "constructSubWidget"),
                            "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_INFORMATION_KEY"
                        )
                        InformationWidget(context, (currentItem as InformationItem))
                    }
                    "separator" -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("AddressWidget", "constructSubWidget"),
                            "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_SEPARATOR_KEY"
                        )
                        SeparatorWidget(context, (currentItem as SeparatorItem))
                    }
                    "signature" -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("AddressWidget", "constructSubWidget"),
                            "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_SIGNATURE_KEY"
                        )
                        SignatureWidget(context, (currentItem as SignatureItem))
                    }
                    "doodle" -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("AddressWidget", "haveChanges"),
                            "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_SIGNATURE_KEY"
                        )
                        DoodleWidget(context, (currentItem as DoodleItem))
                    }
                    "email" -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("AddressWidget", "constructSubWidget"),
                            "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_EMAIL_KEY"
                        )
                        EmailFieldWidget(context, (currentItem as EmailItem))
                    }
                    "currency" -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("AddressWidget", "constructSubWidget"),
                            "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_CURRENCY_KEY"
                        )
                        CurrencyWidget(context, (currentItem as CurrencyItem))
                    }
                    "location" -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("AddressWidget", "constructSubWidget"),
                            "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_LOCATION_KEY"
                        )
                        LocationWidget(context, (currentItem as LocationItem))
                    }
                    else -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("AddressWidget", "constructSubWidget"),
                            "MY_BUSINESS",
                            "NotSupportedWidget widget type"
                        )
                        NotSupportedWidget(
                            context, (currentItem as NotSupportedItem)
                        )
                    }
                }
                // The activity and process id are handed over here only when both are already
                // present on this widget. Otherwise the child gets them only if attachActivity or
                // setProcessId is called on this widget afterwards, since both forward to every
                // child. processId!! relies on the null check just above.
                activity?.let {
                    if(processId != null) {
                        currentSubWidget.attachActivity(it).apply {
                            setProcessId(this@AddressWidget.processId!!)
                        }
                    }
                }

                // Adding first makes size - 1 the new child's index. For example, the third child
                // added gets index 2, so its changes re-validate from index 3 onward.
                subWidgets.add(currentSubWidget)
                subWidgets.last().changeListener = ActionSupplier(subWidgets.size - 1, this)
            }
        }
    }

    // Re-validates the sub-widgets placed after the one at the given index.
    private class ActionSupplier(
        val index: Int,
        val addressWidget: AddressWidget
    ): () -> Boolean {
        /**
         * Any change re-checks only the widgets that come after the one that changed.
         */
        override fun invoke(): Boolean = addressWidget.validateFrom(index + 1)
    }
}
