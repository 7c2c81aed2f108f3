/*
 * A one-line auto-complete field for signed numbers that shows values formatted with configurable
 * separators and fraction digits, and hands them back with the thousands separator removed.
 * setValue and getValue both call the locale's NumberFormatter with the same three properties.
 * Changing a separator between the two calls changes how the displayed text is read back. A
 * NumberTextWatcher attached at construction holds the ResultListener passed to
 * setAfterTextChangedListener.
 */
package com.dormeren.smartms.mybusiness.form.widget.number

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import com.dormeren.smartms.ui.view.customfont.MyBusinessAutoCompleteTextView
import listener.NumberFormatter
import listener.NumberTextWatcher
import listener.ResultListener

class NumberEditText : MyBusinessAutoCompleteTextView {
    /**
     * Built during property initialization, which runs before the init block that registers it.
     */
    private val textWatcher =
        NumberTextWatcher(this)
    var fractionDigitsSeparator: String = "."
    var thousandsSeparator = ""
    var fractionDigits = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        addTextChangedListener(textWatcher)
        // The two InputType constants are separate bits, so adding them equals OR-ing them: a
        // numeric keyboard that also allows a minus sign.
        inputType = InputType.TYPE_NUMBER_FLAG_SIGNED + InputType.TYPE_CLASS_NUMBER
        setSingleLine()
        setLines(1)
        maxLines = 1

    }

    fun setAfterTextChangedListener(listener: ResultListener) {
        textWatcher.setListener(listener)
    }

    /**
     * "N/A" and the empty string are shown as given, and any other value goes through
     * formatCurrency with this field's separators and fraction digits.
     */
    fun setValue(value: String) {
        if ("N/A" != value && value.isNotEmpty()) {
            val text = NumberFormatter.getNumberFormatter(
                NumberFormatter.getLocale()
            )?.formatCurrency(
                value,
                fractionDigitsSeparator,
                thousandsSeparator,
                fractionDigits,
                false
            )

            setText(text)
        } else {
            setText(value)
        }

    }

    fun getValue(): String {
        val text = this.text.toString()
        // Mirrors setValue, so a field showing "N/A" or nothing reads back exactly that rather
        // than a parsed number.
        return if ("N/A" == text || text.isEmpty()) {
            text
        } else {
            // Uses the same separator properties as setValue, so text that setValue produced is
            // stripped with matching settings.
            NumberFormatter.getNumberFormatter(
                NumberFormatter.getLocale()
            )?.removeThousandsSeparator(
                text,
                thousandsSeparator,
                fractionDigitsSeparator
            )!!
        }
    }

}
