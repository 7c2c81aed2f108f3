/*
 * A single TextWatcher serves several unrelated views, with the id telling which view it is
 * attached to and how to react. Each branch casts view to the type it expects, so an id paired
 * with the wrong view throws ClassCastException. onTextChanged acts only for ids 6 and 7, and
 * afterTextChanged acts only for ids 1, 2, 3, 8 and 9. beforeTextChanged does nothing.
 */
package ui.text.widget

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Pair
import android.view.View
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.BarcodeItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.EmailItem
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity
import com.dormeren.smartms.ui.view.MapToolbar
import com.dormeren.smartms.ui.view.message.MessageContentEditView
import com.dormeren.smartms.ui.view.phone.NumberInputView
import form.widget.BarcodeWidget
import form.widget.EmailFieldWidget

class WidgetTextWatcher(val view: Any, val id: Int) : TextWatcher {

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        when(id) {
            0 -> {}
            1 -> {}
            2 -> {}
            3 -> {}
            4 -> {}
            5 -> {}
            6 -> {
                // After this cast, view is smart-cast to MapToolbar, so every keystroke starts a
                // search.
                view as MapToolbar
                view.performSearch()
            }
            7 -> {
                view as MessageContentEditView
                view.checkSendEnable()
            }
            8 -> {}
            9 -> {}
            else -> {}
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable?) {
        when(id) {
            0 ->{}
            1 -> {
                // The Editable is nullable, and calling toString on null in Kotlin gives the text
                // "null", which would become the process name.
                val processName = s.toString()
                (view as ProcessFormActivity).viewModel.mutableProcessName.value = processName
            }
            2 -> {
                val widget = (view as BarcodeWidget)
                try {
                    var value = s.toString()
                    // Leading and trailing whitespace is dropped before storing, so " 123 " is
                    // saved as "123".
                    value = value.trim()

                    val barcodeItem = (widget.item as BarcodeItem)
                    barcodeItem.updateCurrentValue(value)
                    // isValid becomes true only after the item update succeeds. If anything
                    // throws, the error is logged and isValid is left unchanged.
                    widget.isValid = true
                } catch (e: Exception) {
                    STWLoggerHelper.LOGGER.e(Pair.create("BarcodeWidget", "afterTextChanged"),
                        e, "MY_BUSINESSWIDGET", "Unexpected error !")
                }
            }
            3 -> {
                val widget = view as EmailFieldWidget
                try {
                    var value = s.toString()
                    value = value.trim()
                    STWLoggerHelper.LOGGER.d(Pair.create("MailWidget", "afterTextChanged"),
                        "MY_BUSINESSWIDGET", "afterTextChanged")
                    // The action icon is refreshed from the trimmed text before the item value is
                    // updated.
                    widget.updateActionIcon(value)

                    val emailItem = (widget.item as EmailItem)
                    emailItem.updateCurrentValue(value)
                    // Listeners are notified only when at least one is registered, and they
                    // receive the trimmed value.
                    if (widget.listeners.isNotEmpty()) {
                        widget.notifyListeners(value)
                    }
                } catch (e: Exception) {
                    STWLoggerHelper.LOGGER.e(Pair.create("MailWidget", "afterTextChanged"),
                        e, "MY_BUSINESSWIDGET", "Unexpected error !")
                }
            }
            4 -> {}
            5 -> { }
            6 -> { }
            7 -> { }
            8 -> {
                view as NumberInputView
                // Notify the listener of the changed number
                view.numberChangedListener?.let {
                    val countryCode = view.countryCode
                    val nationalPhoneNumber = view.nationalPhoneNumber
                    it.onNumberChanged(countryCode, nationalPhoneNumber)
                }
            }
            9 -> {
                view as NumberInputView
                view.usePhoneNumbers.get()
            }
            else -> {}
        }
    }
}
