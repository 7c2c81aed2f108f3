/*
 * Turns a list of tab models, each a section with its own templates, into one flat RecyclerView
 * list. The list holds section headers, the template rows of open sections and one trailing row.
 * Every call to getItemCount rebuilds flatItems, which maps each adapter position to a section or
 * template index and a view type. getItemViewType, onBindViewHolder and the header callbacks all
 * read that map, so it is only valid for the current tabModels and expand state. Expand state is
 * stored per section title in sectionExpanded. onHeaderClick flips it and notifies the range that
 * was inserted or removed. Template rows index into the concatenation from getAllTemplates, which
 * is kept in cachedTemplates.
 */
package adapter

import com.dormeren.smartms.R

import android.content.Context
import android.graphics.Color
import android.util.Pair
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import logging.LogHelper
import app.mybusiness.listeners.FlatItem
import app.mybusiness.listeners.TemplateClickListener
import app.process2.ProcessSectionHeaderViewHolder
import app.process2.ProcessSectionCallback
import app.process2.TemplateItemViewHolder
import app.util.ViewHelper
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplate
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplateTabModel
import com.dormeren.smartms.mybusiness.view.MyBusinessTemplateItemView
import com.dormeren.smartms.ui.view.BadgerView
import app.contact.ui2.SpacerViewHolder as GenericViewHolder
import java.util.Locale

/**
 * View types: 1 = template item, 2 = section header, 3 = trailing item.
 */
class TemplateListAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    ProcessSectionCallback, ItemTouchCallback {

    /**
     * Every section's templates joined in order. It is filled lazily in onBindViewHolder and
     * rebuilt there only while null or empty, and template rows index into it, so it has to be
     * reset when tabModels change.
     */
    var cachedTemplates: ArrayList<STWTemplate>? = null
    /**
     * One section per entry, in display order. An entry's position in this list is that section's
     * dataIndex.
     */
    var tabModels: List<STWTemplateTabModel>? = null
    var templateClickListener: TemplateClickListener? = null
    var isSearching : Boolean = false
    var searchText: String? = ""
    /** The template group shown: 0 is the top of the list (every category); TemplateListFragment.updateGroups(false) returns there. */
    var group: Int = 0
    /** True while the list shows templates reached from outside the tab's own groups; updateGroups(false) clears it. */
    var isExternal: Boolean = false

    /**
     * Maps a flat adapter position to a FlatItem(dataIndex, viewType). For headers dataIndex is
     * the section index, for template rows it is the index into getAllTemplates, and for the
     * trailing row it is the row's own position.
     */
    var flatItems: SparseArray<FlatItem> = SparseArray()
    /**
     * Expand state per section title: 1 means open and 0 closed. getItemCount treats a missing
     * entry as open. Because titles are the keys, sections with equal titles, or several with no
     * title (the null key), share one state.
     */
    var sectionExpanded: LinkedHashMap<String?, Int> = LinkedHashMap()
    /**
     * Section titles keyed by section index. A missing entry gives null here and the untitled
     * string when a header is bound.
     */
    var sectionTitles = SparseArray<String>()
    /**
     * While false, binding a header reopens a collapsed section. expandAll and onItemDecorated are
     * the only writers here, and both set it to true.
     */
    var initialState = true

    /**
     * Headers (view type 2) are the only movable positions, and getItemLayout walks back until it
     * reaches one.
     */
    override fun isMovable(position: Int): Boolean {
        return getItemViewType(position) == 2
    }

    override fun expandAll() {
        initialState = true
    }

    /**
     * Binds a header view handed in outside the view-holder path. It uppercases the title and
     * selects the drop-down icon when the section is empty or open. A position missing from
     * flatItems falls back to section 0.
     */
    override fun bindItemView(position: Int, v: View) {

        val sectionTitle = v.findViewById<TextView>(R.id.SectionTitle)
        val dropDownIcon = v.findViewById<ImageView>(R.id.dropDown_icon)
        val editIcon = v.findViewById<ImageView>(R.id.edit_icon)
        val badgeView = v.findViewById<BadgerView>(R.id.badge_icon)

        // sticky header
        editIcon.visibility = View.GONE
        badgeView.visibility = View.GONE

        val dataIndex = flatItems[position]?.dataIndex?:0
        (sectionTitles[dataIndex])?.let {
            sectionTitle.text = it.uppercase(Locale.getDefault())
        }

        if (getTemplateCount(flatItems[position]?.dataIndex?:0) == 0) {
            dropDownIcon.isSelected = true
        } else {
            dropDownIcon.isSelected = isSectionExpanded(position)
        }
    }

    /**
     * True only when the stored state is exactly 1. A section with no stored state reports false
     * here.
     */
    override fun isSectionExpanded(sectionFlatIndex: Int): Boolean {
        flatItems[sectionFlatIndex]?.let { parent ->
            val sectionTitle = sectionTitles[parent.dataIndex]
            sectionExpanded[sectionTitle]?.let {
                return it == 1
            }
        }
        return false
    }

