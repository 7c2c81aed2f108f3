/*
 * Turns a list of form blocks into a RecyclerView list in which each block gives one label row
 * followed by one row per field, and each field row shows the views of a widget chosen by the
 * field's model type. The constructor flattens the blocks into a fixed row list and records where
 * each block's header row sits. onCreateViewHolder builds either a label view or a stretched
 * TableLayout, and onBindViewHolder fills it. A widget is created the first time its row is bound,
 * set up with the process id, activity and display mode, and cached by uuid, so later binds reuse
 * it and only move its views into the recycled row. validateFrom walks the cached widgets in
 * creation order and stops at the first one whose hasValidData() returns true.
 */
package adapter

import android.app.Activity
import android.content.Context
import android.util.Pair
import android.view.ViewGroup
import android.widget.TableLayout

import androidx.recyclerview.widget.RecyclerView

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.AddressItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.BarcodeItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.BlockModel
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.CallProcessItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ContactItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.CurrencyItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.DateTimeItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.DoodleItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.EmailItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ExternalItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.HTMLItem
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
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.TableItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.TextItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.UploadFileItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.UrlItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WebViewItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetItem
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessBlockLabelView

import form.widget.AddressWidget
import form.widget.BarcodeWidget
import form.widget.BaseWidget
import form.widget.CallProcessWidget
import form.widget.ConditionalWidgetBase
import form.widget.ContactWidget
import form.widget.CurrencyWidget
import form.widget.DateTimeWidget
import form.widget.DoodleWidget
import form.widget.EmailFieldWidget
import form.widget.ExternalWidget
import form.widget.HtmlWidget
import form.widget.InformationWidget
import form.widget.NfcWidget
import form.widget.NotSupportedWidget
import form.widget.NumberWidget
import form.widget.PhoneNumberWidget
import form.widget.QRCodeWidget
import form.widget.SelectorWidget
import form.widget.SeparatorWidget
import form.widget.SignatureWidget
import form.widget.StartStopWidget
import form.widget.TableWidget
import form.widget.TextWidget
import form.widget.UploadFileWidget
import form.widget.UrlWidget
import form.widget.WebViewWidget


/**
 * A null models list gives an adapter with no rows. When tag is non-null it is passed to every
 * widget as its process id. displayMode is passed to every widget's rebuild. dataListener and
 * valueChangedListener are handed only to barcode, NFC and QR code widgets and to selector widgets
 * whose subType is "dropdown".
 */
