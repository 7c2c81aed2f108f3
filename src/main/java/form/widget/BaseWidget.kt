package form.widget

import com.dormeren.smartms.R

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.TextUtils
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetItem
import com.dormeren.smartms.ui.view.CustomAppCompatCheckBox
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat
import app.process.util.ProcessQueryHelper

/**
 * Base of all form widgets: holds the item, the rows it contributes to the table and the listeners
 * that report value changes to the form.
 */
abstract class BaseWidget(mContext: Context, mWidgetItem: WidgetItem) {

    val context: Context = mContext
    open val item: WidgetItem = mWidgetItem

    /**
     * Receives the item, its extracted data, a copy of the blacklisted widget ids and a callback
     * that the receiver invokes with a result.
     */
    var dataListener: ((WidgetItem, Any, ArrayList<String>, (Any) -> Unit) -> Unit)? = null

    protected lateinit var mTitleTextView: TextView
    val titleView: TextView get() = mTitleTextView
    protected lateinit var mHelpTextView: TextView


    var valueListener: ((Any) -> Any)? = null

    // host activity
    var activity: Activity? = null

    // process id of the form
    // (its setter gets its own JVM name: setProcessId(String) is the open function below, which
    // also stamps the item)
    @set:JvmName("assignProcessId")
    var processId: String? = null

    /**
     * Rows are appended in build order: label row, help row, then subclass rows;
     * requestScrollIntoView takes the first one.
     */
    val rows = ArrayList<View>()

    /** The rows built for the table, in order. */
    val views: List<View> get() = rows

    /**
     * Shared row that subclasses fill in setupViews; it can be added to rows only once per build.
     */
    protected val tableRow = TableRow(context)

    // layout parameters of the widget rows, set in buildLayout
    protected var rowParams: TableRow.LayoutParams? = null

    // default text colors
    protected val textColor: Int = ProcessQueryHelper.resolveThemeColor(context, R.attr.widgetText, 2131100141)
    protected val disabledColor: Int =
        ContextCompat.getColor(context, R.color.widget_disabled_text)

    protected lateinit var previewView: CustomFontTextView

    // current display mode
    var displayMode = 0

    /**
     * Checkbox to reuse the previous process info
     */
    var checkBox: CustomAppCompatCheckBox? = null


    var hasValue: Boolean = false

    // is valid
    var isValid = true

    // listeners
    val listeners = ArrayList<(Any) -> Unit>()

    /**
     * Set by the owner (form adapter or parent widget): checks the widgets that follow this one and
     * tells whether none is left to fill, e.g. when the keyboard's next action is pressed.
     */
    var changeListener: (() -> Boolean)? = null

    /**
     * Kept as a single instance so every call to updatePreviousCheckBox registers the same
     * listener object.
     */
    private val checkChangeListener: (Boolean) -> Unit = { isChecked -> onCheckedChanged(isChecked) }

    fun notifyListeners(data: String) {
        for (listener in listeners) {
            listener.invoke(data)
        }
    }

    /**
     * Set the color of the label and help texts.
     *
     * @param color the text color to set
     * @param dataSet whether the widget has data (not used)
     */
    open fun applyTextColor(color: Int, dataSet: Boolean) {
        // avoid exceptions before the layout is built
        // set this color
        if (this::mTitleTextView.isInitialized) {
            titleView.setTextColor(color)
        }
        if (this::mHelpTextView.isInitialized) {
            mHelpTextView.setTextColor(color)
        }
    }


