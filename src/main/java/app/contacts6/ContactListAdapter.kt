/*
 * Paged RecyclerView adapter that shows contacts in one of two row kinds, chosen once by the
 * constructor's viewType rather than per item. Items come from PagingDataAdapter. Each bound row
 * is given the three action callbacks that the owner assigns to onPrimaryAction, onSecondaryAction
 * and onTertiaryAction. Only the row at selectedPosition is shown expanded. The click-listener
 * classes read those callbacks from the adapter at click time, so the callbacks can be set or
 * changed after rows are bound.
 */
package app.contacts6

import adapter.ClickDispatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import app.databinding.ContactRowBinding
import app.contact.ui2.ContactDiffCallback
import androidx.paging.PagingDataAdapter

class ContactListAdapter(
    diffCallback: DiffUtil.ItemCallback<STWContact>,
    val viewType: Int
) : PagingDataAdapter<STWContact, RecyclerView.ViewHolder>(diffCallback) {

    /**
     * The index of the row shown expanded. It starts at 0, so the first row opens expanded.
     * Assigning it does not rebind any rows.
     */
    var selectedPosition = 0

    /**
     * These are null until assigned. bind receives them in the order secondary, primary, tertiary,
     * so on directory rows the call button runs the secondary action and the more button runs the
     * primary action.
     */
    var onPrimaryAction: ((STWContact) -> Unit)? = null
    var onSecondaryAction: ((STWContact) -> Unit)? = null
    var onTertiaryAction: ((STWContact) -> Unit)? = null

    /**
     * The viewType argument is ignored: 0 builds contact rows and any other value builds directory
     * rows, for every position.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (this.viewType) {
            0 -> ContactViewHolder(ContactRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            else -> ContactDirectoryViewHolder(ContactRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }

    /**
     * getItem returns null for paging placeholders; the let blocks then leave the recycled row as
     * it was.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val viewType = viewType) {
            0 -> {
                holder as ContactViewHolder
                getItem(position)?.let { data ->
                    selectedPosition.let { selectedPosition ->
                        holder.bind(
                            data, this.onSecondaryAction, this.onPrimaryAction, this.onTertiaryAction
                        ).apply {
                            holder.binding.contentLayout.setOnClickListener(
                                ClickDispatcher(
                                    position,
                                    4,
                                    this@ContactListAdapter
                                )
                            )

                            // The else branch is needed because a reused view may still be
                            // expanded from an earlier item.
                            if (position == selectedPosition) {
                                holder.binding.expandedLayout.visibility = View.VISIBLE
                            } else {
                                holder.binding.expandedLayout.visibility = View.GONE
                            }

                            // this is the root view returned by bind. A view keeps only one click
                            // listener, so after these three calls the root runs the tertiary
                            // action (kind 2).
                            val v = this
                            v.setOnClickListener(ContactClickListener(this@ContactListAdapter, data, 0))
                            v.setOnClickListener(ContactClickListener(this@ContactListAdapter, data, 1))
                            v.setOnClickListener(ContactClickListener(this@ContactListAdapter, data, 2))
                        }

                    }
                }
            }

            else -> {
                // The paged item is cast to a directory; a null item skips binding.
                holder as ContactDirectoryViewHolder
                (getItem(position) as STWContactDirectory?)?.let { data ->
                    selectedPosition.let { selectedPosition ->
                        holder.bind(
                            data, this.onSecondaryAction, this.onPrimaryAction, this.onTertiaryAction
                        ).also {
                            holder.apply {
                                binding.contentLayout.setOnClickListener(
                                    ClickDispatcher(
                                        position,
                                        5,
                                        this@ContactListAdapter
                                    )
                                )

                                if (position == selectedPosition) {
                                    binding.expandedLayout.visibility = View.VISIBLE
                                } else {
                                    binding.expandedLayout.visibility = View.GONE
                                }

                                val v = it
                                v.setOnClickListener(DirectoryClickListener(this@ContactListAdapter, data, 0))
                                v.setOnClickListener(DirectoryClickListener(this@ContactListAdapter, data, 1))
                                v.setOnClickListener(DirectoryClickListener(this@ContactListAdapter, data, 2))
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Shared diff callbacks for the two modes, built with 4 and 5, the same numbers passed to the
     * content-row ClickDispatchers.
     */
    companion object {
        @JvmField
        val CONTACT_DIFF_CALLBACK = ContactDiffCallback(4)

        @JvmField
        val DIRECTORY_DIFF_CALLBACK = ContactDiffCallback(5)
    }
}
