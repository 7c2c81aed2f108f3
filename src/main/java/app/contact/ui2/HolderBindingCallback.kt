/*
 * Lets AdapterSelector report a toggle result back to one row by redrawing that holder with the
 * selector's current mode flags; it does nothing while the adapter has no selector.
 */
package app.contact.ui2

import app.contact.adapter.ContactViewHolder

class HolderBindingCallback(private val adapter: ContactsAdapter, private val holder: ContactViewHolder) : (Boolean) -> Unit {

    override fun invoke(selected: Boolean) {
        adapter.selector?.let {
            holder.updateSelection(
                adapter.context,
                it.selectionEnabled.get(),
                selected,
                it.canDeselect
            )
        }
    }
}
