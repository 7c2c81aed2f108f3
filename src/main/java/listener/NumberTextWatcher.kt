/*
 * A TextWatcher that reformats a NumberEditText on each edit and reports the plain numeric value
 * to a ResultListener. The text is stripped to digits, treated as minor units and formatted by
 * NumberFormatter.formatCurrency with the field's separators and fraction digits. A leading minus
 * is set aside and restored afterwards. The result is written back with the caret at the end, and
 * the listener then gets it in the form produced by removeThousandsSeparator.
 */
package listener

import android.text.Editable
import android.text.TextWatcher
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.mybusiness.form.widget.number.NumberEditText
import java.util.regex.Pattern

class NumberTextWatcher(editText: NumberEditText) : TextWatcher {
    private var listener: ResultListener? = null
    private val editText: NumberEditText
    // Set while the watcher rewrites the text itself, so that change is skipped
    private var ignoreChange = false
    private var lastValue = ""
    private var negative = false

    fun setListener(listener: ResultListener?) {
        this.listener = listener
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(editable: Editable?) {
        if (editable == null) return
        // The setText calls below re-enter this method; the flag makes that nested call reset it
        // and return, so the written text is not formatted twice.
        if (ignoreChange) {
            ignoreChange = false
            return
        }
        ignoreChange = true
        val amount = editable.toString()
        // "N/A" is written back unchanged and the listener is not called.
        if(amount == "N/A"){
            STWLoggerHelper.LOGGER.d(Pair.create("NumberTextWatcher", "afterTextChanged"), "MY_BUSINESSWIDGET", "widget Not calculate")
            editText.setText(amount)
            return
        }
        var valueWithDecimal = editable.toString()

        if (valueWithDecimal.startsWith("-")) {
            negative = true
            // Every "-" is removed, not only the leading one; a lone "-" formats to "" and comes
            // back as "-".
            valueWithDecimal = valueWithDecimal.replace("-", "")
        }

        if (valueWithDecimal.isNotEmpty()) {
            // With no fraction separator, and a thousands separator that is empty or not ".",
            // everything from the first "." is dropped, so "1234.5" becomes "1234".
            if (//show currency without separator
                editText.fractionDigitsSeparator.isNullOrEmpty() &&
                (
                    editText.thousandsSeparator.isNullOrEmpty() ||
                        (!editText.thousandsSeparator.isNullOrEmpty() && !editText.thousandsSeparator.contentEquals("."))
                ) &&
                (valueWithDecimal.contains("."))
            ) {
                valueWithDecimal = valueWithDecimal.substring(0, valueWithDecimal.indexOf("."))
            }
        }

        val nonDigits = "[^0-9-]"
        val p = Pattern.compile(nonDigits)
        val m = p.matcher(valueWithDecimal)
        val unformatedVal = m.replaceAll("")

        var result = try {
            // isMinorUnits is true, so typed digits shift left: with 2 fraction digits, "1.23"
            // plus a typed "4" gives "1234", which formats as "12.34". A parse failure keeps the
            // last good text.
            NumberFormatter.formatCurrency(unformatedVal, editText.fractionDigitsSeparator, editText.thousandsSeparator, editText.fractionDigits, true)
        } catch (e: IllegalArgumentException) {
            STWLoggerHelper.LOGGER.e(Pair.create("NumberTextWatcher", "afterTextChanged"), e, "MY_BUSINESSWIDGET", "Error")
            lastValue
        }

        if (negative) {
            result = "-$result"
            negative = false
        }

        editText.setText(result)
        lastValue = result
        editText.setSelection(editText.text.length)
        // The listener receives the machine form, for example "1,234.56" becomes "1234.56".
        result = NumberFormatter.removeThousandsSeparator(result, editText.thousandsSeparator, editText.fractionDigitsSeparator)
        listener?.onResult(result)
    }

    init {
        this.editText = editText
    }
}
