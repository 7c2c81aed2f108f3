/*
 * Compares two lists of table rows for RecyclerView's DiffUtil, where each row is a list of
 * WidgetItem. A row counts as the same item, and as having the same contents, when its items are
 * equal position by position, so identity and content checks both come down to WidgetItem
 * equality.
 */
package app.mybusiness.table

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetItem
import androidx.recyclerview.widget.DiffUtil

class ItemsDataDiffCallback(
    val oldData: List<List<WidgetItem>>,
    val newItemsDataList: List<List<WidgetItem>>
) : DiffUtil.Callback() {

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldTableItems = oldData[oldItemPosition]
        val newTableItems = newItemsDataList[newItemPosition]
        // Walks the old row and reads the new row at the same index, so the new row must hold at
        // least as many items as the old one; extra new items are never compared.
        oldTableItems.forEachIndexed { index, widgetItem ->
            if (widgetItem != newTableItems[index])
                return false
        }
        return true
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldProduct = oldData[oldItemPosition]
        val newProduct = newItemsDataList[newItemPosition]
        // Either the same list instance, or equal sizes with every zipped pair equal; for example,
        // rows of sizes 2 and 3 give false before any item is compared.
        val areItemsTheSame = oldProduct === newProduct ||
                (oldProduct.size == newProduct.size && !oldProduct
                    .asSequence()
                    .zip(newProduct.asSequence()) { a, b -> a == b }
                    .contains(false))
        STWLoggerHelper.LOGGER.d(Pair.create("TableWidgetViewAdapter", "ItemsDataDiffCallback"), "MY_BUSINESS", "areItemsTheSame = $areItemsTheSame")
        return areItemsTheSame
    }

    override fun getNewListSize() = newItemsDataList.size

    override fun getOldListSize() = oldData.size
}