    /**
     * Resets initialState, then forwards dataIndex to onHeaderClick, which reads its argument as a
     * flat position.
     */
    override fun onItemDecorated(view: View, position: Int, dataIndex: Int) {
        LogHelper.logValue(" position = ", dataIndex, STWLoggerHelper.LOGGER,
            Pair.create("MBTemplateListAdapter", "onStickyHeaderClick"), "MY_BUSINESS")
        initialState = true
        onHeaderClick(dataIndex)
    }

    /**
     * Toggles the section whose header is at flat position stickyPosition. The new state is stored
     * before notifying, because the next getItemCount reads it to rebuild flatItems. For example,
     * a collapsed header at 3 with 3 templates becomes 1, and positions 4 to 6 are announced as
     * inserted.
     */
    override fun onHeaderClick(stickyPosition: Int) {
        flatItems[stickyPosition]?.let { item ->
            val dataIndex = item.dataIndex
            if (dataIndex != -1) {
                LogHelper.logValue(" dataIndex = ", dataIndex, STWLoggerHelper.LOGGER,
                    Pair.create("MBTemplateListAdapter", "onHeaderClick"), "MY_BUSINESS")
                val children = getTemplateCount(dataIndex)

                LogHelper.logValue(" ChildCount = ", children, STWLoggerHelper.LOGGER,
                    Pair.create("MBTemplateListAdapter", "onHeaderClick"), "MY_BUSINESS")
                // An empty section has nothing to insert or remove, so its state is left
                // untouched.
                if (children == 0) {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("MBTemplateListAdapter", "onHeaderClick"),
                        "MY_BUSINESS",
                        " Section without processes no need to collapse or expand it ")
                    return
                }
                val sectionTitle = sectionTitles[dataIndex]

                // retrieve the item in the mapping
                val expanded = sectionExpanded[sectionTitle]

                // a section without a stored state counts as expanded
                if (expanded == 0) {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("MBTemplateListAdapter", "onHeaderClick"),
                        "MY_BUSINESS",
                        "Collapsed. Now expand it ")
                    sectionExpanded[sectionTitle] = 1
                    // insert children under parent item
                    notifyItemRangeInserted(stickyPosition + 1, children)
                } else {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("MBTemplateListAdapter", "onHeaderClick"),
                        "MY_BUSINESS",
                        "Expanded. Now collapse it  ")

                    sectionExpanded[sectionTitle] = 0
                    // remove children under parent item
                    notifyItemRangeRemoved(stickyPosition + 1, children)
                }

