/*
 * Shows a counter of current length over maxLength after every edit, for example "12/140" for 12
 * characters with maxLength 140; it only displays the count and never limits the input.
 */
package app.callbacks

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

class CharacterCountWatcher(
    val textViewCount: TextView,
    val maxLength: Int
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val currentLength = s?.length
        textViewCount.text = "$currentLength/$maxLength"
    }
}
