package phone

import form.widget.PhoneNumberWidget
import phoneinput.OnNumberChangedListener

/**
 * Hands each number typed or country picked in a phone number widget to the widget's item.
 */
class PhoneNumberChangeListener(private val widget: PhoneNumberWidget) : OnNumberChangedListener {
    override fun onNumberChanged(countryCode: String?, nationalPhoneNumber: String) {
        widget.notifyCountryAndNumber(countryCode ?: "", nationalPhoneNumber)
    }
}
