/*
 * Holds one RecipientDetailItemView row and routes its gestures: delete goes to the
 * RecipientClickListener, a tap opens the contact's details and a long press lists contact
 * options, each looked up by the row's current position in the activity's recipient adapter.
 */
package app.process2

import dialogs.DialogHelper
import listener.RecipientClickListener
import contactutils.getContactOptions as getLongClickContactOptions
import app.util.DialogClickListener3
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.mybusiness.activity.ProcessRecipientListActivity
import com.dormeren.smartms.mybusiness.view.RecipientDetailItemView

class RecipientViewHolder(
        view: RecipientDetailItemView,
        val listener: RecipientClickListener?
) : RecyclerView.ViewHolder(view), View.OnClickListener, View.OnLongClickListener {

    val recipientView = view

    init {
        // The position is read when delete fires, so it matches the row's current place; a null
        // listener makes delete do nothing.
        view.setDeleteListener {
            val itemPosition = adapterPosition
            listener?.onRecipientRemoved(itemPosition)
        }
        view.setOnClickListener(this)
        view.setOnLongClickListener(this)
    }

    override fun onClick(v: View) {
        if (listener != null) {
            val itemPosition = adapterPosition
            // The listener must be a ProcessRecipientListActivity with a non-null
            // recipientAdapter, or the cast or !! throws; the bound check turns NO_POSITION (-1)
            // or a position past the list end into null, so such taps are ignored.
            val properListener = listener as ProcessRecipientListActivity
            val adapter = properListener.recipientAdapter!!
            val data: STWContact? = adapter.recipients
                    .takeIf { it.size > itemPosition && itemPosition > -1 }
                    ?.get(itemPosition)
            if (data != null) {
                properListener.mViewModel.openContactDetails(properListener, data)
            }
        }
    }

    override fun onLongClick(v: View): Boolean {
        if (listener != null) {
            val itemPosition = adapterPosition

            val properListener = listener as ProcessRecipientListActivity
            val adapter = properListener.recipientAdapter!!
            val data: STWContact? = adapter.recipients
                    .takeIf { it.size > itemPosition && itemPosition > -1 }
                    ?.get(itemPosition)
            if (data != null) {
                val context = properListener.applicationContext
                // Options are built with the application context but shown on the activity, and
                // the dialog appears only when at least one option exists, listing their labels.
                val longClickOptions = data.let { getLongClickContactOptions(context, it) }
                val items = longClickOptions.second
                if (items != null && items.isNotEmpty()) {
                    val title = longClickOptions.first
                    val labels = items.map { it.label }
                    DialogHelper.showListDialog(
                            properListener,
                            title,
                            labels,
                            DialogClickListener3(longClickOptions, properListener, 1, data),
                            null
                    )
                }
            }
        }
        // Returning true consumes the long press even when no dialog was shown, so no click
        // follows it.
        return true
    }
}
