/*
 * Turns a Boolean selection change into a redraw of one contact row. invoke passes the flag to
 * holder.updateSelection as the row's selected state, together with the adapter's context, its
 * selectionEnabled value and canDeselect. Nothing happens while the adapter has no selectionState,
 * and both mode branches make the same call.
 */
package app.contact.ui2

import app.contact.adapter.ContactViewHolder

internal class ContactClickHandler (
    private val adapter: ContactGroupsHolder,
    private val holder: ContactViewHolder,
    private val mode: Int
) : Function1<Boolean, Unit> {
    override fun invoke(arg: Boolean) {
            when (mode) {
                0 -> adapter.selectionState?.let {
                    holder.updateSelection(
                        adapter.context,
                        it.selectionEnabled.get(),
                        arg,
                        it.canDeselect
                    )
                }
                else -> adapter.selectionState?.let {
                    holder.updateSelection(
                        adapter.context,
                        it.selectionEnabled.get(),
                        arg,
                        it.canDeselect
                    )
                }
            }
        }
    }
