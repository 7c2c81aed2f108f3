package form.widget

import android.text.Editable
import android.text.TextWatcher
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.TextItem

/**
 * Stores each edit of a text widget's field as the item's current value and notifies the widget's
 * listeners, as the other form fields' watchers do.
 */
class TextWidgetWatcher(private val widget: BaseWidget) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        try {
            val value = s.toString()
            (widget.item as TextItem).updateCurrentValue(value)
            if (widget.listeners.isNotEmpty()) {
                widget.notifyListeners(value)
            }
        } catch (e: Exception) {
            STWLoggerHelper.LOGGER.e(Pair.create("TextWidget", "afterTextChanged"), e, "MY_BUSINESSWIDGET", "Unexpected error !")
        }
    }
}
