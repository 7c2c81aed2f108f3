package adapter

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.BlockModel
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetItem

/**
 * One row of BlockWidgetAdapter: a block's header label or one of its fields. (Joins the split
 * pieces HeaderItem.kt and BlockModelItem.kt, which were this sealed class's two subclasses.)
 * Equality and hash depend only on the wrapped block or widget.
 */
sealed class DataItem {
    data class Header(val model: BlockModel) : DataItem()

    data class BlockModelItem(val item: WidgetItem) : DataItem()
}
