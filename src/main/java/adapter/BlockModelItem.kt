/*
 * Wraps a WidgetItem as a list entry that extends AcceptAllFilter; equality and hash come from the
 * widget alone, so wrappers of equal widgets match.
 */
package adapter

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetItem

class BlockModelItem(
    val widgetItem: WidgetItem
) : AcceptAllFilter() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BlockModelItem) return false

        if (widgetItem != other.widgetItem) return false

        return true
    }

    override fun hashCode(): Int {
        return widgetItem.hashCode()
    }

    /**
     * Read once when the wrapper is built.
     */
    val uuid = widgetItem.uuid

    override fun toString(): String {
        return "BlockModelItem(widgetItem=$widgetItem)"
    }

}
