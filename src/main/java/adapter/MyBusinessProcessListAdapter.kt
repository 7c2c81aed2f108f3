/*
 * Shows process tabs as a RecyclerView list of sections that can be expanded or collapsed, each a
 * header followed by its processes, with one trailing footer row. setProcessList stores the tab
 * models, flattens all their processes into flatProcessList and rebuilds the per-section expanded
 * states. getItemCount then turns those states into itemPositions, which maps each adapter
 * position to a FlatItem (data index plus view type). getItemViewType, onBindViewHolder and the
 * header callbacks all read that map, so they are only correct after getItemCount has run for the
 * current state. Header clicks change expandedStates and report the inserted or removed child
 * ranges.
 */
package adapter

import android.content.Context
import android.util.Pair
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.channel.ValviRoTimerState
import app.mybusiness.listeners.FlatItem
import app.mybusiness.widgets.ProcessItemClickListener
import app.process2.ProcessSectionCallback
import app.process2.ProcessSectionHeaderViewHolder
import app.util.ListUtils
import app.util.StringUtils
import app.util.ViewHelper
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcessTabModel
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessProcessItemView as MyBusinessProcessItemViewKt
import com.dormeren.smartms.ui.view.BadgerView
import app.contact.ui2.SpacerViewHolder as GenericViewHolder
import app.res.DrawableLoader
import java.util.HashSet
import java.util.Locale

class MyBusinessProcessListAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ProcessSectionCallback, ItemTouchCallback {

    var itemClickListener: app.mybusiness.widgets.ItemClickCallback? = null
    var sectionListener: ProcessTabHandler? = null
    /**
     * Membership here makes an item render as selected; lookups rely on STWProcess equals and
     * hashCode.
     */
    val selectedProcesses = HashSet<STWProcess>()
    /**
     * Keyed by the tab id of each model and filled on the first header bind; bindItemView and
     * onItemDecorated assert the lookup is non-null, so the entry must exist by then.
     */
    val tabTitles = SparseArray<String>()
    var searchQuery: String? = ""
    /**
     * Matches are highlighted only while this is true and searchQuery is non-null and non-empty.
     */
    var searching = false
    var tabModels: ArrayList<STWProcessTabModel>? = null

    /**
     * When true, setProcessList keeps the previous states and starts unknown sections collapsed;
     * when false, it marks every section expanded and header binding expands any collapsed one.
     */
    var expandAllByDefault = true
    /**
     * Holds every tab's processes in tab order, collapsed sections included, so child FlatItem
     * indices stay valid whatever is expanded.
     */
    var flatProcessList: ArrayList<STWProcess> = ArrayList()
    /**
     * Rebuilt on every getItemCount call; for headers dataIndex is the section index, for children
     * an index into flatProcessList, for the footer its own position.
     */
    var itemPositions: SparseArray<FlatItem> = SparseArray()
    /**
     * Keyed by section index, with 1 meaning expanded and 0 collapsed; a missing key reads as 0,
     * i.e. collapsed.
     */
    var expandedStates: SparseIntArray = SparseIntArray()
    /**
     * Filled once on the first setProcessList; its size sets how many sections get an expanded
     * state.
     */
    val sectionTitles = ArrayList<String>()

    companion object {
        // Gives two or three entries: an expand or collapse toggle matching the current state,
        // then "mark all as read" only with a badge, then filter. For example, expanded with a
        // badge gives collapse all, mark all as read, filter.
        fun buildSortFilterOptions(hasBadge: Boolean, isExpanded: Boolean): ArrayList<ValviRoTimerState> {
            val options = ArrayList<ValviRoTimerState>()
            options.add(
                if (isExpanded)
                    ValviRoTimerState(R.drawable.mb_collapse_all_workflow_icon, R.string.collapse_all)
                else
                    ValviRoTimerState(R.drawable.mb_expand_all_workflow_icon, R.string.expand_all)
            )
            if (hasBadge)
                options.add(ValviRoTimerState(R.drawable.mb_gln_mark_as_processed_icon, R.string.mark_all_as_read))
            options.add(ValviRoTimerState(R.drawable.mb_filter_icon, R.string.mb_tab_filter_title))
            return options
        }
    }

    // view type 2 is a section header
    override fun isMovable(position: Int): Boolean {
        // Only header rows count as movable, which getItemLayout uses to find the header that owns
        // a row.
        return getItemViewType(position) == 2
    }

    override fun expandAll() {
        // Only sets the flag; expandedStates and the list are untouched until the next
        // setProcessList or header bind.
        expandAllByDefault = true
    }

