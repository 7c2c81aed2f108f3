/*
 * Renders a SelectorItem as a spinner, a radio group, a checkbox group or a single checkbox,
 * chosen by its subType string. createViews appends one TableRow to rows for each control, and
 * rows is the only link onDisplayModeChanged has to those controls. Radio buttons and checkboxes
 * share two SelectorClickListener instances, and the spinner reports changes to
 * SpinnerSelectionListener. SpinnerSelectionListener reads selectionMade and writes hasValue.
 * attachEvents observes the item's selected values through SelectorValueAction(this, 0), but only
 * when the activity is an AppCompatActivity. createPreview turns the current selection into label
 * text.
 */
package form.widget

import androidx.appcompat.app.AppCompatActivity

import com.dormeren.smartms.R

import android.app.Activity
import android.content.Context
import android.util.Pair
import android.view.View
import android.widget.ArrayAdapter
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.lifecycle.LifecycleOwner
import app.ptt6.ViewTouchListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.SelectorItem
import app.util6.ActivityHelper.hideKeyboard

/**
 * Form widget that displays its information as options.
 * These options can be a checkbox, radio buttons or a select (drop-down menu).
 */
class SelectorWidget(context: Context, selectorItem: SelectorItem) : ConditionalWidgetBase(context, selectorItem) {

    /**
     * One listener instance serves every radio button and another serves every checkbox, each told
     * apart by its mode number.
     */
    private val radioClickListener = SelectorClickListener(this, 0)
    private val checkboxClickListener = SelectorClickListener(this, 1)
    private val spinnerListener = SpinnerSelectionListener(this)

    /**
     * Set only for the dropdown subtype and null for every other one, so the spinner?. calls
     * elsewhere do nothing then.
     */
    internal var spinner: AppCompatSpinner? = null
    /**
     * Not set in this class; SpinnerSelectionListener fires the duplication callback only while
     * this is true.
     */
    var selectionMade: Boolean = false

    /**
     * Left empty because createViews already builds and stores every row.
     */
    override fun setupViews() {

    }

    override fun onDisplayModeChanged(newDisplayMode: Int) {
        (item as SelectorItem).also {
            // A dropdown only changes its spinner's enabled state and its checkbox; the other
            // subtypes are updated by walking their rows.
            if ("dropdown" == it.subType) {
                spinner?.isEnabled = newDisplayMode == EDIT_MODE

                // The checkbox is shown only in edit mode for duplicated items, and hasValue is
                // true once any value is currently selected.
                if (newDisplayMode == EDIT_MODE && it.isConditionalDuplicationEnabled) {
                    hasValue = it.getCurrentSelectValues().isNotEmpty()
                    checkBox?.visibility = View.VISIBLE
                    updatePreviousCheckBox(it.getCurrentSelectValues().isNotEmpty(), false)
                } else {
                    checkBox?.visibility = View.GONE
                }

            } else {
                // rows[0] is skipped. Each later row is cast to TableRow, and its checkboxes or
                // radio buttons are enabled only in edit mode; children of other view types are
                // left alone.
                for (i in 1 until rows.size) {
                    val row = rows[i] as TableRow
                    for (j in 0 until row.childCount) {
                        if (it.subType == "checkboxgroup"
                                || it.subType == "checkbox") {
                            if (row.getChildAt(j) is AppCompatCheckBox) (row.getChildAt(j) as AppCompatCheckBox).isEnabled = newDisplayMode == EDIT_MODE
                        } else if (it.subType == "radiogroup") {
                            if (row.getChildAt(j) is AppCompatRadioButton) (row.getChildAt(j) as AppCompatRadioButton).isEnabled = newDisplayMode == EDIT_MODE
                        }
                    }
                }
            }
        }
    }

    override fun extractData2(): Any? = (item as SelectorItem).extractData()

    /**
     * Builds the preview text from the selection by subType; any unknown subType leaves the base
     * text unchanged.
     */
    override fun createPreview(): View {
        val tv = super.createPreview() as TextView
        (item as SelectorItem).also {
            when (it.subType) {
                "dropdown", "radiogroup" -> {
                    // Shows the label of the first option, in option order, whose uuid is
                    // selected; with nothing selected the text is left as it was.
                    it.options.find { s -> it.selected.contains(s.uuid) }?.let { tv.text = it.label }
                }
                "checkboxgroup" -> {
                    // Selected labels are joined in option order, not selection order; for
                    // example, options A, B and C with C and A selected give "A, C".
                    var text = ""
                    it.options.forEach { s ->
                        if (it.selected.contains(s.uuid)) {
                            if (text.isNotEmpty()) {
                                text += ", "
                            }
                            text += s.label
                        }
                    }
                    tv.text = text
                }
                "checkbox" -> {
                    // Reads only the first option, which throws if the option list is empty, and
                    // sets text only when that option is selected.
                    it.options[0].also { option ->
                        if (it.selected.contains(option.uuid)) {
                            tv.text = option.label
                        }
                    }
                }
            }
        }
        return tv
    }

    override fun setDefaultColors() {

    }

    /**
     * The selection observer is attached only when the activity is a AppCompatActivity.
     */
    override fun attachEvents() {
        // Only an AppCompatActivity can act as the LifecycleOwner for the observer; with any other
        // activity no selection observer is attached.
        when (activity) {
            is AppCompatActivity -> {
                (item as SelectorItem).observeSelectedValues(activity as LifecycleOwner, SelectorValueAction(this, 0))

            }
        }

        // The spinner listener is attached even when the observer is not, and this line does
        // nothing for subtypes without a spinner.
        spinner?.onItemSelectedListener = spinnerListener

    }

