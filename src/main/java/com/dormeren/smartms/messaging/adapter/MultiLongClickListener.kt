/*
 * Lets several list rows share one View.OnLongClickListener by picking each row's long-click
 * behaviour with the integer kind. The target, item and extra values are untyped and cast inside
 * each branch, so whoever builds the listener must pass objects that match the kind, or the cast
 * throws ClassCastException. The Boolean result tells Android whether the long click was consumed;
 * false lets the view's default long-press handling go on. Some branches run a selection check
 * first and fall back to a plain callback, and one branch limits how often long clicks are
 * accepted.
 */
package com.dormeren.smartms.messaging.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.dormeren.smartms.contact.view.RecipientItemViewKt
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.messaging.view.ThreadItemViewKt
import com.dormeren.smartms.scheduling.ui.adapter.NotificationListAdapter
import com.dormeren.smartms.schedulingcore.domain.api.model.SONotification
import app.contact.ui2.ContactClickHandler
import app.contact.ui2.ContactDetailsState
import app.contact.ui2.ContactGroupsHolder
import app.contact.ui2.ContactPagingAdapter
import app.contact.ui2.ContactsAdapter
import app.contact.ui2.DirectoryClickHandler
import app.contact.ui2.HolderBindingCallback
import app.contact.adapter.ContactDirectoryViewHolder
import app.contact.adapter.ContactViewHolder
import app.contact.adapter.RecipientItemViewHolder

/**
 * Long-click listener shared by several lists; [kind] selects which list the click belongs to.
 */
class MultiLongClickListener(
    private val target: Any?,
    private val item: Any?,
    private val kind: Int,
    private val extra: Any?
) : View.OnLongClickListener {
    /**
     * Casts are done here, at click time, so a wrongly typed argument fails only when the row is
     * long-pressed.
     */
    override fun onLongClick(v: View): Boolean {
        return when (this.kind) {
            0 -> {
                // The conversation row's long click (ThreadAdapter binds the same inline): handled
                // only when a long-click handler is set.
                val adapter = this.target as ThreadAdapter
                val longClick = adapter.threadItemLongClick
                // The row position comes from extra's bindingAdapterPosition, so extra must be the
                // row's ViewHolder, and item must be the conversation shown in it.
                longClick?.invoke(item as STWConversation, false, v as ThreadItemViewKt, (extra as ViewHolder).bindingAdapterPosition)
                // The click counts as consumed only when a handler exists; with a null handler the
                // function returns false.
                longClick != null
            }
            // Here extra is both the receiver and an argument, and the holder's bindLongClick
            // return value becomes the result.
            1 -> (extra as NotificationListAdapter.NotificationViewHolder).bindLongClick(
                this.target as NotificationListAdapter,
                item as SONotification,
                extra as NotificationListAdapter.NotificationViewHolder, v
            )
            2 -> {
                val adapter = this.target as ContactsAdapter
                val viewHolder = extra as ContactViewHolder
                val selector = adapter.selector
                val contact = item as STWContact
                // Let the selector handle the long click first; otherwise notify the listener
                if (selector == null || !selector.selectOnDemand(
                        contact,
                        HolderBindingCallback(adapter, viewHolder),
                        false)) {
                    // The listener is reached only when there is no selector or selectOnDemand
                    // returned false; a true result means the selector already handled the
                    // contact.
                    adapter.onItemLongClick?.invoke(contact)
                }
                // Returns true even when onItemLongClick is null, so this row always consumes the
                // long press.
                true
            }
            // These rows have no long-click action
            3 -> false
            4 -> false
            5 -> {
                val adapter = this.target as ContactPagingAdapter
                val viewHolder = extra as ContactDirectoryViewHolder
                val selector = adapter.selectionState
                val directory = item as STWContactDirectory
                if (selector == null || !selector.selectOnDemand(
                        directory,
                        DirectoryClickHandler(adapter, viewHolder, 1),
                        adapter.multiSelect)) {
                    adapter.onLongClick?.invoke(directory)
                }
                true
            }
            6 -> {
                val state = this.target as ContactDetailsState
                val contact = item as STWContact
                val viewHolder = extra as RecipientItemViewHolder
                // Wall-clock time is compared with the state's lastClickTime to reject repeats,
                // e.g. with clickInterval 500, lastClickTime 1000 and now 1300, 300 < 500, so the
                // click is ignored.
                val now = System.currentTimeMillis()
                // Ignore long clicks that come too soon after the previous one
                if (now - state.lastClickTime >= state.clickInterval) {
                    val onItemClick = state.onItemLongClick
                    if (onItemClick != null) {
                        onItemClick(contact, viewHolder.recipientView)
                        // The timestamp is updated only after a handler actually ran, so ignored
                        // or unhandled clicks don't push the window forward.
                        state.lastClickTime = now
                        return true
                    }
                }
                // Reached when the click came too soon or no handler is set, so the long press
                // isn't consumed.
                false
            }
            7 -> {
                val adapter = this.target as ContactGroupsHolder
                val viewHolder = extra as ContactViewHolder
                val directory = item as STWContactDirectory
                val selector = adapter.selectionState
                if (selector == null || !selector.selectOnDemand(
                        directory,
                        ContactClickHandler(adapter, viewHolder, 0),
                        adapter.multiSelect)) {
                    adapter.onLongClick?.invoke(directory)
                }
                true
            }
            else -> {
                // Every kind not matched above lands here, where target itself is the optional
                // callback rather than an adapter.
                val contact = item as STWContact
                val recipientItemView = extra as RecipientItemViewKt
                @Suppress("UNCHECKED_CAST")
                val onLongClick = this.target as ((STWContact, RecipientItemViewKt) -> Unit)?
                if (onLongClick != null) {
                    onLongClick(contact, recipientItemView)
                    true
                } else {
                    false
                }
            }
        }
    }
}
