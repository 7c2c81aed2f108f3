/*
 * Updates a currency widget's views from a new string value, with id choosing between the amount
 * and the currency label. With id 0 and display mode 1 the value goes into the edit field, and for
 * calculable items also into the calculated-value view with the currency label appended. Any other
 * display mode formats the amount into the plain text view, and any other id copies the value into
 * the currency label, each view being written only when its content differs.
 */
package form.widget

import android.widget.Toast
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.CurrencyItem
import listener.NumberFormatter

class CurrencyDisplayFunction(@JvmField val widget: CurrencyWidget, @JvmField val id: Int) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        // The argument must be a String, or the cast throws.
        var value = p1 as String
        when (id) {
            0 -> {
                val item = widget.item as CurrencyItem
                val displayMode = item.displayMode
                var formatted = "0"
                if (1 == displayMode) {
                    // An empty value in display mode 1 is replaced: calculable items get "N/A"
                    // with the edit field disabled, and other items reset the status color and get
                    // "0".
                    if (value.length == 0) {
                        if (item.isCalculable) {
                            widget.mEditText.isEnabled = false
                            widget.mEditText.isSelected = true
                            val calculateFieldItem = item.calculateFieldItem
                            // When the calculated field mixes currency types, the widget takes the
                            // error color and a toast names the field by its title text.
                            if (calculateFieldItem != null && !calculateFieldItem.isTheSameCurrencyType) {
                                val args = arrayOf<Any>(widget.getTitleTextView().text.toString())
                                widget.updateStatus(widget.errorColor, true)
                                val context = widget.context
                                val message = context.resources.getString(2132018345, *args)
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                            }
                            value = "N/A"
                        } else {
                            widget.updateStatus(widget.defaultColor, false)
                            value = "0"
                        }
                    }
                    if (widget.mEditText.value != value) {
                        widget.mEditText.value = value
                        if (item.isCalculable) {
                            if (value.length != 0 && "N/A" != value) {
                                // For example "12.5" with currency label "EUR" becomes "12.5 EUR"
                                // in the calculated view, while the edit field above keeps the
                                // bare "12.5".
                                value = value + " " + widget.mCurrencyTextView.text
                            }
                            if (value.length != 0) {
                                widget.mCalculatedValueTextView?.text = value
                            }
                        }
                    }
                } else {
                    // An empty value keeps the initial "0" unless the item is calculable, which
                    // shows "N/A" instead; an empty formatted result leaves the text view
                    // unchanged.
                    if (value.length > 0) {
                        val trimmed = value.trim()
                        val decimals = item.decimals
                        formatted = NumberFormatter.formatCurrency(trimmed, item.decPoint, item.thousandsSep, decimals, false)
                    } else if (item.isCalculable) {
                        formatted = "N/A"
                    }
                    if (formatted.length > 0) {
                        if (widget.mTextView.text.toString() != formatted) {
                            widget.mTextView.text = formatted
                        }
                    }
                }
                return Unit
            }

            else -> {
                if (widget.mCurrencyTextView.text != value) {
                    widget.mCurrencyTextView.text = value
                }
                return Unit
            }
        }
    }
}
