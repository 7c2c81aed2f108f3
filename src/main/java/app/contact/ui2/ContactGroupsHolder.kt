/*
 * Shows a favorites list of directory contacts in a RecyclerView, with a null item standing for
 * the header row above them. setFavorites builds the list and submits it for diffing.
 * getItemViewType maps null to the header type and anything else to a contact row, which
 * onCreateViewHolder then inflates. onBindViewHolder fills contact rows from the shared
 * selectionState and searchContent and wires click and long-click listeners that get this adapter.
 * It also keeps one SearchHighlightCallback per holder on searchContent, so later changes to the
 * search text reach the bound rows.
 */
package app.contact.ui2

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.contact.adapter.ContactViewHolder
import app.contact.adapter.GenericViewHolder
import app.databinding.SingleTextBinding
import app.voip.click.VoipActionClickListener
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.messaging.adapter.MultiLongClickListener
import app.contact.adapter.ContactDirectoryViewHolder

class ContactGroupsHolder(
    val context: Context,
    val selectionState: AdapterSelector? = null,
    val multiSelect: Boolean = false,
    val onSelectClick: Function1<Any, Unit>,
    val onLongClick: Function1<Any, Unit>? = null
) : ListAdapter<STWContactDirectory?, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        /**
         * The cast lets the ListAdapter hold nullable items, so the null header can sit in the
         * same list as the contacts.
         */
        val DIFF_CALLBACK = ContactDiffCallback<STWContactDirectory>(3) as androidx.recyclerview.widget.DiffUtil.ItemCallback<STWContactDirectory?>

        private val VIEW_TYPE_HEADER = 1
        private val VIEW_TYPE_CONTACT = 2
    }

    val searchContent = ObservableField("")
    private val searchCallbacks = HashMap<ContactViewHolder, Observable.OnPropertyChangedCallback>()
    var lastClickTime = 0L
    internal val clickDebounceMs: Long = 1000

    fun setFavorites(favoritesList : List<STWContactDirectory>) {
        val contacts = mutableListOf<STWContactDirectory?>()
        // The header goes in only when there are favorites. An empty list submits an empty list,
        // while three favorites submit four items with the null at index 0.
        if (favoritesList.isNotEmpty()) {
            //Add one item: favorite header.
            contacts.add(null)
        }
        contacts.addAll(favoritesList)
        this.submitList(contacts)
    }

    override fun getItemViewType(position: Int): Int {
        val contact = getItem(position)
        return when (contact) {
            null -> VIEW_TYPE_HEADER
            else -> VIEW_TYPE_CONTACT
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val holder = when (type) {
            VIEW_TYPE_CONTACT -> ContactDirectoryViewHolder.createViewHolder(parent)
            VIEW_TYPE_HEADER -> {
                val inflater = LayoutInflater.from(parent.context)
                val binding = DataBindingUtil.inflate<SingleTextBinding>(inflater, 2131558671, parent, false)
                GenericViewHolder(binding)
            }
            else ->  null
        }
        // getItemViewType only returns the header or contact type, so the null branch is not
        // reached for this adapter's own rows.
        return holder!!

    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders that are not a ContactViewHolder are left unbound, and a null item (the header)
        // binds nothing.
        val directoryHolder = holder as? ContactViewHolder ?: return
        getItem(position)?.let { contact ->
            val selectable = selectionState?.selectionEnabled?.get() ?: false
            // Selection is by membership in selectionState.items, using the items' equals. Without
            // a selectionState a row is unselectable and unchecked.
            val isSelected = selectionState?.items?.contains(contact) ?: false
            (directoryHolder.bind(context, contact, searchContent.get(),
                true).also {
                directoryHolder.updateSelection(
                    context,
                    selectable,
                    isSelected,
                    selectionState?.canDeselect ?: false
                )
                it.setOnClickListener(
                    VoipActionClickListener(
                        this,
                        contact, 16, directoryHolder
                    )
                )
                it.setOnLongClickListener(
                    MultiLongClickListener(
                        this,
                        contact, 7, directoryHolder
                    )
                )
                selectionState?.let { adapter ->
                    directoryHolder.registerForSelectionCallback(context, adapter)
                }
                // Removing the holder's previous callback first keeps at most one callback per
                // holder, so a reused holder is not redrawn for a contact it no longer shows.
                searchCallbacks.remove(directoryHolder)?.let { old ->
                    searchContent.removeOnPropertyChangedCallback(old)
                }
                val callback = SearchHighlightCallback(context, searchContent, directoryHolder)
                searchCallbacks[directoryHolder] = callback
                searchContent.addOnPropertyChangedCallback(callback)
            })
        }
    }

}
