/*
 * A number form field that builds an editable number input and a read-only label, then shows one
 * of them in its table row according to the item's display mode. createViews builds both views and
 * sets the input's decimals and separators from the item. setupViews places the view for the
 * current mode, and attachEvents copies each observed item value into both views. Edits come back
 * through onResult, which updates the item and publishes a value for calculated widgets. The views
 * are lateinit, so every method that touches them fails unless createViews has run first.
 */
package form.widget

import android.content.Context
import android.text.InputType
import android.text.method.ScrollingMovementMethod
import android.util.Pair
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TableRow
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.NumberItem
import com.dormeren.smartms.mybusiness.form.widget.number.NumberEditText
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import listener.ResultListener
import app.theme.resolveThemeColor
import androidx.appcompat.app.AppCompatActivity

class NumberWidget(context: Context, numberItem: NumberItem) :
    ConditionalWidgetBase(context, numberItem), ResultListener {
    lateinit var mTextView: CustomFontTextView
    lateinit var mEditText: NumberEditText

    /**
     * Runs the base colouring, then marks the edit field selected when it is visible, so it shows
     * the current-widget colour state.
     */
    override fun applyTextColor(textColor: Int, isCurWidgetColor: Boolean) {
        super.applyTextColor(textColor, isCurWidgetColor)

        // Set Selected
        if (mEditText.visibility == View.VISIBLE) {
            mEditText.isSelected = isCurWidgetColor
        }
    }

    /**
     * Called after each text change, because createViews registers this widget as the edit field's
     * after-text-changed listener.
     */
    override fun onResult(result: String) {
        // The item's current value changes only when the result matches what the edit field itself
        // reports.
        if (result == mEditText.getValue()) {
            (item as NumberItem).updateCurrentValue(result)
        }
        // A result of exactly "-" is not published, although the current value above may still
        // have been updated.
        if ("-" != result) {
            STWLoggerHelper.LOGGER.d(Pair.create("NumberWidget", "refreshCalculateWidget"),
                    "MY_BUSINESSWIDGET", "refreshCalculateWidget")
            // An empty result becomes the default value when the item is hidden and has one, and
            // "0" otherwise. For example, a hidden item with default "12" publishes "12", and a
            // visible one publishes "0".
            var value =
                if (result.isEmpty()) if (!item.isVisible && (item as NumberItem).defaultValue.isNotEmpty()) (item as NumberItem).defaultValue else "0" else result
            (item as NumberItem).publishCalculateWidgetValue(item.uuid, value, null)
        }
    }

    override fun setupViews() {
        onDisplayModeChanged((item as NumberItem).displayMode)
        rows.add(tableRow)
    }

    /**
     * Clearing first keeps the row from holding both views after a mode switch. Mode 1 shows the
     * edit field, modes 2 and 3 show the label, and any other mode leaves the row empty.
     */
    override fun onDisplayModeChanged(displayMode: Int) {
        val tableRow = tableRow
        tableRow.removeAllViews()
        if (1 == displayMode) {
            addToRow(tableRow, mEditText)
        } else if (3 == displayMode
            || 2 == displayMode
        ) {
            addToRow(tableRow, mTextView)
        }
    }

    /**
     * Null data is ignored, and anything else is parsed into the item.
     */
    override fun setWidgetData(data: String?) {
        if (data == null) {
            return
        }
        (item as NumberItem).parseData(data, true)
    }

    /**
     * Places the view in column 0, spans the item's column count, and adds a bottom margin taken
     * from a dimension resource.
     */
    fun addToRow(tableRow: TableRow, view: View) {
        val widgetItem = item as NumberItem
        val param = TableRow.LayoutParams()
        param.column = 0
        // Span and layout
        param.span = widgetItem.columnSpan
        param.setMargins(0,
                0,
                0,
                context.resources.getDimension(2131166230).toInt())
        tableRow.addView(view, param)
    }

    override fun extractData2(): Any? {
        return (item as NumberItem).extractData()
    }

    /**
     * Reuses the base preview view and puts the item's value into it.
     */
    override fun createPreview(): View {
        val textView = super.createPreview() as TextView
        textView.text = (item as NumberItem).value
        return textView
    }

    override fun setDefaultColors() {}

    override fun attachEvents() {
        val activity = activity
        // The value is only observed when the activity is a AppCompatActivity; otherwise neither view
        // follows item updates.
        if (activity is AppCompatActivity) {
            (item as NumberItem).observeCurrentValue(activity as LifecycleOwner) { value: String? ->
                if (value != null) {
                    mEditText.setValue(value)
                    mTextView.text = value
                }
            }
        }
        // Editor actions such as IME "next" are handed to the base class's visibilityListener.
        mEditText.setOnEditorActionListener(visibilityListener)
    }

    override fun createViews() {
        val context = context

        // Edit
        mEditText = NumberEditText(context)
        // The no-extract flag keeps the IME from opening its fullscreen editor, and the next
        // action moves focus on.
        mEditText.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_NEXT
        mEditText.setAfterTextChangedListener(this)
        mEditText.setDeleteIconVisibility(false)
        val widgetItem = item as NumberItem
        mEditText.fractionDigits = widgetItem.decimals
        mEditText.fractionDigitsSeparator = widgetItem.decPoint
        mEditText.thousandsSeparator = widgetItem.thousandsSep
        mEditText.setDeleteIconVisibility(true)
        // A calculable item cannot be typed into, so its field shows only values pushed by the
        // observer in attachEvents.
        if (widgetItem.isCalculable) {
            mEditText.isEnabled = false
        }
        // Label
        mTextView = CustomFontTextView(context)
        mTextView.setTextSize(18f)
        mTextView.setTextColor(resolveThemeColor(context,
                2130969912,
                2131100098))
        mTextView.setInputType(InputType.TYPE_CLASS_NUMBER)
        mTextView.setHorizontalScrollBarEnabled(true)
        mTextView.setHorizontallyScrolling(true)
        mTextView.movementMethod = ScrollingMovementMethod()
    }

    /**
     * In display mode 1, the edit field takes focus before the base scroll so the keyboard targets
     * it. Other modes only scroll.
     */
    override fun requestScrollIntoView() {
        if (1 == (item as NumberItem).displayMode) {
            mEditText.requestFocus()
            super.requestScrollIntoView()
        } else {
            super.requestScrollIntoView()
        }
    }
}
