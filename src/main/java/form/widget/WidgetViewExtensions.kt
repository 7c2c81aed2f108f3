package form.widget

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Layout weight of a view placed in a horizontal LinearLayout row (the form widgets' field and
 * button rows): setting it gives the view LinearLayout params with that weight, keeping the
 * params it already has.
 */
var View.weight: Float
    get() = (layoutParams as? LinearLayout.LayoutParams)?.weight ?: 0f
    set(value) {
        val params = layoutParams as? LinearLayout.LayoutParams
            ?: LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.weight = value
        layoutParams = params
    }

/** Calls [action] with the field's new text after every change. */
fun TextView.afterTextChanged(action: (String?) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            action(s?.toString())
        }
    })
}
