/*
 * Passes each Boolean it receives to the holder's click handler, along with the adapter's position
 * and the current contact item's key and selection state.
 */
package com.dormeren.smartms.contact.adapter

import b9.BaseContactAdapter
import h9.ContactViewHolder

class ClickPerformedCallback1(private val adapter: BaseContactAdapter,
                              private val holder: ContactViewHolder) : (Boolean) -> Unit {

    override fun invoke(newValue: Boolean) {
        // Nothing is forwarded while the adapter has no contact item.
        adapter.contactItem?.run {
            holder.handleClick(adapter.position, key(), newValue, isSelected)
        }
    }
}
