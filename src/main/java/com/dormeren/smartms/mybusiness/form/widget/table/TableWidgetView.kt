/*
 * Renders a table widget as collapsible groups. Each row in a TableWidgetViewAdapter becomes a
 * header view, followed by a vertical list holding one view per column, and footer widgets go into
 * a separate container. setAdapter builds all of these views in one pass and gives the adapter a
 * TableRowUpdateCallback bound to this view. Header taps reach GroupClickListener, and
 * onGroupViewClicked toggles the list that follows a header. It relies on groupsContainer holding
 * strictly alternating header and list children. Header buttons and cells use IconClickListener,
 * and each row's delete icon uses ClickDispatcher with the row index.
 */
package com.dormeren.smartms.mybusiness.form.widget.table

import com.dormeren.smartms.R

import adapter.ClickDispatcher
import android.content.Context
import android.util.AttributeSet
import android.util.Pair
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.mybusiness.TableWidget.TableWidgetGroupView
import app.mybusiness.table.GroupClickListener
import app.mybusiness.table.IconClickListener
import app.mybusiness.table.TableRowUpdateCallback
import app.mybusiness.table.WidgetAdapter as TableWidgetAdapter
import form.widget.TableWidgetCallback
import app.mybusiness.table.TableWidgetViewAdapter

class TableWidgetView : LinearLayout {
    /**
     * Assigning this property directly builds no views; only setAdapter populates the containers.
     */
    var adapter: TableWidgetAdapter? = null
    /**
     * Stored by setOnClickListener(TableWidgetCallback) and not read inside this class.
     */
    var listener: TableWidgetCallback? = null
    val groupsContainer: LinearLayout
    val widgetsContainer: LinearLayout
    val primaryButton: TextView
    val secondaryButton: TextView

