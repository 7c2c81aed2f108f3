/*
 * A form widget that lets the user edit, or only view, a currency amount and currency code held in
 * a CurrencyItem. createViews builds the number editor, a read-only text view and the currency
 * label. setupViews then fills a container according to the display mode and adds it as one table
 * row, and attachEvents wires up focus, the item observers and the currency picker. Text typed in
 * the editor comes back through onResult and is written into the item. The lateinit views are read
 * by most methods and throw if accessed before createViews has run.
 */
package form.widget

import com.dormeren.smartms.R

import android.content.Context
import android.util.Pair
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.util.DialogActionListener
import app.process.util.ProcessQueryHelper
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.CurrencyItem
import com.dormeren.smartms.mybusiness.form.widget.number.NumberEditText
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import androidx.appcompat.app.AppCompatActivity
import listener.ResultListener

class CurrencyWidget(context: Context,
                     override val item: CurrencyItem) : ConditionalWidgetBase(
        context,
        item
), ResultListener, View.OnFocusChangeListener {
    lateinit var mWidgetContainer: LinearLayout
    lateinit var mEditText: NumberEditText
    lateinit var mTextView: CustomFontTextView
    lateinit var mCurrencyTextView: CustomFontTextView

    /**
     * Text is stored in the item only when it equals mEditText.getValue(); any other text is
     * dropped.
     */
    override fun onResult(text: String) {
        text.takeIf {
            it == mEditText.getValue()
        }?.run {
            (item as CurrencyItem).updateCurrentValue(this)
        }
    }

    override fun applyTextColor(color: Int, completed: Boolean) {
        super.applyTextColor(color, completed)
        // The guard keeps this from throwing when it runs before createViews has assigned the
        // container.
        if (::mWidgetContainer.isInitialized) {
            mWidgetContainer.isSelected = completed
        }
    }

    /**
     * Fills the container for the item's display mode first, then adds it to the row from tableRow
     * and records that row in rows.
     */
    override fun setupViews() {
        onDisplayModeChanged((item as CurrencyItem).displayMode)
        val tableRow = tableRow
        tableRow.addView(mWidgetContainer, rowParams)
        rows.add(tableRow)
    }

    override fun onDisplayModeChanged(displayMode: Int) {
        // Clearing first lets this run again on a mode change without adding a child twice; the
        // currency label is always re-added last.
        mWidgetContainer.removeAllViews()
        when (displayMode) {
            // Modes 2 and 3 show the read-only text and drop the arrow; mode 1 shows the editor
            // and adds the arrow only when modifyCurrency is true; any other mode shows just the
            // currency label.
            2, 3 -> {
                mWidgetContainer.addView(mTextView)
                mCurrencyTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            }
            1 -> {
                mWidgetContainer.addView(mEditText)
                if ((item as CurrencyItem).modifyCurrency) {
                    mCurrencyTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down, 0)
                }
            }
        }
        mWidgetContainer.addView(mCurrencyTextView)
    }


    override fun extractData2(): Any? = (item as CurrencyItem).extractData()


    /**
     * Joins value and currency with a space, for example 12.50 and EUR give "12.50 EUR"; the base
     * preview is cast to TextView.
     */
    override fun createPreview(): View = super.createPreview().apply {
        (this as TextView).text =
                ("${(item as CurrencyItem).value} ${(item as CurrencyItem).currency}")
    }

    /**
     * Overrides without calling super, so the base implementation's default colors are not
     * applied.
     */
    override fun setDefaultColors() {
    }

    /**
     * The observers are registered only when the activity is a AppCompatActivity. Otherwise the value
     * and currency are never pushed back to the views.
     */
    override fun attachEvents() {
        (activity as? AppCompatActivity)?.run {
            (this@CurrencyWidget.item as CurrencyItem).observeCurrentValue(this,
                    CurrencyValueObserver(this@CurrencyWidget, 0))
            (this@CurrencyWidget.item as CurrencyItem).observeCurrentCurrencyValue(this,
                    CurrencyValueObserver(this@CurrencyWidget, 1))
        }
        // Focus changes on the editor come back to onFocusChange, which mirrors them onto the
        // container's pressed state.
        mEditText.onFocusChangeListener = this
        // Currency selection is offered only outside display modes 2 and 3 and when the item allows
        // the currency to change. Otherwise any earlier listener is removed.
        if ((item as CurrencyItem).displayMode != 2
                && (item as CurrencyItem).displayMode != 3
                && (item as CurrencyItem).modifyCurrency) {
            STWLoggerHelper.LOGGER.i(Pair.create("CurrencyWidget", "initEvents"), "MY_BUSINESSWIDGET",
                    "set Currency Type Listener")
            // A click lists the currencies; DialogActionListener(4) keeps the chosen code.
            mCurrencyTextView.setOnClickListener {
                AlertDialog.Builder(context).setItems(R.array.currenciesArray, DialogActionListener(this, 4)).show()
            }
            // The arrow is set here as well as in onDisplayModeChanged, so it shows whenever the
            // click listener is attached.
            mCurrencyTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down, 0)
        } else {
            STWLoggerHelper.LOGGER.i(Pair.create("CurrencyWidget", "initEvents"), "MY_BUSINESSWIDGET",
                    "remove Currency Type Listener")
            mCurrencyTextView.setOnClickListener(null)
        }
        // Editor actions, such as the IME next action set in createViews, go to the base class's
        // visibilityListener.
        mEditText.setOnEditorActionListener(visibilityListener)
    }


    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        mWidgetContainer.isPressed = hasFocus
    }

    override fun createViews() {
        mWidgetContainer = LinearLayout(context)
        mEditText = NumberEditText(context).apply {
            setWeight(.8f)
            imeOptions = EditorInfo.IME_ACTION_NEXT
            // Text changes are reported back to this widget, which implements ResultListener.
            setAfterTextChangedListener(this@CurrencyWidget)
            (item as CurrencyItem).let { currencyItem ->
                fractionDigits = currencyItem.decimals
                // The decimal count and both separators are taken from the item, so the editor
                // formats amounts the way the item describes them.
                fractionDigitsSeparator = currencyItem.decPoint
                thousandsSeparator = currencyItem.thousandsSep
                setDeleteIconVisibility(true)
                // A calculable item's editor is disabled, so its value cannot be typed.
                if (currencyItem.isCalculable) {
                    isEnabled = false
                }
            }
            setAutoCompleteTAG("CurrencyWidget")
        }
        mTextView = CustomFontTextView(context).apply {
            setTextSize(18f)
            textDirection = View.TEXT_DIRECTION_LOCALE
            setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.mainTextColor, R.color.color_b))
        }

        mCurrencyTextView = CustomFontTextView(context).apply {
            setWeight(2.7f)
            setTextSize(18f)
            setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.mainTextColor, R.color.color_b))
            setPaddingRelative(5, 0, 0, 0)
            gravity = 0x00800003
        }

    }

    override fun requestScrollIntoView() {
        // The editor is focused before the base scroll runs.
        mEditText.requestFocus()
        super.requestScrollIntoView()
    }

    override fun setWidgetData(data: String?) {
        // Null or empty data leaves the item unchanged and is only logged.
        if (data.isNullOrEmpty()) {
            STWLoggerHelper.LOGGER.d(Pair.create("CurrencyWidget", "updateWidgetData"), "MY_BUSINESSWIDGET",
                    "No data for this widget.")
            return
        }
        item.parseData(data)
    }
}