    /**
     * Binds a header view for an adapter position with title, count, badge and icon state, and
     * wires the sort and filter icons; an unmapped position falls back to section 0 through
     * getDataIndex.
     */
    override fun bindItemView(position: Int, view: View) {
        val textView = view.findViewById<TextView>(R.id.title)
        val sortView = view.findViewById<AppCompatImageView>(R.id.process_tab_action_sort)
        val filterView = view.findViewById<AppCompatImageView>(R.id.process_tab_action_filter)
        val actionView = view.findViewById<AppCompatImageView>(R.id.process_tab_action_action)
        val badgerView = view.findViewById<BadgerView>(R.id.process_tab_badger)
        val iconView = view.findViewById<ImageView>(R.id.group_icon)

        sortView.visibility = View.VISIBLE
        filterView.visibility = View.VISIBLE

        // Without tab models only the icon visibility is set.
        val models = tabModels ?: return
        val hasBadge = getBadgeCount(getDataIndex(position)) > 0
        val model = models[getDataIndex(position)]
        val numberSize = getChildCount(getDataIndex(position))
        val titleResId = tabTitles[model.tab]

        buildSortFilterOptions(hasBadge, isSectionExpanded(position))

        val countSuffix = " ($numberSize)"

        // For example, a tab labelled "Signed" holding 4 processes shows "SIGNED (4)".
        textView.text = titleResId!!.uppercase(Locale.getDefault()) + countSuffix

        badgerView.setCount(getBadgeCount(getDataIndex(position)))

        // An empty section always shows the selected icon state, the same as an expanded one.
        if (numberSize == 0) {
            iconView.isSelected = true
        } else {
            iconView.isSelected = isSectionExpanded(position)
        }

        // action 2: sort
        sortView.setOnClickListener(ProcessTabActionListener(
                this,
                model,
                titleResId,
                numberSize,
                2
        ))

        // action 3: filter
        filterView.setOnClickListener(ProcessTabActionListener(
                this,
                model,
                titleResId,
                numberSize,
                3
        ))
    }

    override fun isSectionExpanded(position: Int): Boolean {
        val stickyHeader = itemPositions.get(position)
        // Expects a header position, whose dataIndex is the section index; only a stored 1 counts
        // as expanded.
        return stickyHeader != null && expandedStates[stickyHeader.dataIndex] == 1
    }

    /**
     * clickArea picks the action: 1 filter, 2 sort, 3 overflow menu, 0 toggle the section.
     */
    override fun onItemDecorated(view: View?, clickArea: Int, position: Int) {
        STWLoggerHelper.LOGGER.d(Pair.create("MBProcessListAdapterKt", "onStickyHeaderClick"), "MY_BUSINESS",
                " position = $position clickPosition = $clickArea")

        val sectionPosition = position
        val dataIndex = getDataIndex(sectionPosition)
        val models = tabModels ?: return
        val model = models[dataIndex]
        val titleResId = tabTitles[model.tab]
        val numberSize = getChildCount(dataIndex)
        val badgeCount = getBadgeCount(dataIndex)
        val hasBadge = badgeCount > 0
        val menuOptions = buildSortFilterOptions(hasBadge, isSectionExpanded(sectionPosition))

        when (clickArea) {
            // filter
            1 -> {
                sectionListener?.openTabFilter(model.tab, numberSize, titleResId!!)
            }
            // sort
            2 -> {
                sectionListener?.showSortDialog(model.tab, numberSize, titleResId!!)
            }

            // overflow menu
            3 -> {
                // Works out this section's header position: each earlier section adds its header
                // plus its children if expanded. Example: section 0 expanded with 2, section 1
                // collapsed with 5, dataIndex 2 gives 3 + 1 = 4.
                var sectionItemCount = 0
                for (i in 0 until dataIndex) {
                    if (expandedStates[i] == 1)
                        sectionItemCount += getChildCount(i)
                    sectionItemCount++
                }
                view?.let {
                    sectionListener?.showOverflowMenu(
                        it,
                        titleResId!!,
                        models[getDataIndex(sectionPosition)],
                        menuOptions,
                        sectionItemCount,
                        numberSize,
                        true
                    )
                }
            }
            // header itself
            0 -> {
                // With the flag true, the rebind from notifyItemChanged won't re-expand a section
                // that was just collapsed.
                expandAllByDefault = true
                onHeaderClick(position)
            }
        }
    }