    override fun createViews() {
        (item as SelectorItem).also {
            when (it.subType) {
                "dropdown" -> {
                    val spinner = View.inflate(context, R.layout.item_spinner, null) as AppCompatSpinner

                    // A placeholder entry is added first, so adapter position n stands for
                    // options[n - 1]; with options X and Y, position 2 is Y.
                    // SpinnerSelectionListener depends on this offset.
                    val spinnerItems = ArrayList<String>()
                    spinnerItems.add(context.getString(R.string.all_select_item))
                    it.options.forEach { itt ->
                        spinnerItems.add(itt.label)
                    }
                    val spinnerAdapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, spinnerItems)
                    spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item)

                    spinner.adapter = spinnerAdapter
                    // The spinner starts enabled only when the item is in edit mode.
                    spinner.isEnabled = it.displayMode == EDIT_MODE
                    spinner.setOnTouchListener(ViewTouchListener(2, this, spinner))

                    val tableRow = TableRow(context)
                    // The control sits in column 0 and spans the item's columnSpan.
                    val row1Params = TableRow.LayoutParams().apply {
                        column = 0
                        span = it.columnSpan
                    }

                    tableRow.addView(spinner, row1Params)
                    rows.add(tableRow)

                    // The checkbox row is always created for a dropdown, and only its visibility
                    // depends on the mode and the duplication flag.
                    createCheckBoxRow()
                    if (it.displayMode != 2 && it.isConditionalDuplicationEnabled) {
                        // No current selection counts as a new item; hasValue is its opposite, and
                        // updatePreviousCheckBox gets true plus that flag.
                        val isNewItem = it.getCurrentSelectValues().isEmpty()
                        hasValue = !isNewItem
                        updatePreviousCheckBox(true, isNewItem)
                        checkBox?.visibility = View.VISIBLE
                    } else {
                        checkBox?.visibility = View.GONE
                    }
                    // The local spinner shadows the field, so the field is set only here, after
                    // the spinner is fully configured.
                    this.spinner = spinner
                }
                "radiogroup" -> {
                    // Each radio button gets its own TableRow and is not inside a RadioGroup, so
                    // the framework does not uncheck the other buttons when one is chosen.
                    for (radioOption in it.options) {
                        val radioButton = AppCompatRadioButton(context)

                        // Generated ids keep the buttons unique inside the view hierarchy.
                        radioButton.id = View.generateViewId()
                        // The tag holds the option's uuid, which links the button back to its
                        // option.
                        radioButton.tag = radioOption.uuid
                        radioButton.text = radioOption.label
                        radioButton.isEnabled = it.displayMode == EDIT_MODE

                        radioButton.setOnClickListener(radioClickListener)
                        radioButton.tag = radioOption.uuid


                        val tableRow = TableRow(context)
                        val row1Params = TableRow.LayoutParams(
                                TableRow.LayoutParams.MATCH_PARENT,
                                TableRow.LayoutParams.MATCH_PARENT
                        ).apply {
                            column = 0
                            span = it.columnSpan
                        }
                        tableRow.addView(radioButton, row1Params)

                        rows.add(tableRow)
                    }
                }
                "checkboxgroup" -> {
                    // Builds one checkbox per option, each in its own row, the same way as the
                    // radio group.
                    for (checkboxOption in it.options) {
                        val checkbox = AppCompatCheckBox(context)

                        checkbox.id = View.generateViewId()
                        checkbox.tag = checkboxOption.uuid
                        checkbox.text = checkboxOption.label
                        checkbox.isEnabled = it.displayMode == EDIT_MODE

                        checkbox.setOnClickListener(checkboxClickListener)
                        checkbox.tag = checkboxOption.uuid


                        val tableRow = TableRow(context)
                        val row1Params = TableRow.LayoutParams(
                                TableRow.LayoutParams.MATCH_PARENT,
                                TableRow.LayoutParams.MATCH_PARENT
                        ).apply {
                            column = 0
                            span = it.columnSpan
                        }
                        tableRow.addView(checkbox, row1Params)

                        rows.add(tableRow)
                    }
                }
                "checkbox" -> {
                    val checkbox = AppCompatCheckBox(context)
                    // A single checkbox uses only the first option, which throws if the options
                    // list is empty.
                    val checkboxOption = it.options[0]

                    checkbox.id = View.generateViewId()
                    checkbox.tag = it.options[0].uuid
                    checkbox.text = checkboxOption.label
                    checkbox.isEnabled = it.displayMode == EDIT_MODE
                    checkbox.tag = checkboxOption.uuid
                    checkbox.setOnClickListener(checkboxClickListener)

                    val tableRow = TableRow(context)
                    val row1Params = TableRow.LayoutParams().apply {
                        column = 0
                        span = it.columnSpan
                    }
                    tableRow.addView(checkbox, row1Params)

                    rows.add(tableRow)
                }
                else -> {
                    // An unknown subType adds no rows, so the widget shows no control.
                    LOGGER.w(Pair.create(TAG, "initView"), MY_BUSINESSWIDGET, "Unknown sub type")
                }
            }
        }
    }

    override fun requestFocus() {
        (context as Activity).hideKeyboard()
        LOGGER.d(Pair.create(TAG, "requestFocus"), MY_BUSINESSWIDGET, "selector widget focused ")
        super.requestFocus()
    }

    override fun setWidgetData(value: String?) {
        LOGGER.d(Pair.create(TAG, "setWidgetData"), MY_BUSINESSWIDGET, "setWidgetData")
        // Only null is skipped, so an empty string is still passed to parseData, unlike in
        // BarcodeWidget.
        if (value != null) {
            item.parseData(value, true)
        }
    }

    companion object {
        private const val TAG = "SelectorWidget"
    }

}
