/*
 * Shows favorite templates in a grid of 3 per line. The full list is kept in allItems, and
 * visibleItems holds the first maxCollapsedRows * itemsPerLine (6) of them for the collapsed
 * state. setItems and setExpanded decide which of the two lists the base adapter gets. Each item's
 * width is 15% of the shorter portrait side on large and xlarge screens and 30% otherwise, and its
 * height is 1.2 times the width. getView records every view it binds so setEditMode can push the
 * mode to those views and to registered StateListeners. notifyDataSetChanged clears that record
 * before rows are rebound.
 */
package adapter

import logging.LogHelper
import android.content.Context
import android.content.res.Configuration
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.base.BaseArrayAdapter
import text.StringFormatter
import app.util.ListUtils
import app.util.ScreenMetrics
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplate
import com.dormeren.smartms.mybusiness.view.MBFavoriteProcessItemView
import java.util.LinkedHashSet

/**
 * Grid of favorite templates that can be collapsed to a fixed number of rows.
 */
class FavoriteProcessAdapter(context: Context, list: ArrayList<STWTemplate>) :
    BaseArrayAdapter<STWTemplate>(context, list) {
    /**
     * Whether the base adapter holds allItems rather than the collapsed prefix. Only setExpanded
     * changes it.
     */
    private var expanded = false
    /**
     * Renames the property setter on the JVM so it does not clash with setEditMode(Boolean) below,
     * which also notifies views and listeners. Assigning the property directly notifies nobody.
     */
    @set:JvmName("setEditModeValue")
    var editMode = false

    var allItems: MutableList<STWTemplate> = ArrayList()
    private var visibleItems: MutableList<STWTemplate> = ArrayList()
    /**
     * Views handed out by getView since the last notifyDataSetChanged. The LinkedHashSet keeps a
     * recycled view only once.
     */
    private val boundViews: MutableSet<MBFavoriteProcessItemView> = LinkedHashSet()
    val itemListeners: MutableSet<StateListener> = LinkedHashSet()

    val maxCollapsedRows = 2
    private val itemsPerLine = 3

    val itemWidth : Int
    val itemHeight : Int

    init {
        allItems = ListUtils.toArrayList(list) as MutableList<STWTemplate>
        // A subList view of allItems holding the first min(size, 6) items: 8 items give 6, and 4
        // give 4. super.setItems is called directly, so the collapsed prefix is shown without
        // logging.
        visibleItems = allItems.subList(0, if (allItems.size < maxCollapsedRows * itemsPerLine) allItems.size else maxCollapsedRows * itemsPerLine)

        super.setItems(visibleItems)

        // Masks screenLayout down to its size bits. Large and xlarge screens use a smaller share
        // of the screen side.
        val isLargeLayout = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_LARGE
        val isXLargeLayout = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE

        if (isLargeLayout || isXLargeLayout) {
            // Uses the shorter portrait side. On a 1080 by 1920 normal screen this gives 1080 *
            // 0.3 = 324 wide and (324 * 1.2) = 388 high.
            itemWidth = if(ScreenMetrics.getInstance(context).portraitWidth > ScreenMetrics.getInstance(context).portraitHeight)
                ((ScreenMetrics.getInstance(context).portraitHeight * 0.15)).toInt()
            else ((ScreenMetrics.getInstance(context).portraitWidth * 0.15)).toInt()
            itemHeight = (itemWidth * 1.2).toInt()
        }else{
            itemWidth = if(ScreenMetrics.getInstance(context).portraitWidth > ScreenMetrics.getInstance(context).portraitHeight)
                ((ScreenMetrics.getInstance(context).portraitHeight * 0.3)).toInt()
            else ((ScreenMetrics.getInstance(context).portraitWidth * 0.3)).toInt()
            itemHeight = (itemWidth * 1.2).toInt()
        }
    }

    override fun setItems(allList: List<STWTemplate>) {
        LogHelper.logValue("Set all list to adapter: allList size = ", allList.size, STWLoggerHelper.LOGGER,
            Pair.create("MMBFavoriteAdapter", "set"), "MY_BUSINESS")

        // allItems is refilled in place, so the same list object stays in use.
        allItems.clear()
        allItems.addAll(allList)

        val visibleItemCount = if (allItems.size >= maxCollapsedRows * itemsPerLine)
            maxCollapsedRows * itemsPerLine
        else allItems.size

        // A fresh copy of the prefix, so visibleItems no longer follows later changes to allItems.
        visibleItems = ArrayList()
        visibleItems.addAll(allItems.subList(0, visibleItemCount))

        // With fewer than 6 items the whole list is shown even while collapsed. The expanded flag
        // is not touched here.
        if (!expanded && allItems.size >= maxCollapsedRows * itemsPerLine) {
            STWLoggerHelper.LOGGER.d(Pair.create("MMBFavoriteAdapter", "set"), "MY_BUSINESS", "Set collapsed list to adapter")
            super.setItems(visibleItems)
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("MMBFavoriteAdapter", "set"), "MY_BUSINESS", "Set All list to adapter")
            super.setItems(allItems)
        }
    }

    fun getListHeight(): Int {
        // Rows times itemHeight plus 20. For example, 8 items make 3 rows, which collapse to 2, so
        // with itemHeight 388 the result is 2 * 388 + 20 = 796.
        return (if (expanded) getRowCount() else (if (getRowCount() <= maxCollapsedRows) getRowCount() else maxCollapsedRows)) * itemHeight + 20
    }

    fun getRowCount(): Int {
        val count = allItems.size

        STWLoggerHelper.LOGGER.d(Pair.create("MMBFavoriteAdapter", "getLineCount"), "MY_BUSINESS",
            "count process :$count item count per line :$itemsPerLine")

        // Ceiling division: 7 items give 2 + 1 = 3 rows, 6 give 2, and none give 0.
        return if (count % itemsPerLine == 0) {
            count / itemsPerLine
        } else {
            count / itemsPerLine + 1
        }
    }

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode

        LogHelper.logValue(" isEditMode ", this.editMode, STWLoggerHelper.LOGGER,
            Pair.create("MMBFavoriteAdapter", "notifyEditModeChanged"), "MY_BUSINESS")

        // Pushes the mode first to every view bound since the last notifyDataSetChanged, then to
        // each registered listener.
        for (item in boundViews) {
            item.onStateChanged(this.editMode)
        }
        for (item in itemListeners) {
            item.onStateChanged(this.editMode)
        }
    }

    // Expand the grid or collapse it back to 2 rows
    fun setExpanded(expanded: Boolean) {

        // Fewer than 6 items cannot be collapsed: the full list stays in place and expanded
        // becomes true.
        if (!expanded && allItems.size >= maxCollapsedRows * itemsPerLine) {
            STWLoggerHelper.LOGGER.d(Pair.create("MMBFavoriteAdapter", "setExpanded"), "MY_BUSINESS", "Set collapsed list to adapter")
            super.setItems(visibleItems)
            this.expanded = false
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("MMBFavoriteAdapter", "setExpanded"), "MY_BUSINESS", "Set All list to adapter")
            super.setItems(allItems)
            this.expanded = true
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView

        // Reuses convertView, which must be an MBFavoriteProcessItemView, then records it so
        // setEditMode can reach it.
        view =
            if (view != null) view as MBFavoriteProcessItemView else MBFavoriteProcessItemView(
                context
            )
        boundViews.add(view)
        val item = items[position]
        view.setFavoriteProcessItem(item)
        view.setEditMode(editMode)
        // Every bound view gets a fixed size of itemWidth by itemHeight.
        val layoutParams = RelativeLayout.LayoutParams(itemWidth, itemHeight)
        view.layoutParams = layoutParams
        view.gravity = Gravity.CENTER_HORIZONTAL
        return view
    }

    override fun notifyDataSetChanged() {
        // Bound views are forgotten first, and getView records them again as rows are rebound.
        boundViews.clear()
        super.notifyDataSetChanged()
    }

}