    override fun onHeaderClick(position: Int) {
        // Skips positions without a mapping and entries whose dataIndex is -1.
        val stickyHeader = itemPositions.get(position) ?: return
        if (stickyHeader.dataIndex == -1) return
        STWLoggerHelper.LOGGER.d(Pair.create("MBProcessListAdapterKt", "onHeaderClick"), "MY_BUSINESS",
            " position =$position dataIndex = ${stickyHeader.dataIndex}")
        val childCount = getChildCount(stickyHeader.dataIndex)
        STWLoggerHelper.LOGGER.d(Pair.create("MBProcessListAdapterKt", "onHeaderClick"), "MY_BUSINESS",
                " ChildCount = $childCount")
        // An empty section is never toggled and sends no notification.
        if (childCount == 0) {
            STWLoggerHelper.LOGGER.d(Pair.create("MBProcessListAdapterKt", "onHeaderClick"), "MY_BUSINESS",
                    " Section without processes no need to collapse or expand it ")
            return
        }
        // The state changes before the notify so the recomputed item count matches. Example: a
        // header at 4 with 3 children inserts positions 5 to 7 on expand and removes the same
        // range on collapse.
        if (expandedStates[stickyHeader.dataIndex] == 0) {
            STWLoggerHelper.LOGGER.d(Pair.create("MBProcessListAdapterKt", "onHeaderClick"), "MY_BUSINESS",
            "expand")
            /* expand */
            expandedStates.put(stickyHeader.dataIndex, 1)
            notifyItemRangeInserted(position + 1, childCount)
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("MBProcessListAdapterKt", "onHeaderClick"), "MY_BUSINESS",
                    "Expanded. Now collapse it")
            /* collapse */
            expandedStates.put(stickyHeader.dataIndex, 0)
            notifyItemRangeRemoved(position + 1, childCount)
        }
        // Rebinds the header so its icon state and menu options follow the new state.
        notifyItemChanged(position)
    }

    override fun hasChildren(position: Int): Boolean {
        val stickyHeader = itemPositions.get(position)
        // True only for a mapped position whose section has at least one process.
        return stickyHeader != null && getChildCount(stickyHeader.dataIndex) > 0
    }

    /**
     * Walks back to the nearest header at or above the position; with headers at 0 and 4, position
     * 6 gives 4. If no header is found, the result is RecyclerView.NO_POSITION.
     */
    override fun getItemLayout(position: Int): Int {
        var pos = position
        while (!isMovable(pos)) {
            if (--pos < 0) {
                pos = RecyclerView.NO_POSITION
                break
            }
        }
        return pos
    }

    fun getChildCount(dataIndex: Int): Int {
        // Returns 0 when there are no models or the section's processList is null; a dataIndex
        // outside the models throws.
        return tabModels?.let { it[dataIndex].processList?.size } ?: 0
    }

    fun buildChildrenList(): ArrayList<STWProcess> {
        // Sections whose processList is null add nothing, so later flat indices shift down.
        val childrenList = ArrayList<STWProcess>()
        tabModels?.forEach { model ->
            model.processList?.let { processList ->
                childrenList.addAll(processList)
                STWLoggerHelper.LOGGER.d(Pair.create("MBProcessListAdapterKt", "getChildrenItemsList"), "MY_BUSINESS",
                        " ChildrenItemList Size = ${childrenList.size}")
            }
        }

        return childrenList
    }

    fun getDataIndex(position: Int): Int {
        // Unmapped positions read as section 0.
        return itemPositions.get(position)?.dataIndex ?: 0
    }

    fun getBadgeCount(dataIndex: Int): Int {
        var badgeCount = 0
        tabModels?.let {
            // Only processes whose tag passes StringUtils.isValid count; each adds badgeNumber
            // plus one per notified due-date flag, e.g. badgeNumber 2 with dueDateNotified gives
            // 3.
            it[dataIndex].processList?.forEach { process ->
                if (StringUtils.isValid(process.tag)) {
                    badgeCount += process.badgeNumber
                    badgeCount += if (process.dueDateNotified) 1 else 0
                    badgeCount += if (process.dueDateWillExpireNotified) 1 else 0
                } }
        }

        return badgeCount
    }

    fun setProcessList(mPList: List<STWProcessTabModel>?) {
        // The flat list is rebuilt right after the models so child indices refer to the new data.
        tabModels = ListUtils.copyList(mPList) as ArrayList<STWProcessTabModel>?
        flatProcessList = buildChildrenList()

        if(sectionTitles.isEmpty()) {
            this.sectionTitles.add(context.getString(R.string.process_tab_my_processes_label))
            this.sectionTitles.add(context.getString(R.string.process_tab_waiting_for_action_label))
            this.sectionTitles.add(context.getString(R.string.process_tab_requests_label))
            this.sectionTitles.add(context.getString(R.string.process_tab_archived_label))
            this.sectionTitles.add(context.getString(R.string.process_tab_currently_signing_label))
            this.sectionTitles.add(context.getString(R.string.process_tab_waiting_for_electronic_signature_label))
            this.sectionTitles.add(context.getString(R.string.process_tab_signed_label))
        }

        STWLoggerHelper.LOGGER.i(Pair.create("MBProcessListAdapterKt", "setProcessListAndType"), "MY_BUSINESS",
                " SectionList size = ${sectionTitles.size}, Process List = ${flatProcessList.size}")

        val totalSize = flatProcessList.size + sectionTitles.size
        // Starts empty with room for every header and process; getItemCount fills it.
        itemPositions = SparseArray(totalSize)
        val tmpExpandedStates = SparseIntArray()
        // The new state table has one entry per section title, so sections beyond sectionTitles
        // get no stored state and read as collapsed.
        for (i in 0 until sectionTitles.size) {
            if (expandAllByDefault) {
                if (expandedStates.indexOfKey(i) >= 0)
                    tmpExpandedStates.put(i, expandedStates[i])
                else
                    tmpExpandedStates.put(i, 0)
            } else {
                tmpExpandedStates.put(i, 1)
            }
        }

        expandedStates = tmpExpandedStates

        // Full refresh; the RecyclerView recounts, which rebuilds itemPositions from the new
        // states.
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        // A SectionItemDecoration is added each time the adapter is attached to a RecyclerView.
        recyclerView.addItemDecoration(SectionItemDecoration(recyclerView, this))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            // process item
            1 -> {
                val childView = holder.itemView as MyBusinessProcessItemViewKt
                // For a child row, dataIndex indexes flatProcessList, not the tab models.
                val stickyHeader = itemPositions.get(position) ?: return

                // Rebuilds the flat list when it is empty, for example when no setProcessList has
                // filled it.
                if (flatProcessList.isEmpty()) {
                    flatProcessList = buildChildrenList()
                }
                val mbProcess = flatProcessList[stickyHeader.dataIndex]

                childView.setMBProcessItem(mbProcess, selectedProcesses.contains(mbProcess))
                childView.setOnProcessItemClickListener(itemClickListener)
                // Delete mode is cleared on every bind, since item views are recycled.
                childView.setDeleteMode(false)

                if (searching) {
                    STWLoggerHelper.LOGGER.d(Pair.create("MBProcessListAdapterKt", "getChildView"), "MY_BUSINESS",
                            " searching ...")
                    val query = searchQuery
                    // Only the label and sender text are highlighted.
                    if (query != null && query.isNotEmpty()) {
                        ViewHelper.highlightMatch(childView.label, query, childView.context,
                                5, -1)
                        ViewHelper.highlightMatch(childView.senderText, query, childView.context,
                                5, -1)
                    }
                }
            }

            // section header
            2 -> {
                val stickyHeader = itemPositions.get(position) ?: return
                if (stickyHeader.dataIndex == -1) return
                val headerView = holder as ProcessSectionHeaderViewHolder
                // This title from sectionTitles, by section index, is replaced below by the
                // tab-based label and count.
                val processTabTitleObject = sectionTitles[stickyHeader.dataIndex]
                headerView.title.text = processTabTitleObject

                val models = tabModels ?: return
                val model = models[stickyHeader.dataIndex]
                // Filled once on the first header bind; bindItemView and onItemDecorated read the
                // same table.
                if (tabTitles.size() == 0) {
                    // keyed by the tab id of STWProcessTabModel
                    tabTitles.put(7, context.getString(R.string.process_tab_waiting_for_action_label))
                    tabTitles.put(1, context.getString(R.string.process_tab_requests_label))
                    tabTitles.put(2, context.getString(R.string.process_tab_archived_label))
                    tabTitles.put(3, context.getString(R.string.process_tab_currently_signing_label))
                    tabTitles.put(4, context.getString(R.string.process_tab_waiting_for_electronic_signature_label))
                    tabTitles.put(5, context.getString(R.string.process_tab_my_processes_label))
                    tabTitles.put(6, context.getString(R.string.process_tab_signed_label))
                }
                val titleResId = tabTitles[model.tab]

                val numberSize = getChildCount(stickyHeader.dataIndex)
                // With the flag false, a collapsed section is marked expanded here without an
                // insertion notice; its rows show up at the next count.
                if (!expandAllByDefault && expandedStates[stickyHeader.dataIndex] == 0) {
                    /* expand */
                    expandedStates.put(stickyHeader.dataIndex, 1)
                }

                val hasBadge = getBadgeCount(stickyHeader.dataIndex) > 0
                val countSuffix = " ($numberSize)"

                headerView.title.text = titleResId!!.uppercase(Locale.getDefault()) + countSuffix

                headerView.badge.setCount(getBadgeCount(stickyHeader.dataIndex))

                // The menu reflects the expanded state at bind time.
                val menuOptions = buildSortFilterOptions(hasBadge, isSectionExpanded(position))

                // Each listener captures the model, title and count at bind time, so a header must
                // be rebound after its data changes.
                headerView.expandIcon.setOnClickListener(
                        ProcessTabClickListener(
                                this,
                                stickyHeader.dataIndex,
                                model,
                                titleResId,
                                models,
                                menuOptions,
                                numberSize
                        )
                )

                // Action code 1 on the action icon.
                headerView.actionIcon.setOnClickListener(
                    ProcessTabActionListener(
                        this,
                        model,
                        titleResId,
                        numberSize,
                        1
                    )
                )

                // Action code 0 on the check icon.
                headerView.checkIcon.setOnClickListener(
                        ProcessTabActionListener(
                                this,
                                model,
                                titleResId,
                                numberSize,
                                0
                        )
                )

                headerView.actionIcon.setImageDrawable(DrawableLoader.getDrawable(context, R.drawable.ic_mog_action_gradient))
                headerView.checkIcon.setImageDrawable(DrawableLoader.getDrawable(context, R.drawable.ic_mb_check_icon))

                headerView.title.isFocusable = false

                headerView.icon.isFocusable = false

                if (numberSize == 0)
                    // An empty section shows the selected icon whether or not it is expanded.
                    headerView.icon.isSelected = true
                else
                    headerView.icon.isSelected = isSectionExpanded(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 1 is a process row, 2 a section header, anything else the group or footer
        // layout.
        return when (viewType) {
            1 -> {
                val barcodeProcessItemViewKt = MyBusinessProcessItemViewKt(parent.context)
                // The item view is built in code, so it gets full-width, wrap-content layout
                // params here.
                barcodeProcessItemViewKt.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                GenericViewHolder(barcodeProcessItemViewKt)
            }

            2 -> {
                val headerView = LayoutInflater.from(parent.context).inflate(R.layout.stw_ms__process_tab_header_view, parent, false)
                ProcessSectionHeaderViewHolder(headerView, this)
            }

            else -> {
                // Handles the footer type 3 and type 0, which unmapped positions report.
                val processGroupView = LayoutInflater.from(parent.context).inflate(R.layout.stw_ms__mb_process_group_view, parent, false)
                GenericViewHolder(processGroupView)
            }
        }
    }

    override fun getItemCount(): Int {
        // Clears the map and rebuilds it on every call.
        itemPositions.clear()
        var childrenSum = 0

        var j = 0
        val totalListCount = tabModels?.size ?: 0
        for (i in 0 until totalListCount) {
            // header
            itemPositions.put(j, FlatItem(i, 2))
            j++
            val childCount = getChildCount(i)

            if (expandedStates[i] != 0) {
                // A child's flat index is j minus the headers so far plus collapsed children
                // before it. Example: section 0 collapsed with 3, section 1 expanded with 2; its
                // children at positions 2 and 3 map to 3 and 4.
                for (k in 0 until childCount) {
                    // child, indexed into the flat process list
                    itemPositions.put(j, FlatItem(j - (i + 1) + childrenSum, 1))
                    j++
                }
            } else {
                // Collapsed children get no position but still move later flat indices forward.
                childrenSum += childCount
            }
        }

        // trailing footer item
        itemPositions.put(j, FlatItem(j, 3))

        // A footer row is counted only when there is at least one section; no sections gives 0.
        return j.takeIf { j != 0 }?.plus(1) ?: j
    }

    override fun getItemViewType(position: Int): Int {
        val stickyHeader = itemPositions.get(position)
        // Unmapped positions and entries with viewType -1 report type 0.
        return if (stickyHeader != null && stickyHeader.viewType != -1) stickyHeader.viewType else 0
    }
}
