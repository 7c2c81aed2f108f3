package photoeditor.fragment

import android.text.Editable
import android.text.TextWatcher
import com.dormeren.smartms.R

/**
 * The photo editor's text input watcher (kind 10 of the R8-merged ui.text.widget.WidgetTextWatcher,
 * body unchanged): the confirm action of the text mode is enabled only while the text is not empty.
 */
class PhotoEditorTextWatcher(val view: PhotoEditorFragment) : TextWatcher {

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Confirm stays disabled, with the disabled icon, while the text is empty.
        if (s.isNotEmpty()) {
            view.confirmItem.setEnabled(true)
            view.confirmItem.setIcon(R.drawable.check_grey_button)
        } else {
            view.confirmItem.setEnabled(false)
            view.confirmItem.setIcon(R.drawable.check_grey_button_disabled)
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable?) {}
}
