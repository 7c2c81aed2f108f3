/*
 * Clears the error shown on the NumberInputView's text input layout after every edit, then runs
 * the given callback; the other two TextWatcher hooks do nothing.
 */
package phoneinput

import android.text.Editable
import android.text.TextWatcher
import com.dormeren.smartms.ui.view.phone.NumberInputView

class ErrorClearingTextWatcher(val numberInputView: NumberInputView, val callback: () -> Unit) :
        TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        numberInputView.mBinding.textInputLayout.error = null
        callback.invoke()
    }
}
