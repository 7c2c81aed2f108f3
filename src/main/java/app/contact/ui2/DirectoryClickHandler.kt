/*
 * Applies a Boolean selection change to one paging contact row. invoke hands the flag to
 * holder.updateSelection as isSelected, with the adapter's context, its selectionEnabled value as
 * canSelect and canDeselect as selectionEnabled. With no selectionState on the adapter nothing
 * happens, and both mode branches make the same call.
 */
package app.contact.ui2

import app.contact.adapter.ContactDirectoryViewHolder

internal class DirectoryClickHandler (
    private val adapter: ContactPagingAdapter,
    private val holder: ContactDirectoryViewHolder,
    private val mode: Int
) : Function1<Boolean, Unit> {
    override fun invoke(arg: Boolean) {
            when (mode) {
                0 -> adapter.selectionState?.let {
                    holder.updateSelection(
                        context = adapter.context,
                        canSelect = it.selectionEnabled.get(),
                        isSelected = arg,
                        selectionEnabled = it.canDeselect
                    )
                }
                else -> adapter.selectionState?.let {
                    holder.updateSelection(
                        context = adapter.context,
                        canSelect = it.selectionEnabled.get(),
                        isSelected = arg,
                        selectionEnabled = it.canDeselect
                    )
                }
            }
        }
    }