    /**
     * Must run before createViews and setupViews, which rely on rowParams and on the help view
     * being initialized.
     */
    open fun buildLayout(displayMode: Int) {
        // set the display mode
        this.displayMode = displayMode

        // layout parameters of the label row
        val row = TableRow.LayoutParams()
        row.column = 0
        row.span = item.columnSpan
        // The top margin only applies to the label row; the help row uses rowParams with no
        // margin.
        row.setMargins(0, context.resources.getDimension(R.dimen.margin_small).toInt(), 0, 0)

        val rowParams = TableRow.LayoutParams()
        rowParams.column = 0
        rowParams.span = item.columnSpan
        this.rowParams = rowParams

        // first row: label if visible
        if (item.showLabel) {
            // label with an asterisk when required
            val label = item.label
            // Display mode 2 gets no asterisk even when the item is required.
            val labelText = if (item.isRequired && item.displayMode != 2) label + " *" else label
            mTitleTextView = CustomFontTextView(context).apply {
                setTextColor(textColor)
                setText(labelText)
                if (isBoldLabel()) setTypeface(null, Typeface.BOLD)
            }

            val tableRow = TableRow(context)
            tableRow.addView(titleView, row)
            rows.add(tableRow)
        }

        val tableRow = TableRow(context)
        // help text
        mHelpTextView = CustomFontTextView(context).apply {
            setTextColor(textColor)
            setTypeface(null, Typeface.ITALIC)

            // show it only if there is a text
            if (item.help.isEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = item.help
            }
        }
        // last row: help message
        tableRow.addView(mHelpTextView, rowParams)

        // The help row is added after the label row, so the help text is placed under the label.
        rows.add(tableRow)
    }

    /**
     * Each call replaces previewView with a new view; subclasses may fill its text.
     */
    open fun createPreview(): View {

        STWLoggerHelper.LOGGER.d(
            Pair.create("MBWidget", "getDataPreview"),
            "MY_BUSINESSWIDGET",
            "Standard widget preview"
        )
        previewView = CustomFontTextView(context).apply {
            ellipsize = TextUtils.TruncateAt.END
            gravity = Gravity.CENTER
            setPadding(7, 10, 7, 10)
            maxEms = 30
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }

        return previewView;

    }

    /**
     * Set the data for the widget
     *
     * @param value the associated data
     */
    abstract fun setWidgetData(value: String?)

    /**
     * Extract widget data
     *
     * @return the widget data
     */
    abstract fun extractData2(): Any?

    /**
     * Create the widget views.
     */
    abstract fun createViews()

    /**
     * Set default colors.
     */
    abstract fun setDefaultColors()

    /**
     * Set all events on the views.
     */
    abstract fun attachEvents()

    /**
     * Set the views inside the table row.
     */
    abstract fun setupViews()

    /**
     * Whether the form's next action stops at this widget: a widget in edit mode takes input;
     * widgets without data return false.
     */
    open fun hasValidData(): Boolean = displayMode == EDIT_MODE

    /**
     * Update the views when the display mode of the item changes.
     */
    abstract fun onDisplayModeChanged(displayMode: Int)

    /** A form rule shows the widget: its rows become visible. */
    fun show() = rows.forEach { it.visibility = View.VISIBLE }

    /** A form rule hides the widget: its rows are gone. */
    fun hide() = rows.forEach { it.visibility = View.GONE }

    /** A form rule enables the widget: its views take input again. */
    fun enable() = rows.forEach { setEnabledDeep(it, true) }

    /** A form rule disables the widget: its views take no input. */
    fun disable() = rows.forEach { setEnabledDeep(it, false) }

    private fun setEnabledDeep(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        if (view is android.view.ViewGroup) {
            for (i in 0 until view.childCount) setEnabledDeep(view.getChildAt(i), enabled)
        }
    }

    /**
     * Create views, attach listeners, model observers and setup the views (full widget creation).
     */
    fun rebuild(displayMode: Int) {

        // Order matters: the layout supplies row params, views must exist before colors and
        // events, and bindLiveData calls attachEvents, which touches the views.
        buildLayout(displayMode);
        createViews();
        setDefaultColors();
        bindLiveData();
        setupViews();
        observeLifecycle();
    }

    /** Gives the focus to the widget's input view; widgets with one override it. */
    open fun requestFocus() {
    }

    // scroll into the view
    open fun requestScrollIntoView() {
        // Only walks the parents and reads their top positions; the values are not stored and
        // nothing is scrolled.
        if (rows.isNotEmpty()) {
            // determine the y position
            val row = rows[0] as TableRow
            row.top
            // walk up the parents until the scrollable one
            var scroll = row.parent as View?
            while (scroll != null && scroll.javaClass != RecyclerView::class.java) {
                scroll.top
                scroll = scroll.parent as View?
            }
        }
    }

