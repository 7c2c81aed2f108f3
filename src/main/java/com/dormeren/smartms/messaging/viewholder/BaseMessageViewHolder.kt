/*
 * Binds one row of a message list to its view. The nested annotation's companion holds an int code
 * for each row kind. bind stores the animation flag for the row, then hands a message to the
 * view's initMessage, or hands a separator's date and unread count to the separator view. Every
 * shown message holder subclass reuses this bind without changing it, so the view passed to the
 * constructor decides how a row is drawn.
 */
package com.dormeren.smartms.messaging.viewholder

import androidx.recyclerview.widget.RecyclerView
import com.dormeren.smartms.messaging.adapter.MessagePagedAdapter
import com.dormeren.smartms.messaging.util.MessageListItems
import com.dormeren.smartms.messaging.view.BaseMessageView
import com.dormeren.smartms.messaging.view.MessageSeparatorView
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel

open class BaseMessageViewHolder(view: BaseMessageView) : RecyclerView.ViewHolder(view) {

    /**
     * SOURCE retention drops the annotation after compiling, so only the int constants in its
     * companion are left to use at run time.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class MessageViewTypes {
        companion object {
            /**
             * The codes are plain ints, so each must stay different from all the others to tell
             * row kinds apart. 0x09, 0x13 and 0x14 are unassigned, and the two emergency
             * not-available codes run in reverse order (sent 0x22, receive 0x21).
             */
            const val MGM_SENT = 0x01
            const val MGM_RECEIVED = 0x02
            const val VOIP = 0x03
            const val EMERGENCY_SENT = 0x04
            const val EMERGENCY_RECEIVED = 0x05
            const val SERVICE = 0x06
            const val EMERGENCY_ON_OFF = 0x07
            const val UNSUPPORTED_MSG = 0x08
            const val SEPARATOR = 0x0A

            const val MGM_ATTACHMENT_SENT = 0x0B
            const val MGM_IMAGE_SENT = 0x0C
            const val MGM_VIDEO_SENT = 0x0D
            const val MGM_GIF_SENT = 0x0E
            const val MGM_AUDIO_SENT = 0x0F
            const val MGM_LOCATION_SENT = 0x10
            const val MGM_AUDIO_CLIP_SENT = 0x11
            const val MGM_VOICEMAIL_SENT = 0x12

            const val MGM_ATTACHMENT_RECEIVED = 0x15
            const val MGM_IMAGE_RECEIVED = 0x16
            const val MGM_VIDEO_RECEIVED = 0x17
            const val MGM_GIF_RECEIVED = 0x18
            const val MGM_AUDIO_RECEIVED = 0x19
            const val MGM_LOCATION_RECEIVED = 0x1A
            const val MGM_AUDIO_CLIP_RECEIVED = 0x1B
            const val MGM_VOICEMAIL_RECEIVED = 0x1C

            const val MGM_SENT_DELETED = 0x1D
            const val MGM_RECEIVE_DELETED = 0x1E

            const val MGM_RECEIVE_NOT_AVAILABLE = 0x1F
            const val MGM_SENT_NOT_AVAILABLE = 0x20

            const val MGM_SENT_EMERGENCY_NOT_AVAILABLE = 0x22
            const val MGM_RECEIVE_EMERGENCY_NOT_AVAILABLE = 0x21
        }
    }

    /**
     * Reassigned on every bind, so a reused holder does not carry the previous row's flag forward;
     * it defaults to false.
     */
    var animateItem = false

    /**
     * A null item, or an item that is neither Messages nor SeparatorItem, leaves the view
     * untouched. The casts throw ClassCastException if this holder was built with a view of the
     * wrong class for the item.
     */
    fun bind(
        messageListItem: MessageListItems?,
        viewModel: MessageActivityViewModel,
        animateItem: Boolean = false,
        clusterType: MessagePagedAdapter.ClusterType?
    ) {
        this.animateItem = animateItem
        if (messageListItem is MessageListItems.Messages) {
            // A Messages item whose message is null binds nothing, so the view keeps whatever it
            // showed before.
            messageListItem.message?.let { message ->
                (itemView as BaseMessageView).initMessage(message, viewModel, clusterType)
            }
        } else if (messageListItem is MessageListItems.SeparatorItem) {
            (itemView as MessageSeparatorView).initSeparatorView(messageListItem.date, messageListItem.unreadCount)
        }
    }
}
