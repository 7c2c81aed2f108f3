package app.process3

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess

/**
 * A process list with its filter flag, sort type and unread count.
 */
data class FilterSortState(
    val hasFilters: Boolean,
    val sortType: Int,
    val unreadCount: Int,
    val items: List<STWProcess>
)
