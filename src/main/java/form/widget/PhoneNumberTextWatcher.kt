/*
 * A TextWatcher that, after each edit of the phone widget's inner text field, builds the full
 * number and passes it to the widget's updateIconState, which enables or greys the action icon.
 * Any exception is logged and swallowed, so a failure never leaves the text-editing callback.
 */
package form.widget

import android.text.Editable
import android.text.TextWatcher
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class PhoneNumberTextWatcher(val widget: PhoneNumberWidget) : TextWatcher {

    override fun afterTextChanged(s: Editable) {
        try {
            s.let {
                // Only the ends are trimmed, and inner spaces stay. For example, country code
                // "+33" with text " 612 " gives "33612". Blank text gives "", which disables the
                // icon.
                val trimmedText = it.toString().trim().length
                var fullPhoneNumber = ""
                if (trimmedText > 0) {
                    fullPhoneNumber =
                        "${widget.mEditText.countryCode ?: ""}${it.toString().trim()}"
                            .replace("+", "")
                }
                STWLoggerHelper.LOGGER.d(Pair.create("PhoneNumberWidget", "afterTextChanged"),
                        "MY_BUSINESSWIDGET", "afterTextChanged")
                widget.updateIconState(fullPhoneNumber)
            }
        } catch (e: Exception) {
            STWLoggerHelper.LOGGER.e(Pair.create("PhoneNumberWidget", "afterTextChanged"),
                    e, "MY_BUSINESSWIDGET",
                    "Unexpected error !")
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
}
