/*
 * Pages VoipContactItem entries into two row kinds: single contacts, drawn by VoipContactItemView,
 * and linked channels, drawn by LinkedChannelItemView. On each bind, the row's check state,
 * on-hold state and invited state are read from the view model, not from the item. Selection
 * changes go back to the view model through handleOnCheckedChangeListener, and only in select
 * mode. Because the comparator never reports equal contents, every diff rebinds matched rows,
 * which picks up view-model changes.
 */
package com.dormeren.smartms.voip.ui.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRadioChannel
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.voip.ui.viewHolder.LinkedChannelItemView
import com.dormeren.smartms.voip.ui.viewHolder.VoipContactItemView
import com.dormeren.smartms.voip.util.VoipContactItem
import com.dormeren.smartms.voip.viewmodel.VoipSessionContactDetailViewModel
import androidx.paging.PagingDataAdapter

class VoipContactItemAdapter(val mContext: Context, val mViewModel: VoipSessionContactDetailViewModel, private val isSelectMode: Boolean = false) :
    PagingDataAdapter<VoipContactItem, RecyclerView.ViewHolder>(CONTACT_COMPARATOR) {


    /**
     * Keeps the selection to one contact. If exactly one contact is selected and a different one
     * is checked, it returns false and the view model is not told. Otherwise it forwards the
     * change and returns isChecked. Example: with A selected, checking B returns false, while
     * unchecking A returns false after the view model records it.
     */
    internal fun handleOnCheckedChangeListener(item: STWContact, isChecked: Boolean): Boolean {
        if (isChecked && mViewModel.selectedContacts.size == 1 && !mViewModel.selectedContacts.contains(item)) {
            return false
        }
        mViewModel.onContactSelected(item, isChecked)
        return isChecked
    }

    /**
     * A row holding a single contact gets the single type. Any other item, including a null
     * placeholder, gets the linked-channel type.
     */
    override fun getItemViewType(position: Int): Int {
        var type: Int
        val contactItem = getItem(position)
        type = if (contactItem?.singleContact != null) {
            ITEM_TYPE_SINGLE_CONTACT
        } else {
            ITEM_TYPE_LINKED_CHANNEL
        }
        return type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val contactItem = getItem(position)
        if (contactItem?.singleContact != null) {
            // The participant status key is an international number: the phone for subscribers and
            // radio channels, the first of the phones for external contacts, and null for any
            // other type.
            val singleContact = contactItem.singleContact
            (holder as? VoipContactItemView)?.bind(
                mContext, singleContact, mViewModel.mSession,
                if (isSelectMode) { isChecked: Boolean -> handleOnCheckedChangeListener(singleContact, isChecked) } else null,
                mViewModel.selectedContacts.contains(singleContact)
            )

            // Update item state
            when (mViewModel.mapOfParticipantNumbers[if (singleContact is STWSubscriber) singleContact.phone?.internationalNumber else if (singleContact is STWRadioChannel) singleContact.phone?.internationalNumber else if (singleContact is STWExternalContact) singleContact.phones?.firstOrNull()?.internationalNumber else null]) {
                // Status 1 shows a normal row, 2 shows on hold and 3 or 4 shows invited. Any other
                // value, or a missing key, leaves updateView uncalled.
                1 -> (holder as? VoipContactItemView)?.updateView(
                    false, false
                )
                2 -> (holder as? VoipContactItemView)?.updateView(
                    true, false
                )
                3, 4 -> {
                    (holder as? VoipContactItemView)?.updateView(false, true)
                }
            }
        } else if (contactItem?.linkedChannel != null) {
            // The state of a linked channel is looked up by its name in mapOfLinkedChannels, using
            // the same codes as contacts.
            val channelName = contactItem.linkedChannel
           (holder as? LinkedChannelItemView)?.bind(
                mContext, channelName
            )
            // Update item state
            when (mViewModel.mapOfLinkedChannels[channelName]) {
                1 -> (holder as? LinkedChannelItemView)?.updateView(
                        false, false
                    )
                2 -> (holder as? LinkedChannelItemView)?.updateView(
                    true, false
                )
                3, 4 -> {
                    (holder as? LinkedChannelItemView)?.updateView(false, true)
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        // Any view type other than the linked-channel type creates a contact row.
        return if (viewType == ITEM_TYPE_LINKED_CHANNEL) LinkedChannelItemView.create(parent)
        else VoipContactItemView.create(parent)
    }

    companion object {
        private const val ITEM_TYPE_SINGLE_CONTACT = 1
        private const val ITEM_TYPE_LINKED_CHANNEL = 2
        /**
         * Items match by equals. Contents never match, so every matched item is rebound on each
         * diff.
         */
        private val CONTACT_COMPARATOR = object : DiffUtil.ItemCallback<VoipContactItem>() {
            override fun areItemsTheSame(
                oldItem: VoipContactItem, newItem: VoipContactItem
            ): Boolean {
                return oldItem.equals(newItem)
            }

            override fun areContentsTheSame(
                oldItem: VoipContactItem, newItem: VoipContactItem
            ): Boolean {
                return false
            }
        }
    }
}
