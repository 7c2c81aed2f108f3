/*
 * Routes a click on a list row to the adapter that owns it. Each instance captures an adapter, a
 * row position and a view holder when it is built, and onClick casts the adapter back according to
 * kind. Kinds 0 and 1 call onItemViewClick on SelectedConversationAdapter. Any other kind, which
 * the attachment constructor sets to 2, logs the click, toggles the row's checkbox selection and
 * then calls the adapter's clickListener with the position.
 */
package com.dormeren.smartms.messaging.adapter

import android.util.Pair
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.attachment2.AttachmentAdapter
import app.attachment2.AttachmentGridViewHolder
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Click listener shared by several adapters; [kind] selects the handling:
 * 0 and 1 for [SelectedConversationAdapter], 2 for [AttachmentAdapter].
 */
class ItemClickListener :
    View.OnClickListener {

    val kind: Int
    /**
     * Fixed when the listener is built. A holder later bound to another row keeps reporting this
     * position until a new listener is attached.
     */
    val position: Int
    val target: RecyclerView.Adapter<*>
    val holder: RecyclerView.ViewHolder

    constructor(position: Int, target: AttachmentAdapter, holder: AttachmentGridViewHolder) {
        kind = 2
        this.position = position
        this.target = target
        this.holder = holder
    }

    /**
     * Kind is taken from the caller here. A value outside 0 and 1 falls through to the attachment
     * branch.
     */
    constructor(target: SelectedConversationAdapter, position: Int, holder: RecyclerView.ViewHolder, kind: Int) {
        this.kind = kind
        this.target = target
        this.position = position
        this.holder = holder
    }

    override fun onClick(view: View?) {
        when (kind) {
            0 -> {

                (target as SelectedConversationAdapter).onItemViewClick(position, holder)
            }
            1-> {
                // The select button toggles the same thread as the row.
                (target as SelectedConversationAdapter).onItemViewClick(position, holder)

            }
            else -> {

                target as AttachmentAdapter
                val holder = holder as AttachmentGridViewHolder

                STWLoggerHelper.LOGGER.d(
                    Pair.create("AttachmentGridRecyclerAdapter", "getView"),
                    "MY_BUSINESSWIDGET",
                    "icon upload file is clicked = position $position"
                )
                // The checkbox comes from the cast holder. The clickListener call below runs only
                // after this toggle, for the same position.
                target.toggleSelection(
                    position,
                    holder.checkBox
                )
                target.clickListener.invoke(position)
            }

        }
    }
}
