package app.process3

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess

/**
 * A process list with its filter flag, sort type and unread count.
 */
data class FilterSortState(
    val hasFilters: Boolean,
    val sortType: Int,
    val unreadCount: Int,
    val items: List<STWProcess>,
    /** 1 while the list shows only the favourite processes (ProcessListViewModel2.favoriteMode). */
    val favoriteMode: Int = 0,
    /** How many of the tab's processes are favourites (ProcessFavoriteStore). */
    val favoriteCount: Int = 0
)
