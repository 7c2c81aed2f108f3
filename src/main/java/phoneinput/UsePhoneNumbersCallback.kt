package phoneinput

import androidx.databinding.Observable
import com.dormeren.smartms.ui.view.phone.NumberInputView

/**
 * Rebinds the number input's text watcher to the field in use when the phone-number mode changes.
 */
class UsePhoneNumbersCallback(private val view: NumberInputView) : Observable.OnPropertyChangedCallback() {
    override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
        view.updateTextWatcher()
    }
}