    /**
     * Created once in the constructor and handed to every adapter passed to setAdapter.
     */
    private val listUpdateCallback: TableRowUpdateCallback

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        val rootView = View.inflate(context, R.layout.table_widget, this)
        groupsContainer = rootView.findViewById<View>(R.id.tableWidgetListHeader) as LinearLayout
        widgetsContainer = rootView.findViewById<View>(R.id.tableWidgetList) as LinearLayout
        primaryButton = rootView.findViewById<View>(R.id.tableWidgetPrimaryText) as TextView
        // The relative variant puts the icon at the end side, which flips in right-to-left
        // layouts; 0 means no drawable on the other sides.
        primaryButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            0,
            R.drawable.add_business,
            0
        )

        secondaryButton = rootView.findViewById<View>(R.id.tableWidgetSecondaryText) as TextView
        secondaryButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            0,
            R.drawable.ic_delete_items_line_24,
            0
        )
        // PRIMARY_BUTTON and SECONDARY_BUTTON tell the shared listener type which header button
        // was tapped.
        primaryButton.setOnClickListener(IconClickListener(this, PRIMARY_BUTTON))
        secondaryButton.setOnClickListener(IconClickListener(this, SECONDARY_BUTTON))
        listUpdateCallback = TableRowUpdateCallback(this)
    }

    fun onGroupViewClicked(v: View) {
        val groupView = v as TableWidgetGroupView
        // rank is the row index set in setAdapter. Header i sits at child 2i and its list at 2i+1,
        // so rank 2 maps to the list at child 5.
        val rank = groupView.rank
        // Each group view is followed by the layout holding its widgets
        val widgetContainer = groupsContainer.getChildAt(rank * 2 + 1)
        // Only this group's list and isExpanded flag change, so several groups can be open at the
        // same time.
        if (widgetContainer.visibility === View.VISIBLE) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("TableWidgetView", "handleGroupViewClicked"),
                "MY_BUSINESSWIDGET",
                "Table widget row $rank icon collapsed"
            )
            widgetContainer.visibility = View.GONE
            groupView.isExpanded = false
        } else {
            STWLoggerHelper.LOGGER.i(
                Pair.create("TableWidgetView", "handleGroupViewClicked"),
                "MY_BUSINESSWIDGET",
                "Table widget row $rank icon expanded"
            )
            widgetContainer.visibility = View.VISIBLE
            groupView.isExpanded = true
        }
    }

    /**
     * Clears only the two inner containers, so the inflated layout and its header buttons stay in
     * place for the next setAdapter.
     */
    override fun removeAllViews() {
        groupsContainer.removeAllViews()
        widgetsContainer.removeAllViews()
    }

    // The JVM name differs from the `adapter` property's setter, which has the same signature.
    @JvmName("setTableAdapter")
    fun setAdapter(adapter: TableWidgetAdapter) {
        this.adapter = adapter
        // Only TableWidgetViewAdapter is accepted; any other WidgetAdapter implementation fails
        // this cast.
        val adapterImpl = adapter as TableWidgetViewAdapter
        adapterImpl.adapter = listUpdateCallback
        if (this.adapter != null) {
            // Builds one group per entry in rowItems, indexed from 0.
            val count = adapterImpl.rowItems.size
            for (i in 0 until count) {
                val isFirst = i == 0
                val v = adapterImpl.createGroupView(i, isFirst, groupsContainer)
                v.setRank(i)
                // The header view itself is passed so the click can be routed back to
                // onGroupViewClicked.
                v.setOnClickListener(GroupClickListener(this, v, 0))
                // DELETE_ICON is 1, the same value as PRIMARY_BUTTON, but it goes to
                // ClickDispatcher rather than IconClickListener.
                v.setOnDeleteClickListener(ClickDispatcher(i, DELETE_ICON, this))
                groupsContainer.addView(v)

                val widgetListView = LinearLayout(context)
                widgetListView.orientation = LinearLayout.VERTICAL
                // Every row gets one view per column. With 3 rows and 4 columns, groupsContainer
                // ends up with 6 children and 12 cell views.
                val widgetCount = adapterImpl.tableItem.columns.length()
                for (j in 0 until widgetCount) {
                    val widgetView = adapterImpl.createWidgetView(i, j, widgetListView)
                    // Cell listeners get both the row i and the column j.
                    widgetView.setOnClickListener(IconClickListener(this, i, j, 0))
                    widgetListView.addView(widgetView)
                }
                // Only the first group starts expanded; the others start collapsed.
                widgetListView.visibility = if (i == 0) View.VISIBLE else View.GONE
                groupsContainer.addView(widgetListView)
            }

            // Footer widgets go into widgetsContainer, so they do not disturb the header/list
            // alternation that onGroupViewClicked indexes into.
            val size = adapterImpl.footerItems.size
            if (size > 0) {
                for (index in 0 until size) {
                    val item = adapterImpl.footerItems[index]
                    // Each footer widget receives the process id, the activity and the flags, and
                    // is rebuilt before its rows are read below.
                    val widget = adapterImpl.createWidget(item)
                    widget.setProcessId(adapterImpl.processUUID)
                    widget.attachActivity(adapterImpl.activity)
                    widget.rebuild(adapterImpl.widgetFlags)
                    // createdWidgets holds one widget list per entry; a footer widget is kept as
                    // its own one-widget entry after the rows.
                    adapterImpl.createdWidgets.add(arrayListOf(widget))

                    val widgetView = widget.rows

                    // The footer item's bottomWidgetType chooses the wrapping layout.
                    val tableLayout =
                        TableWidgetViewAdapter.createTableLayout(
                            adapterImpl.mContext,
                            widget.item.bottomWidgetType,
                            widgetView
                        )
                    widgetsContainer.addView(tableLayout)
                }
            }

            // Only the secondary button's visibility follows canAddRow; the primary button is not
            // changed here.
            if (adapterImpl.canAddRow()) {
                secondaryButton.visibility = View.VISIBLE
            } else {
                secondaryButton.visibility = View.GONE
            }
        } else {
            STWLoggerHelper.LOGGER.d(
                Pair.create("TableWidgetView", "refreshView"),
                "MY_BUSINESSWIDGET",
                "The Adapter is null"
            )
            groupsContainer.removeAllViews()
        }


    }

    /**
     * Stores the callback only; the View's own click listener is left as it was.
     */
    fun setOnClickListener(listener: TableWidgetCallback) {
        this.listener = listener
    }

    companion object {
        /**
         * Button ids passed to IconClickListener from the header buttons.
         */
        private const val PRIMARY_BUTTON = 1
        private const val SECONDARY_BUTTON = 2
        private const val DELETE_ICON = 1
    }
}
