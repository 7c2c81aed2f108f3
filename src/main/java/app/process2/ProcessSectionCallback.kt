package app.process2

/**
 * The section (sticky header) callbacks of the process and template lists, called by
 * ProcessSectionHeaderViewHolder on a header click: expandAll keeps the stored expansion states,
 * onHeaderClick expands or collapses the section at a position.
 */
interface ProcessSectionCallback {
    fun expandAll()

    fun isSectionExpanded(position: Int): Boolean

    fun onHeaderClick(position: Int)

    fun hasChildren(position: Int): Boolean
}