    /**
     * Update the state of the previous process info checkbox of this widget
     *
     * @param isEnabled is checkbox enabled or not
     * @param isChecked is checkbox checked or not
     */
    fun updatePreviousCheckBox(isEnabled: Boolean, isChecked: Boolean) {

        STWLoggerHelper.LOGGER.d(
            Pair.create("MBWidget", "setPreviousProcessInfoCheckBoxStatus"),
            "MY_BUSINESSWIDGET",
            "isEnabled $isEnabled isChecked $isChecked"
        )

        // Does nothing until createCheckBoxRow has made the checkbox.
        checkBox?.let { box ->
            box.isEnabled = isEnabled
            box.isChecked = isChecked
            box.setChangeListener(checkChangeListener)
            box.alpha = if (isEnabled) 1.0f else 0.4f
            box.isClickable = isEnabled
            //consider previousScreenData invalid if checkBox is checked
            isValid = !isChecked
        }
    }

    protected open fun onCheckedChanged(isChecked: Boolean) {
    }

    /**
     * Adds the checkbox row to rows on every call, so calling it twice in one build adds two
     * rows.
     */
    protected fun createCheckBoxRow(): TableRow {

        val row = TableRow(context)

        checkBox = CustomAppCompatCheckBox(context).apply {
            setText(R.string.previous_process_info_checkbox_text)
            setTextColor(
                ProcessQueryHelper.resolveThemeColor(
                    context,
                    R.attr.popin_text,
                    R.color.popin_color_code_text
                )
            )
            setTypeface(null, Typeface.ITALIC)
            isEnabled = true
            CompoundButtonCompat.setButtonTintList(
                this,
                ColorStateList.valueOf(
                    ProcessQueryHelper.resolveThemeColor(
                        context,
                        R.attr.popin_text,
                        R.color.popin_color_code_text
                    )
                )
            )
        }

        val checkBoxParams = TableRow.LayoutParams()
        checkBoxParams.column = 0
        checkBoxParams.span = item.columnSpan
        row.addView(checkBox, checkBoxParams)

        rows.add(row)
        return row
    }

    open fun setProcessId(processId: String) {
        this.processId = processId
        // The item keeps the same id, so data extracted from it carries the process.
        item.processUUID = processId
    }

    open fun attachActivity(activity: Activity): BaseWidget {
        this.activity = activity
        return this
    }

    /**
     * Copy blacklisted widgets and return array
     */
    fun copyBlacklistedWidgets(): ArrayList<String> {
        // A new list is returned each time, so the receiver can change it without touching the
        // item; it is empty when the item has none.
        val blackListedWidgetsCopy = ArrayList<String>()
        item.blacklistedWidgets?.let { blackListedWidgetsCopy.addAll(it) }

        return blackListedWidgetsCopy
    }

    /**
     * Launch the widget's work in the lifecycle scope of the host activity
     */
    fun observeLifecycle() {
        // Only hosts that implement AppCompatActivity are cast to LifecycleOwner.
        if (activity != null && activity is AppCompatActivity) {
            (activity as LifecycleOwner).lifecycleScope.launchWhenCreated {
            }
        }
    }

    open fun bindLiveData() {

        // Events are attached even when there is no lifecycle host; only the observers need one.
        attachEvents()

        if (activity != null && activity is AppCompatActivity) {
            // Widgets with bold labels do not recolor when the validation state changes.
            if (!isBoldLabel()) {
                item.validationState.observe(activity as LifecycleOwner) { setDefaultColors() }
            }

            item.displayModeLiveData.observe(activity as LifecycleOwner) { onDisplayModeChanged(it) }
        }

    }

    /**
     * The address text of the enclosing location widget (LocationWidget pushes it to its sub-widgets
     * as it changes): a widget with an itinerary button enables it for a non-empty address; the others
     * have none.
     */
    open fun changeItineraryButtonState(text: String) {
    }

    /**
     * Only AddressWidget gets a bold label unless a subclass overrides this.
     */
    open fun isBoldLabel() = this is AddressWidget

    companion object {
        // display modes of a widget (ProcessMode: edit 1, display 2; preview of a process)
        const val EDIT_MODE = 1
        const val DISPLAY_MODE = 2
        const val PREVIEW_MODE = 3
        const val MY_BUSINESSWIDGET = "MY_BUSINESSWIDGET"
    }
}
