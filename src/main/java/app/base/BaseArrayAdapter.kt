package app.base

import android.content.Context
import android.widget.BaseAdapter

/**
 * List adapter over a list of items that the subclass binds in getView: setItems keeps the given
 * list itself (no copy) and redraws the list.
 */
abstract class BaseArrayAdapter<T>(val context: Context, items: List<T>) : BaseAdapter() {

    // Set only through setItems (a default setter would clash with it on the JVM).
    var items: List<T> = items
        private set

    open fun setItems(list: List<T>) {
        items = list
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): T = items[position]

    override fun getItemId(position: Int): Long = position.toLong()
}
