/*
 * Forwards sort options to a ProcessSortOptionsView; both kinds make the same setSortData call, so
 * kind does not change the result.
 */
package app.mybusiness2

import app.filter.SortOption
import com.dormeren.smartms.ui.view.mybusiness.ProcessSortOptionsView

internal class SortOptionsCallback(
    private val sortOptionsView: ProcessSortOptionsView,
    private val kind: Int
) : Function1<List<SortOption>, Unit> {

    override fun invoke(processes: List<SortOption>) {
        when (kind) {
            0 -> {
                sortOptionsView.setSortData(processes, 2, null)
            }
            else -> {
                sortOptionsView.setSortData(processes, 2, null)
            }
        }
    }
}
