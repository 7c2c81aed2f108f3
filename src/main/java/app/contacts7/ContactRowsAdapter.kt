package app.contacts7

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

import app.contact.ui2.ContactDiffCallback
import app.contacts6.ContactViewHolder
import app.databinding.ContactRowBinding4

/** Inflates a contact row (contact_list_item) and shows [contact]; its call, history and info buttons run the actions. */
internal fun bindContactRow(parent: ViewGroup): ContactViewHolder =
    ContactViewHolder(DataBindingUtil.inflate<ContactRowBinding4>(LayoutInflater.from(parent.context), R.layout.contact_list_item, parent, false))

internal fun ContactViewHolder.show(contact: STWContact, onCall: (STWContact) -> Any?, onHistory: (STWContact) -> Any?, onInfo: (STWContact) -> Any?) {
    binding.bindContact(contact)
    binding.nameText.text = contact.displayName
    // A tap on the row, as on its call button, calls the contact.
    itemView.setOnClickListener { onCall(contact) }
    binding.callButton.setOnClickListener { onCall(contact) }
    binding.messageButton.setOnClickListener { onHistory(contact) }
    binding.moreButton.setOnClickListener { onInfo(contact) }
}

/** Paged contact rows of the phone-contacts page (company contacts or remote directory contacts). */
class ContactRowsAdapter<T : STWContact>(
    private val onCall: (STWContact) -> Any?,
    private val onHistory: (STWContact) -> Any?,
    private val onInfo: (STWContact) -> Any?,
) : PagingDataAdapter<T, ContactViewHolder>(ContactDiffCallback<T>(0)) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder = bindContactRow(parent)

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        getItem(position)?.let { holder.show(it, onCall, onHistory, onInfo) }
    }
}

/** The favorite directory contacts; a null item (first, when there are favorites) is the empty row that sets them apart. */
class FavoriteRowsAdapter(
    private val onCall: (STWContact) -> Any?,
    private val onHistory: (STWContact) -> Any?,
    private val onInfo: (STWContact) -> Any?,
) : ListAdapter<Any?, RecyclerView.ViewHolder>(FAVORITE_DIFF) {

    override fun getItemViewType(position: Int): Int = if (getItem(position) == null) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 1) {
            object : RecyclerView.ViewHolder(View(parent.context)) {}
        } else {
            bindContactRow(parent)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (getItem(position) as? STWContact)?.let { (holder as ContactViewHolder).show(it, onCall, onHistory, onInfo) }
    }

    companion object {
        private val FAVORITE_DIFF = object : DiffUtil.ItemCallback<Any?>() {
            override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean =
                (oldItem as STWContact).contactId == (newItem as STWContact).contactId

            override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem == newItem
        }
    }
}
