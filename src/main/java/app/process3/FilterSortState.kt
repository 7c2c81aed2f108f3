package app.process3

/**
 * A process list with its unread count, filter flag and sort type.
 */
data class FilterSortState(
    val list: List<Any>,
    val unreadCount: Int,
    val hasFilters: Boolean,
    val sortType: Int
)
