package app.meetingroom3

import androidx.recyclerview.widget.d_2

class ListQueryDiffCallback(
    val kind: Int,
    val oldList: List<*>,
    val newQuery: String,
    val oldQuery: String
) : d_2() {

    // equal only while the search query is unchanged
    override fun a(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return newQuery == oldQuery
    }

    override fun b(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return true
    }

    /**
     * Both counts return oldList.size, so they always match. Only the query comparison in a
     * changes the outcome.
     */
    override fun h(): Int {
        return oldList.size
    }

    override fun i(): Int {
        return oldList.size
    }
}