                // Rebinds the header so its drop-down icon matches the new state.
                notifyItemChanged(stickyPosition)
            }
        }
    }

    /**
     * Rebuilds flatItems on every call, so view types and bindings always follow the count just
     * returned.
     */
    override fun getItemCount(): Int {
        var adapterCount = 0
        flatItems.clear()
        val flatDataCount = tabModels?.size?:0
        var dataAdapterCount = 0
        var count = 0
        for (dataIndex in 0 until flatDataCount) {
            flatItems.put(
                adapterCount, FlatItem(dataIndex, 2)
            )
            adapterCount++
            val runtimeChildCount = getTemplateCount(dataIndex)
            val sectionTitle = sectionTitles[dataIndex]
            // retrieve the item in the mapping
            val expanded = sectionExpanded[sectionTitle]
            if (expanded == null || expanded != 0) {
                // expanded
                for (j in 0 until runtimeChildCount) {
                    // Template index = flat position, minus the headers so far (dataIndex + 1),
                    // plus the templates skipped in collapsed sections (count). Take A with 2
                    // templates open, B with 3 closed and C with 1 open: C's template sits at
                    // position 5, giving 5 - 3 + 3 = 5, the sixth entry of getAllTemplates.
                    flatItems.put(
                        adapterCount, FlatItem(adapterCount - (dataIndex + 1) + count,
                            1)
                    )
                    adapterCount++
                }
            } else {
                // collapsed
                count += runtimeChildCount // we dont populate
            }
        }
        // trailing item after the last section
        flatItems.put(adapterCount, FlatItem(adapterCount, 3))

        // The trailing row is counted only when there is at least one section. With no tab models
        // the count is 0, even though a type 3 entry is stored at position 0.
        if (adapterCount != 0) adapterCount++

        return adapterCount
    }

    /**
     * A position absent from flatItems, or one with viewType -1, gives 0, which onCreateViewHolder
     * handles like the trailing row.
     */
    override fun getItemViewType(flatPosition: Int): Int {
        var viewType = 0
        flatItems[flatPosition]?.let { item ->
            val type = item.viewType
            if (type != -1) viewType = type
        }
        return viewType
    }

    /**
     * Reads dataIndex as a section index, so the answer only fits header positions.
     */
    override fun hasChildren(flatPosition: Int): Boolean {
        flatItems[flatPosition]?.let { item ->
            if (getTemplateCount(item.dataIndex) > 0) return true
        }
        return false
    }

    /**
     * Returns the flat position of the nearest header at or before parentPosition, or 0 when none
     * comes before it. For example, a template row at 5 under a header at 4 returns 4.
     */
    override fun getItemLayout(parentPosition: Int): Int {
        var stickyPosition = parentPosition
        while (!isMovable(stickyPosition)) {
            stickyPosition--
            if (stickyPosition < 0) {
                stickyPosition = 0
                break
            }
        }

        return stickyPosition
    }

    /**
     * Joins the templateList of every tab model in order and skips null lists. This order is the
     * one the template indices in flatItems assume.
     */
    fun getAllTemplates(): ArrayList<STWTemplate> {
        val list: MutableList<STWTemplate> = arrayListOf()
        tabModels?.forEach {
            it.templateList?.let {
                list.addAll(it)
                LogHelper.logValue(" ChildrenItemList Size = ", list.size, STWLoggerHelper.LOGGER,
                    Pair.create("MBTemplateListAdapter", "getChildrenItemsList"), "MY_BUSINESS")
            }
        }
        return ArrayList(list)
    }

    /**
     * Returns 0 when tabModels is null, the index is past the end or the templateList is null.
     */
    fun getTemplateCount(index: Int): Int {
        tabModels?.let {
            if (it.size > index) {
                return it[index].templateList?.size ?: 0
            }
        }
        return 0
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Registers a SectionItemDecoration, with this adapter as its callback, each time the
        // adapter is attached.
        recyclerView.addItemDecoration(SectionItemDecoration(recyclerView, this))
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        var flatPosition = position

        when (getItemViewType(position)) {
            1 -> {
                val itemView = viewHolder.itemView as MyBusinessTemplateItemView
                val templateViewHolder = viewHolder as TemplateItemViewHolder
                flatItems[flatPosition]?.let { flatItem ->
                    if(cachedTemplates.isNullOrEmpty()) {
                        cachedTemplates = getAllTemplates()
                    }
                    cachedTemplates?.let {
                            itemView.apply {
                            // flatItem.dataIndex indexes the joined template list, not a single
                            // section.
                            setProcessResourceItem(it[flatItem.dataIndex])
                            setOnTemplateClickListener(templateClickListener)
                                if (isSearching) {
                                    STWLoggerHelper.LOGGER.i(Pair.create("MBTemplateListAdapter", "getChildView"),
                                        "MY_BUSINESS", " searching ...")
                                    searchText?.let { text ->
                                        ViewHelper.highlightMatch(mResourceProcessTitleTextView, text, context, 5, Color.WHITE)
                                    }
                                }
                            }
                    }
                }
            }

            2 -> {

                flatItems[flatPosition]?.let { item ->
                    val sectionViewHolder = viewHolder as ProcessSectionHeaderViewHolder
                    val sectionSize = sectionTitles.size()
                    val dataIndex: Int = item.dataIndex
                    val textView: TextView = sectionViewHolder.title
                    if (dataIndex < sectionSize) {
                        val textValue = sectionTitles[dataIndex]
                        textView.text = textValue
                    } else {
                        val textValue = context.getString(R.string.untitled_section)
                        textView.text = textValue
                    }

                    // Key for the expand state and the text shown. The uppercased value set below
                    // replaces the text assigned just above.
                    val sectionTitle = sectionTitles[dataIndex] ?: context.getString(R.string.untitled_section)
                    val sectionChildCount = getTemplateCount(dataIndex)

                    // initialState stays true unless changed from outside, so this reopening runs
                    // only after such a change.
                    if (!initialState) {
                        sectionExpanded[sectionTitle]?.let { expanded ->
                            if (expanded == 0) {
                                // section has to be open
                                sectionExpanded[sectionTitle] = 1
                            }
                        }
                    }
                    textView.text = sectionTitle.uppercase(Locale.getDefault())

                    textView.isFocusable = false
                    // ic change
                    val expandIcon = sectionViewHolder.icon
                    expandIcon.isFocusable = false
                    // Empty sections always show the icon as selected, the same rule bindItemView
                    // follows.
                    if (sectionChildCount == 0) expandIcon.isSelected = true else expandIcon.isSelected =
                        isSectionExpanded(flatPosition)


                    val badgeView = sectionViewHolder.badge
                    val expandView = sectionViewHolder.expandIcon
                    val selectView = sectionViewHolder.checkIcon
                    val editView = sectionViewHolder.actionIcon

                    // All four accessory views are hidden on every header.
                    badgeView.visibility = View.GONE
                    expandView.visibility = View.GONE
                    selectView.visibility = View.GONE
                    editView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * View type 3, and the 0 returned for an unknown position, both get the generic spacer holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val v = MyBusinessTemplateItemView(parent.context)
                v.layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
                TemplateItemViewHolder(v)
            }
            2 -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.sgt_section_layout, parent, false)
                ProcessSectionHeaderViewHolder(v, callback = this)
            }
            else -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.generic_view_holder, parent, false)
                GenericViewHolder(v)
            }
        }
    }
}
