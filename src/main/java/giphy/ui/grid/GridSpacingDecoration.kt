/*
 * Adds spacing around grid cells, with the constructor choosing the layout: column count plus grid
 * gives the regular layout, and the grid alone gives the staggered one. In staggered mode the
 * spanCount field holds the grid's cellPadding, and the column count is read from the grid. Both
 * paths set half the padding left and right, none on top and the full padding below.
 */
package giphy.ui.grid

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.giphy.sdk.ui.universallist.SmartGridRecyclerView

class GridSpacingDecoration : RecyclerView.ItemDecoration {
    private enum class Mode {
        Regular, Staggered
    }

    private val mode: Mode
    val gridView: SmartGridRecyclerView
    val spanCount: Int

    constructor(spanCount: Int, gridView: SmartGridRecyclerView) {
        this.gridView = gridView
        this.spanCount = spanCount
        mode = Mode.Regular
    }

    constructor(gridView: SmartGridRecyclerView) {
        this.gridView = gridView
        spanCount = gridView.cellPadding
        mode = Mode.Staggered
    }

    private fun evenRowOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapter: RecyclerView.Adapter<*>? = parent.adapter
        val viewType: Int = adapter?.getItemViewType(parent.getChildAdapterPosition(view)) ?: -1
        val isFullWidth: Boolean = viewType == GridViewType.UserProfile.ordinal
        val position: Int = (view.layoutParams as StaggeredGridLayoutManager.LayoutParams).e?.e ?: -1
        // Because && binds tighter than ||, full-width profile cells get no side spacing at any
        // column count. With padding 12 in two columns, a cell whose e?.e is 1 gets 6 left, 0
        // right and 12 bottom.
        outRect[
            (if (position == 0 && gridView.spanCount < 3 || isFullWidth) 0 else spanCount / 2), 0, if (position == gridView.spanCount - 1 && gridView.spanCount < 3 || isFullWidth) 0 else spanCount / 2] =
            spanCount
    }

    private fun updatedOffsets(outRect: Rect, view: View, state: RecyclerView.State) {
        // The cast requires a GridLayoutManager in regular mode. With cellPadding 10 and 2
        // columns, e 0 gives left 0 and right 5, and e 1 gives left 5 and right 0; with 3 columns
        // every cell gets 5 on each side.
        val e: Int = (view.layoutParams as GridLayoutManager.LayoutParams).e
        outRect[if (e == 0 && spanCount < 3) 0 else gridView.cellPadding / 2, 0, if (e == spanCount - 1 && spanCount < 3) 0 else gridView.cellPadding / 2] =
            gridView.cellPadding
    }

    /**
     * Spacing around each cell; the outer edges of grids with fewer than three columns stay flush.
     */
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        when (mode) {
            Mode.Regular -> updatedOffsets(outRect, view, state)
            Mode.Staggered -> evenRowOffsets(outRect, view, parent, state)
        }
    }
}