class BlockWidgetAdapter(
        private val context: Context,
        private val activity: Activity,
        models: ArrayList<BlockModel>?,
        private val tag: String?,
        private val displayMode: Int,
        private val dataListener: ((WidgetItem, Any, ArrayList<String>, (Any) -> Unit) -> Unit)?,
        private val valueChangedListener: ((Any) -> Any)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * TAG labels every log entry written here. The two view type values tell block header rows (0)
     * apart from field rows (1).
     */
    companion object {
        private const val TAG = "MBWidgetsBlockAdapter"
        private const val VIEW_TYPE_LOADING = 0
        private const val VIEW_TYPE_ITEM = 1
    }

    /**
     * Flat row list, filled once in init. Adapter positions index into it, and nothing in this
     * class changes it afterwards, so the item count stays fixed.
     */
    private var items: ArrayList<DataItem> = ArrayList()
    /**
     * Widgets keyed by uuid, in insertion order. That order is the order rows were first bound,
     * which can differ from row order. Only rows that have been bound at least once have an entry.
     */
    internal val widgetsMap = LinkedHashMap<String, BaseWidget>()
    /**
     * Maps a block uuid to the adapter position of that block's header row.
     */
    internal val blocksMap = LinkedHashMap<String, Int>()

    /**
     * Receives the index within widgetsMap, not the adapter position, of the widget where
     * validateFrom stopped.
     */
    var validationListener: ((Int) -> Unit)? = null

    /**
     * Example: block A with 3 fields and block B with 2 fields give A's header at 0, A's fields at
     * 1..3, B's header at 4 and B's fields at 5..6, so blocksMap holds A→0 and B→4. Reading size -
     * 1 right after adding the header gives the header's own position. A repeated block uuid
     * overwrites the earlier position.
     */
    init {
        items = ArrayList<DataItem>().apply {
            models?.forEach { model ->
                add(DataItem.Header(model))
                blocksMap[model.uuid] = size - 1
                addAll(model.fields.map { DataItem.BlockModelItem(it) })
            }
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * The when has no else branch, so the compiler accepts it only if Header and BlockModelItem
     * cover every DataItem. Headers use the constant with value 0 and fields the one with value 1.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is DataItem.Header -> VIEW_TYPE_LOADING
        is DataItem.BlockModelItem -> VIEW_TYPE_ITEM
    }

    /**
     * Returns true when no cached widget from index onward matches, including when index is at or
     * past widgetsMap.size, because the range is then empty. At the first match it reports i to
     * validationListener, asks the widget to scroll into view and returns false. Each step copies
     * the map's values into a new list, so the cost grows with the square of the widget count.
     */
    fun validateFrom(index: Int): Boolean {
        for (i in index until widgetsMap.size) {
            val widget = widgetsMap.values.toList()[i]
            if (widget.hasValidData()) {
                validationListener?.invoke(i)
                widget.requestScrollIntoView()
                return false
            }
        }
        return true
    }

    /**
     * Any view type other than 0 or 1 throws, although getItemViewType only ever returns those two
     * values.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        // The header label fills the parent's width and wraps its height.
        VIEW_TYPE_LOADING -> MyBusinessBlockLabelView(parent.context)
                .apply {
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }.let { LoadingViewHolder(it) }
        // Field rows are TableLayouts with every column stretched, so the widget views added
        // during binding share the full width.
        VIEW_TYPE_ITEM -> TableLayout(parent.context)
                .apply {
                    layoutParams = TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    isStretchAllColumns = true
                }.let { FooterViewHolder(it) }
        else -> throw IllegalStateException("Unknown viewType $viewType")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is LoadingViewHolder -> {
                // The cast holds because LoadingViewHolder is created only for view type 0, which
                // getItemViewType returns only for Header items.
                val model = (items[position] as DataItem.Header).model
                val label = holder.itemView as MyBusinessBlockLabelView
                // The second argument is true when the block's displayMode equals 1 or the block
                // is not edit-restricted. For example, displayMode 2 with isEditionRestricted true
                // gives false.
                label.setEditable(model.displayMode, 1 == model.displayMode || !model.isEditionRestricted)
                label.setBlockLabel(model.label)
            }
            is FooterViewHolder -> {
                // The cast holds because FooterViewHolder is created only for view type 1, which
                // getItemViewType returns only for BlockModelItem.
                val item = items[position] as DataItem.BlockModelItem
                val widgetLayout = holder.itemView as TableLayout
                val modelItem = item.item
                // The lookup is by the field's uuid. A hit means the widget was built on an
                // earlier bind, so creation and rebuild are skipped and the widget's state carries
                // over when rows scroll back into view.
                var widget = widgetsMap[item.item.uuid]
                if (null == widget) {
                    widget = when (modelItem) {
                        is SeparatorItem -> {
                            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "createWidget"), "MY_BUSINESS",
                                    "create widget with type key = FIELDS_TYPE_SEPARATOR_LABEL"
                            )
                            SeparatorWidget(context, modelItem)
                        }
                        is TextItem -> {
                            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "createWidget"), "MY_BUSINESS",
                                    "create widget with type key = FIELDS_TYPE_TEXT_KEY | FIELDS_TYPE_TEXTAREA_KEY"
                            )
                            TextWidget(context, modelItem)
                        }
                        is NumberItem -> {
                            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "createWidget"), "MY_BUSINESS",
                                    "create widget with type key = FIELDS_TYPE_NUMBER_KEY"
                            )
                            NumberWidget(context, modelItem)
                        }
                        is PhoneNumberItem -> {
                            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "createWidget"), "MY_BUSINESS",
                                    "create widget with type key = FIELDS_TYPE_PHONENUMBER_KEY"
                            )
                            PhoneNumberWidget(context, modelItem)
                        }
                        is EmailItem -> {
                            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "createWidget"), "MY_BUSINESS",
                                    "create widget with type key = FIELDS_TYPE_EMAIL_KEY"
                            )
                            EmailFieldWidget(context, modelItem)
                        }
                        is UrlItem -> {
                            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "createWidget"), "MY_BUSINESS",
                                    "create widget with type key = FIELDS_TYPE_URL_KEY"
                            )
                            UrlWidget(context, modelItem)
                        }
                        is DateTimeItem -> {
                            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "createWidget"), "MY_BUSINESS",
                                    "create widget with type key = FIELDS_TYPE_DATE_KEY")
                            DateTimeWidget(context, modelItem)
                        }

                        is CurrencyItem -> {
                            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "createWidget"), "MY_BUSINESS",
                                    "create widget with type key = FIELDS_TYPE_CURRENCY_KEY"
                            )
                            CurrencyWidget(context, modelItem)
                        }
                        is SelectorItem -> {
                            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "createWidget"), "MY_BUSINESS",
                                    "create widget with type key = FIELDS_TYPE_SELECTOR_KEY"
                            )
                            SelectorWidget(context, modelItem)
                                    .apply {
                                        // Only selectors with subType "dropdown" get the two
                                        // listeners. Other selector subtypes keep whatever
                                        // listeners the widget starts with.
                                        if ("dropdown" == modelItem.subType) {
                                            this@apply.dataListener = this@BlockWidgetAdapter.dataListener
                                            this@apply.valueListener = valueChangedListener
                                        }
                                    }
                        }
                        is ContactItem -> {
                            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "createWidget"), "MY_BUSINESS",
                                    "create widget with type key = FIELDS_TYPE_CONTACT_LABEL"
                            )
                            ContactWidget(context, modelItem)
                        }
                        is AddressItem -> {
                            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "createWidget"), "MY_BUSINESS",
                                    "create widget with type key = FIELDS_TYPE_ADDRESS_LABEL"
                            )
                            AddressWidget(context, modelItem)
                        }
                        is BarcodeItem -> {
                            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "createWidget"), "MY_BUSINESS",
                                    "create widget with type key = FIELDS_TYPE_BARCODE_KEY"
                            )
                            // Barcode, NFC and QR code widgets always get both listeners assigned,
                            // even when the adapter's listeners are null.
                            BarcodeWidget(context, modelItem)
                                    .apply {
                                        dataListener = this@BlockWidgetAdapter.dataListener
                                        valueListener = valueChangedListener
                                    }
                        }
                        is NFCItem -> {
                            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "createWidget"), "MY_BUSINESS",
                                    "create widget with type key = FIELDS_TYPE_NFC_KEY"
                            )
                            NfcWidget(context, modelItem)
                                    .apply {
                                        dataListener = this@BlockWidgetAdapter.dataListener
                                        valueListener = valueChangedListener
                                    }
                        }
                        is UploadFileItem -> {
                            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "createWidget"), "MY_BUSINESS",
                                    "create widget with type key = FIELDS_TYPE_FILE_KEY"
                            )
                            UploadFileWidget(context, modelItem)
                        }
                        is SignatureItem -> {
                            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "createWidget"), "MY_BUSINESS",
                                    "create widget with type key = FIELDS_TYPE_SIGNATURE_KEY"
                            )
                            SignatureWidget(context, modelItem)
                        }
                        is QRCodeItem -> {
                            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "createWidget"), "MY_BUSINESS",
                                    "create widget with type key = FIELDS_TYPE_QR_CODE_KEY"
                            )
                            QRCodeWidget(context, modelItem)
                                    .apply {
                                        dataListener = this@BlockWidgetAdapter.dataListener
                                        valueListener = valueChangedListener
                                    }
                        }
                        is DoodleItem -> {
                            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "createWidget"), "MY_BUSINESS",
                                    "create widget with type key = FIELDS_TYPE_DOODLE_LABEL"
                            )
                            DoodleWidget(context, modelItem)
                        }
                        is TableItem -> {
                            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "createWidget"), "MY_BUSINESS",
                                    "create widget with type key = FIELDS_TYPE_TABLE_LABEL"
                            )
                            TableWidget(context, modelItem)
                        }
                        is WebViewItem -> {
                            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "createWidget"), "MY_BUSINESS",
                                    "create widget with type key = FIELDS_TYPE_WEBVIEW_LABEL"
                            )
                            WebViewWidget(context, modelItem)
                        }
                        is InformationItem -> {
                            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "createWidget"), "MY_BUSINESS",
                                    "create widget with type key = FIELDS_TYPE_INFO_LABEL"
                            )
                            InformationWidget(context, modelItem)
                        }
                        is HTMLItem -> {
                            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "createWidget"), "MY_BUSINESS",
                                    "create widget with type key = FIELDS_TYPE_HTML_LABEL"
                            )
                            HtmlWidget(context, modelItem)
                                    .apply { cachedHtml = "" }
                        }
                        is StartStopItem -> {
                            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "createWidget"), "MY_BUSINESS",
                                    "create widget with type key = FIELDS_TYPE_START_STOP_LABEL"
                            )
                            StartStopWidget(context, modelItem)
                        }
                        is ExternalItem -> {
                            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "createWidget"), "MY_BUSINESS",
                                    "create widget with type key = FIELDS_TYPE_EXTERNAL_LABEL"
                            )
                            ExternalWidget(context, modelItem)
                        }
                        is CallProcessItem -> {
                            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "createWidget"), "MY_BUSINESS",
                                    "create widget with type key = FIELDS_TYPE_CALL_PROCESS_LABEL"
                            )
                            CallProcessWidget(context, modelItem)
                        }
                        else -> {
                            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "createWidget"), "MY_BUSINESS",
                                    "NotSupportedWidget widget type")
                            // Any item type not matched above must be a NotSupportedItem. Any
                            // other type makes this cast throw ClassCastException during binding.
                            NotSupportedWidget(context, modelItem as NotSupportedItem)
                        }
                    }
                    // Setup runs in this order before the widget is cached: the process id only
                    // when tag is non-null, then the activity, then rebuild with the adapter-wide
                    // display mode. As a result, every cached widget has been through this setup.
                    if (tag != null) widget.setProcessId(tag)
                    widget.attachActivity(activity)
                    widget.rebuild(displayMode)
                    // The widget is stored under its own item's uuid. Reuse at the lookup above
                    // depends on that uuid matching the field uuid used there.
                    widgetsMap[widget.item.uuid] = widget
                }

                // The listener is reassigned on every bind so that it captures the position
                // currently being bound. It calls ActionSupplier with that position, 0 and this
                // adapter, and casts the result to Boolean, which throws if the result is anything
                // else.
                widget.changeListener = { ActionSupplier(position, 0, this).invoke() as Boolean }
                val widgetViews = widget.views
                // The holder may have been recycled from another field's row, so that field's
                // views are cleared first.
                widgetLayout.removeAllViews()
                // A View can have only one parent. Each view is detached from its previous parent,
                // such as the row that showed this widget before recycling, because addView would
                // otherwise throw IllegalStateException.
                for (v in widgetViews) {
                    (v?.parent as? ViewGroup)?.removeView(v)
                    widgetLayout.addView(v)
                }
            }
            else -> STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onBindViewHolder"), "MY_BUSINESS",
                    "NotSupportedWidget widget type")
        }
    }
}
