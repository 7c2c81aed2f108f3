/*
 * Redraws one recipient row with its contact when an observed property changes.
 * ContactDetailsState registers one instance per holder on userAvailabilityAllowed and swaps it
 * out on every bind. onPropertyChanged rebinds the contact with onItemDelete and attaches fresh
 * click and long-click listeners.
 */
package app.contact.ui2

import androidx.databinding.Observable
import app.contact.adapter.RecipientItemViewHolder
import app.voip.click.VoipActionClickListener
import com.dormeren.smartms.contact.view.RecipientItemViewKt
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.messaging.adapter.MultiLongClickListener

internal class RecipientBindingCallback(
    private val holder: RecipientItemViewHolder,
    private val contact: STWContact,
    private val adapter: ContactDetailsState
) : Observable.OnPropertyChangedCallback() {
    override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
        // onItemDelete and both click handlers are read when the change fires, so assignments
        // made after the original bind take effect. The listeners receive the function references
        // rather than the adapter.
        adapter.run {
            val bindCallback = onItemDelete
            val selectClick = onItemClick
            val longClick = onItemLongClick
            (holder.itemView as RecipientItemViewKt).apply {
                bindContact(contact, bindCallback)
                setOnClickListener(
                    VoipActionClickListener(
                        selectClick,
                        contact,
                        18,
                        this
                    )
                )
                setOnLongClickListener(
                    MultiLongClickListener(
                        longClick,
                        contact,
                        8,
                        this
                    )
                )
            }
        }
    }
}
