/*
 * DiffUtil callback that treats every position as the same item and sizes both lists from oldList,
 * so a changed query marks every row changed and an unchanged one reports none.
 */
package app.meetingroom3

import androidx.recyclerview.widget.DiffUtil

class ListQueryDiffCallback(
    val kind: Int,
    val oldList: List<*>,
    val newQuery: String,
    val oldQuery: String
) : DiffUtil.Callback() {

    // equal only while the search query is unchanged
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return newQuery == oldQuery
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return true
    }

    override fun getNewListSize(): Int {
        return oldList.size
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }
}
