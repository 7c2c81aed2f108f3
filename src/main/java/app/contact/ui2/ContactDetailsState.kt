package app.contact.ui2

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.databinding.ObservableBoolean
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.contact.adapter.RecipientItemViewHolder
import app.voip.click.VoipActionClickListener
import com.dormeren.smartms.contact.view.RecipientItemViewKt
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.messaging.adapter.MultiLongClickListener

/**
 * Recipient list backed by ListAdapter, so submitted lists are diffed with ContactDiffCallback(2).
 * [mode] is the list kind its screen passes (1 conversation recipients, 5 conversation creation).
 */
class ContactDetailsState(
    val mode: Int = 0,
    private val multiSelect: Boolean = false,
    allowUserAvailability: Boolean = false,
    private val showCheckbox: Boolean = false,
) : ListAdapter<STWContact, RecyclerView.ViewHolder>(ContactDiffCallback<STWContact>(2)) {

    var onItemClick: ((STWContact, View) -> Unit)? = null
    var onItemLongClick: ((STWContact, View) -> Unit)? = null
    var onItemDelete: ((STWContact?) -> Unit)? = null

    // Whether the rows show the users' availability; a change rebinds the rows
    @JvmField
    val userAvailabilityAllowed = ObservableBoolean(allowUserAvailability)
    private val selectable = true
    private val bindingCallbacks = mutableMapOf<RecipientItemViewHolder, RecipientBindingCallback>()

    var lastClickTime = 0L
    val clickInterval: Long = 1000

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val recipientHolder = holder as RecipientItemViewHolder
        val contact = getItem(position)
        // bindContact receives onItemDelete, not the onItemClick property, despite the
        // local name.
        val onSelectClick = onItemDelete
        val recipientView = recipientHolder.recipientView

        recipientView.run {
            bindContact(contact, onSelectClick)
            setOnClickListener(
                VoipActionClickListener(
                    this@ContactDetailsState,
                    contact,
                    15,
                    recipientHolder
                )
            )
            // long press
            setOnLongClickListener(
                MultiLongClickListener(
                    this@ContactDetailsState,
                    contact,
                    6,
                    recipientHolder
                )
            )
        }

        // Rebind the item when the availability permission changes
        val callback = RecipientBindingCallback(recipientHolder, contact, this)
        // Replaces the holder's previous callback on every bind so the row is rebound with the
        // current contact whenever userAvailabilityAllowed changes.
        bindingCallbacks.remove(recipientHolder)?.let {
            userAvailabilityAllowed.removeOnPropertyChangedCallback(it)
        }
        bindingCallbacks[recipientHolder] = callback
        userAvailabilityAllowed.addOnPropertyChangedCallback(callback)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        // The view's allowUserAvailability gets this observable's value as of creation. Views
        // created later see whatever the value is at that time.
        val isMulti = userAvailabilityAllowed.get()

        // Passed in the view constructor's order (its four flags follow the context).
        val view = RecipientItemViewKt(
            context,
            multiSelect,
            selectable,
            showCheckbox,
            isMulti
        ).apply {
            // RelativeLayout params give full width and a height that wraps the content.
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

        }

        return RecipientItemViewHolder(view)
    }

}
