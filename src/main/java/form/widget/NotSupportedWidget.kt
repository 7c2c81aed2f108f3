package form.widget

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.NotSupportedItem

/**
 * Stands in for an unsupported item type: it shows nothing but still passes the item data through.
 */
class NotSupportedWidget(context: Context, notSupportedItem: NotSupportedItem) :
    ConditionalWidgetBase(context, notSupportedItem) {


    override fun onDisplayModeChanged(displayMode: Int) {
        // Do nothing
    }

    override fun extractData2(): Any? {
        return (item as NotSupportedItem).extractData()
    }

    override fun createViews() {
        // There are no visible views for this widget
    }

    override fun setDefaultColors() {
        // There are no visible views for this widget
    }

    override fun attachEvents() {
        // There are no visible views for this widget
    }

    override fun setupViews() {
        // There are no visible views for this widget
    }

    /**
     * Always reports false.
     */
    override fun hasValidData(): Boolean {
        // No important data to enforce
        return false
    }

    override fun requestScrollIntoView() {
        // There are no visible views for this widget
    }

    override fun setWidgetData(value: String?) {

        // Only a null value is skipped; an empty string is still passed to parseData.
        if (value == null) {
            return
        }

        val notSupportedItem = item as NotSupportedItem
        notSupportedItem.parseData(value, false)
    }
}
