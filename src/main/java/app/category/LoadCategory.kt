package app.category

import android.util.Pair
import com.dormeren.smartms.lib.core.data.item.ProcessCategoryItem
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper
import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache
import com.dormeren.smartms.lib.logger.Logger

/**
 * Loads the category of the process with this UUID (the box type and tab it belongs to, a
 * ProcessCategoryItem under the process id) into the process provider's category cache, which every
 * process change clears again. A process not stored yet (a new form) has no category.
 */
@Suppress("UNCHECKED_CAST")
fun loadCategory(processUUID: String) {
    val provider = NotificationHelper.getInstance()
    val process = provider.getProcessByUuid(processUUID) ?: return
    val categories = provider.categoryCache as ItemCache<ProcessCategoryItem>? ?: return
    Logger.d(Pair.create("ProcessDataProvider", "loadCategory"), "MY_BUSINESS_PROCESS", " Cache category : " + process.id)
    categories.put(process.id, ProcessCategoryItem(process.id, process.boxType, process.tab))
}
