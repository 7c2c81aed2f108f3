package ui.mybusiness.adapter

import app.filter.FilterSet

/**
 * A row of the process filter options was clicked (MultiModeAdapter): the filter set of the row,
 * its position in the list and the list's mode (type; ProcessFilterFragment handles mode 1). In the main list (mode 1) the position picks the
 * filter kind (by name, date range, status); in the by-name list it picks the partner whose
 * contacts are chosen.
 */
interface ProcessClickListener {
    fun onProcessClick(selectedFilter: FilterSet, position: Int, type: Int)
}
