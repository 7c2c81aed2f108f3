package app.process3

/**
 * Holds the filter screen state; filterView is an AddressWidget, not a plain value.
 */
data class FiltersUiState(
    val hasFilters: Boolean,
    val filterOptions: List<Any>,
    val filterByNameOptions: List<Any>,
    val filterView: AddressWidget,
    val processCategories: List<Any>
)
