package app.process3

/**
 * Holds the filter screen state; filterView is the options action last applied (null until one is).
 */
data class FiltersUiState(
    val hasFilters: Boolean,
    val filterOptions: List<Any>,
    val filterByNameOptions: List<Any>,
    val filterView: ProcessOptionsAction?,
    val processCategories: List<Any>
) {
    // The names the state collector reads.
    val action: ProcessOptionsAction? get() = filterView
    val filters: List<Any> get() = filterOptions
    val items: List<Any> get() = filterByNameOptions
    val canDeleteAll: Boolean get() = hasFilters
}
