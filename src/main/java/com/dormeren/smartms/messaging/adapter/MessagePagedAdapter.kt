/*
 * Shows paged chat items, which are messages and date separators, in a RecyclerView.
 * getItemViewType turns each item into an integer view type from its message type, box type,
 * deleted flag and attachment status and type. onCreateViewHolder turns that integer into a holder
 * wrapping a sent, received or other view, often with a chosen attachment layout. onBindViewHolder
 * binds each holder with a cluster type worked out from the neighbouring items, and with a
 * one-time highlight of the message whose id came in through the constructor. The two `when`
 * blocks must stay in step: a view type with no branch in onCreateViewHolder is shown by the
 * unsupported-message holder.
 */
package com.dormeren.smartms.messaging.adapter

import android.util.Pair
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.DiffUtil

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLinkAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage
import com.dormeren.smartms.messaging.util.MessageListItems
import com.dormeren.smartms.messaging.util.MessageUtil
import com.dormeren.smartms.messaging.view.EmergencyMessageOnOffView
import com.dormeren.smartms.messaging.view.EmergencyReceiveMessageView
import com.dormeren.smartms.messaging.view.EmergencySendMessageView
import com.dormeren.smartms.messaging.view.MessageReceiveDeletedView
import com.dormeren.smartms.messaging.view.MessageSendDeletedView
import com.dormeren.smartms.messaging.view.MessageSeparatorView
import com.dormeren.smartms.messaging.view.MgmReceiveMessageView
import com.dormeren.smartms.messaging.view.MgmSendMessageView
import com.dormeren.smartms.messaging.view.ServiceMessageView
import com.dormeren.smartms.messaging.view.UnsupportedMessageView
import com.dormeren.smartms.messaging.view.VoipMessageView
import com.dormeren.smartms.messaging.viewholder.BaseMessageViewHolder
import com.dormeren.smartms.messaging.viewholder.EmergencyOnOffViewHolder
import com.dormeren.smartms.messaging.viewholder.EmergencyReceiveViewHolder
import com.dormeren.smartms.messaging.viewholder.EmergencySendViewHolder
import com.dormeren.smartms.messaging.viewholder.MessageDeletedViewHolder
import com.dormeren.smartms.messaging.viewholder.MessageSeparatorViewHolder
import com.dormeren.smartms.messaging.viewholder.MgmReceivedAttachmentViewHolder
import com.dormeren.smartms.messaging.viewholder.MgmReceivedAudioClipViewHolder
import com.dormeren.smartms.messaging.viewholder.MgmReceivedAudioViewHolder
import com.dormeren.smartms.messaging.viewholder.MgmReceivedGifViewHolder
import com.dormeren.smartms.messaging.viewholder.MgmReceivedImageViewHolder
import com.dormeren.smartms.messaging.viewholder.MgmReceivedLocationViewHolder
import com.dormeren.smartms.messaging.viewholder.MgmReceivedMessageViewHolder
import com.dormeren.smartms.messaging.viewholder.MgmReceivedVideoViewHolder
import com.dormeren.smartms.messaging.viewholder.MgmSentAttachmentViewHolder
import com.dormeren.smartms.messaging.viewholder.MgmSentAudioClipViewHolder
import com.dormeren.smartms.messaging.viewholder.MgmSentAudioViewHolder
import com.dormeren.smartms.messaging.viewholder.MgmSentGifViewHolder
import com.dormeren.smartms.messaging.viewholder.MgmSentImageViewHolder
import com.dormeren.smartms.messaging.viewholder.MgmSentLocationViewHolder
import com.dormeren.smartms.messaging.viewholder.MgmSentMessageViewHolder
import com.dormeren.smartms.messaging.viewholder.MgmSentVideoViewHolder
import com.dormeren.smartms.messaging.viewholder.ServiceMessageViewHolder
import com.dormeren.smartms.messaging.viewholder.UnsupportedMessageViewHolder
import com.dormeren.smartms.messaging.viewholder.VoIPMessageViewHolder
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel

import androidx.paging.PagingDataAdapter
import kotlinx.coroutines.Dispatchers

/**
 * With withCluster false, every item is bound as NOT_CLUSTERED. A non-null messageId marks one
 * message whose first binding is animated.
 */
class MessagePagedAdapter(
    val viewModel: MessageActivityViewModel, private val withCluster: Boolean = true,
    val messageId: Int? = null,
) : PagingDataAdapter<MessageListItems, BaseMessageViewHolder>(
    // A refresh's diff runs on the main thread: on a worker, a newer PagingData arriving meanwhile cancels it
    // after the differ has taken the new list, so the count changes with no notification.
    messageComparator, workerDispatcher = Dispatchers.Main
) {

    /**
     * This is the pending highlight target. It starts as the constructor's messageId and is
     * cleared after that message is first bound, so the animation runs once per adapter and not on
     * every later rebind.
     */
    private var _messageId: Int? = messageId

    companion object {
        const val TAG = "THREAD"
        const val CLASS_NAME = "MessagePagedAdapter"

        /**
         * This is the DiffUtil callback PagingDataAdapter uses to match old and new pages. Items
         * of different kinds, such as a message against a separator, always count as different
         * items and different contents.
         */
        val messageComparator = object : DiffUtil.ItemCallback<MessageListItems>() {
            override fun areItemsTheSame(
                oldItem: MessageListItems,
                newItem: MessageListItems,
            ): Boolean {
                // Messages match on messageId alone. Two Messages items whose message is null both
                // give null, so they count as the same item.
                if ((oldItem is MessageListItems.Messages) && (newItem is MessageListItems.Messages)) return oldItem.message?.messageId == newItem.message?.messageId
                // Separators have no id, so identity is date plus unreadCount. A changed unread
                // count therefore shows up as a removed and an inserted separator, not as an
                // in-place change.
                if ((oldItem is MessageListItems.SeparatorItem) && (newItem is MessageListItems.SeparatorItem)) return oldItem.date == newItem.date && oldItem.unreadCount == newItem.unreadCount
                return false
            }

            override fun areContentsTheSame(
                oldItem: MessageListItems,
                newItem: MessageListItems,
            ): Boolean {
                // Comparing the message's contentEquals with `== true` makes a null old message
                // always count as changed, so that item is rebound.
                if ((oldItem is MessageListItems.Messages) && (newItem is MessageListItems.Messages)) return oldItem.message?.contentEquals(newItem.message) == true
                if ((oldItem is MessageListItems.SeparatorItem) && (newItem is MessageListItems.SeparatorItem)) return oldItem.date == newItem.date && oldItem.unreadCount == newItem.unreadCount
                return false
            }
        }
    }

    enum class ClusterType {
        NOT_CLUSTERED,
        CLUSTERED_WITH_PREVIOUS,
        CLUSTERED_WITH_NEXT,
        CLUSTERED_WITH_PREVIOUS_AND_NEXT
    }

    /**
     * Works out how a message joins up with its list neighbours. Only STWMGMMessage items with the
     * same boxType can cluster, and MessageUtil makes the final decision. A clustered next item
     * gives CLUSTERED_WITH_PREVIOUS and a clustered previous item gives CLUSTERED_WITH_NEXT. For
     * example, at position 5, if item 6 clusters but item 4 does not, the result is
     * CLUSTERED_WITH_PREVIOUS, and if both cluster it is CLUSTERED_WITH_PREVIOUS_AND_NEXT.
     */
    private fun getClusterType(position: Int): ClusterType {
        // Paging can bind a stale position after the list has shrunk, so out-of-range positions
        // are not clustered instead of reaching getItem.
        if (position >= this.itemCount) return ClusterType.NOT_CLUSTERED
        val item = getItem(position)
        if (item is MessageListItems.Messages && item.message is STWMGMMessage) {
            // The last item has no next neighbour, so it can only cluster with the previous one.
            val nextItem = if (position + 1 < this.itemCount) getItem(position + 1) else null
            val nextItemClustered =
                nextItem is MessageListItems.Messages && nextItem.message is STWMGMMessage && isSameType(
                    nextItem.message, item.message
                ) && MessageUtil.isClusteredWithPrevious(
                    nextItem.message!!, item.message!!
                )
            // Position 0 has no previous item, so it can only cluster with the next one.
            val previousItem = if (position == 0) null else getItem(position - 1)
            val previousItemClustered =
                previousItem is MessageListItems.Messages && previousItem.message is STWMGMMessage && isSameType(
                    item.message, previousItem.message
                ) && MessageUtil.isClusteredWithNext(
                    item.message!!, previousItem.message!!
                )
            return if (nextItemClustered && previousItemClustered) ClusterType.CLUSTERED_WITH_PREVIOUS_AND_NEXT
            else if (nextItemClustered) ClusterType.CLUSTERED_WITH_PREVIOUS
            else if (previousItemClustered) ClusterType.CLUSTERED_WITH_NEXT
            else ClusterType.NOT_CLUSTERED
        } else return ClusterType.NOT_CLUSTERED
    }

    /**
     * boxType is what separates sent from received, so a sent and a received message never
     * cluster. Two null messages compare as equal here.
     */
    private fun isSameType(after: STWMGMMessage?, before: STWMGMMessage?): Boolean {
        return after?.boxType == before?.boxType
    }

    /**
     * Maps an item to the integer that onCreateViewHolder switches on. For messageType 1, a
     * deleted flag wins first, then an attachment status of 6, then the attachment type. For
     * example, a sent, not deleted message with attachment type 3 and status 2 gives 15. The
     * received branch gives 25 for the same message. Received codes mostly mirror sent ones with
     * ten added: 12 to 18 become 22 to 28, and 11 becomes 21. Text-only messages use 1 and 2.
     */
    override fun getItemViewType(position: Int): Int {
        if (position >= this.itemCount) return 0
        return when (val item = getItem(position)) {
            is MessageListItems.Messages -> {
                // The `!!` means a Messages item must carry a non-null message here. A null
                // message throws.
                val message = item.message!!
                val messageType = message.messageType
                val boxType = item.message!!.boxType
                when (messageType) {
                    1 -> {
                        // messageType 1 is assumed to be an STWMGMMessage. Any other message class
                        // makes this cast throw.
                        val attachment = (item.message!! as STWMGMMessage).attachment
                        if (boxType == 1) {
                            //sent message
                            if ((item.message!! as STWMGMMessage).isDeletedBySender) {
                                return 29
                            } else {
                                return if (attachment == null) {
                                    1
                                } else if (attachment.status == 6) {
                                    32
                                } else when (attachment.type) {
                                    1 -> 12
                                    2 -> 13
                                    10 -> 14
                                    3 -> 15
                                    15 -> 17
                                    4 -> 16
                                    17 -> 18
                                    // Attachment type 12 is assumed to be an STWLinkAttachment. A
                                    // linkStatus other than 0 uses the attachment view, 11 sent or
                                    // 21 received. A linkStatus of 0 falls back to the plain text
                                    // view.
                                    12 -> if ((attachment as STWLinkAttachment).linkStatus != 0) 11 else 1
                                    5, 7, 16, 9 -> 11
                                    else -> 1
                                }
                            }
                        } else {
                            //received message
                            if ((item.message!! as STWMGMMessage).isDeletedBySender) {
                                return 30
                            } else {
                                return if (attachment == null) {
                                    2
                                } else if (attachment.status == 6) {
                                    31
                                } else when (attachment.type) {
                                    1 -> 22
                                    2 -> 23
                                    10 -> 24
                                    3 -> 25
                                    15 -> 27
                                    4 -> 26
                                    17 -> 28
                                    12 -> if ((attachment as STWLinkAttachment).linkStatus != 0) 21 else 2
                                    5, 7, 16, 9 -> 21
                                    else -> 2
                                }
                            }
                        }
                    }
                    // messageType 2 gives 3 whatever the box type, so sent and received items
                    // share the VoipMessageView.
                    2 -> return 3
                    // messageType 3 follows the same precedence as messageType 1, which is deleted
                    // first, then status 6, then everything else. Deleted items reuse 29 and 30,
                    // the same deleted views as ordinary messages. The attachment type is never
                    // checked: any attachment that is not status 6 gets the same 4 or 5 as having
                    // no attachment at all.
                    3 -> return if (boxType == 1) {
                        //sent emergency message
                        val attachment = (item.message as STWMGMMessage).attachment
                        return if ((item.message as STWMGMMessage).isDeletedBySender)
                            29
                        else if (attachment == null)
                            4
                        else if (attachment.status == 6)
                            34
                        else
                            4
                    } else {
                        //received emergency message
                        val attachment = (item.message as STWMGMMessage).attachment
                        return if ((item.message as STWMGMMessage).isDeletedBySender)
                            30
                        else if (attachment == null)
                            5
                        else if (attachment.status == 6) {
                            33
                        } else
                            5
                    }
                    4 -> return 6
                    5 -> return 7
                    else -> 8
                }
            }
            is MessageListItems.SeparatorItem -> 10
            else -> 0
        }
    }

    /**
     * Gives null for out-of-range positions, for separators and placeholders, and for messages
     * without a message object, so callers can ask about any visible position.
     */
    fun getMessageDate(position: Int): String? =
        if (position in 0 until itemCount) (getItem(position) as? MessageListItems.Messages)?.message?.serverdate else null

    /**
     * A position past the end is only logged and then reported as not a separator. A negative
     * position returns false without logging. A separator with a null or empty date does not
     * count.
     */
    fun isDateSeparator(position: Int): Boolean {
        if (position >= this.itemCount)
            STWLoggerHelper.LOGGER.w(
                Pair.create(CLASS_NAME, "isDateSeparator"),
                TAG,
                "last visible item in the view is greater than the item count"
            )
        if (position in 0 until itemCount) {
            val item = getItem(position)
            return (item is MessageListItems.SeparatorItem) && item.date.isNullOrEmpty().not()
        }
        return false
    }

    /**
     * getItem is called only after the range check, since PagingDataAdapter may start a page load
     * from it. A null item, such as a placeholder, is left unbound.
     */
    override fun onBindViewHolder(holder: BaseMessageViewHolder, position: Int) {
        if (position >= this.itemCount)
            return
        val item = getItem(position)
        item?.let {
            //binding messages clusters only if withCluster = true
            val clusterType =
                if (withCluster) getClusterType(position) else ClusterType.NOT_CLUSTERED
            // Highlighting needs a pending target, a message item, and a matching messageId.
            // Separators never match.
            val canHighlight =
                (_messageId != null) && item is MessageListItems.Messages && item.message?.messageId == _messageId
            holder.bind(
                item, viewModel, animateItem = canHighlight, clusterType = clusterType
            )
            // The target is cleared after binding, so scrolling away and back, or a later diff
            // rebinding this message, does not animate it again.
            if (canHighlight) _messageId = null
        }
    }

    /**
     * Each view type picks a holder class and a view. Many attachment view types also pass an
     * attachment layout resource to the view, and sent and received variants often share the same
     * resource. Any code without a branch, including 0 from getItemViewType, gets
     * UnsupportedMessageViewHolder.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): BaseMessageViewHolder {
        return when (viewType) {
            // Type 8, given to message types that getItemViewType does not handle, creates a
            // separator holder. Unlike type 10, it is created without explicit layout params.
            8 -> MessageSeparatorViewHolder(
                MessageSeparatorView(parent.context)
            )
            //MGM
            1 -> MgmSentMessageViewHolder(MgmSendMessageView(parent.context))

            11 -> MgmSentAttachmentViewHolder(
                MgmSendMessageView(
                    parent.context, mAttachmentLayout = 2131558852
                )
            )

            32 -> MgmSentAttachmentViewHolder(
                MgmSendMessageView(
                    parent.context, mAttachmentLayout = 2131558553
                )
            )

            2 -> MgmReceivedMessageViewHolder(
                MgmReceiveMessageView(parent.context)
            )

            31 -> MgmReceivedAttachmentViewHolder(
                MgmReceiveMessageView(
                    parent.context, mAttachmentLayout = 2131558552
                )
            )

            21 -> MgmReceivedAttachmentViewHolder(
                MgmReceiveMessageView(
                    parent.context, mAttachmentLayout = 2131558851
                )
            )

            12 -> MgmSentImageViewHolder(
                MgmSendMessageView(
                    parent.context, mAttachmentLayout = 2131558855
                )
            )

            22 -> MgmReceivedImageViewHolder(
                MgmReceiveMessageView(
                    parent.context, mAttachmentLayout = 2131558855
                )
            )

            13 -> MgmSentVideoViewHolder(
                MgmSendMessageView(
                    parent.context, mAttachmentLayout = 2131558855
                )
            )

            23 -> MgmReceivedVideoViewHolder(
                MgmReceiveMessageView(
                    parent.context, mAttachmentLayout = 2131558855
                )
            )

            14 -> MgmSentGifViewHolder(
                MgmSendMessageView(
                    parent.context, mAttachmentLayout = 2131558849
                )
            )

            24 -> MgmReceivedGifViewHolder(
                MgmReceiveMessageView(
                    parent.context, mAttachmentLayout = 2131558849
                )
            )

            15 -> MgmSentAudioViewHolder(
                MgmSendMessageView(
                    parent.context, mAttachmentLayout = 2131558848
                )
            )

            25 -> MgmReceivedAudioViewHolder(
                MgmReceiveMessageView(
                    parent.context, mAttachmentLayout = 2131558847
                )
            )

            17 -> MgmSentAudioClipViewHolder(
                MgmSendMessageView(
                    parent.context, mAttachmentLayout = 2131558846
                )
            )

            27 -> MgmReceivedAudioClipViewHolder(
                MgmReceiveMessageView(
                    parent.context, mAttachmentLayout = 2131558846
                )
            )

            16 -> MgmSentLocationViewHolder(
                MgmSendMessageView(
                    parent.context, mAttachmentLayout = 2131558850
                )
            )

            26 -> MgmReceivedLocationViewHolder(
                MgmReceiveMessageView(
                    parent.context, mAttachmentLayout = 2131558850
                )
            )

            3 -> VoIPMessageViewHolder(
                VoipMessageView(parent.context).apply {
                    // Only the VoIP view and the type 10 separator get full-width, wrap-height
                    // LinearLayout params here. Every other view is created without layout params
                    // at this point.
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                })
            //EMERGENCY
            4 -> EmergencySendViewHolder(
                EmergencySendMessageView(
                    parent.context, attachmentLayout = 2131558850
                )
            )

            5 -> EmergencyReceiveViewHolder(
                EmergencyReceiveMessageView(parent.context, attachmentLayout = 2131558850)
            )

            // Emergency messages with attachment status 6 use the same send and receive emergency
            // view classes as 4 and 5. They differ only in the attachment layout resource, which
            // is shared with the MGM status-6 types 32 and 31.
            34 -> EmergencySendViewHolder(
                EmergencySendMessageView(
                    parent.context, attachmentLayout = 2131558553
                )
            )

            33 -> EmergencyReceiveViewHolder(
                EmergencyReceiveMessageView(
                    parent.context,
                    attachmentLayout = 2131558552
                )
            )

            10 -> MessageSeparatorViewHolder(
                MessageSeparatorView(
                    parent.context
                ).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                })

            // Types 28 and 18 reuse the audio clip holders from 27 and 17 but pass a different
            // attachment layout, so attachment types 15 and 17 share holder logic and differ only
            // in layout.
            28 -> MgmReceivedAudioClipViewHolder(
                MgmReceiveMessageView(
                    parent.context,
                    mAttachmentLayout = 2131558853
                )
            )

            18 -> MgmSentAudioClipViewHolder(
                MgmSendMessageView(parent.context, mAttachmentLayout = 2131558853)
            )

            6 -> ServiceMessageViewHolder(
                ServiceMessageView(parent.context)
            )

            7 -> EmergencyOnOffViewHolder(
                EmergencyMessageOnOffView(parent.context)
            )

            // Deleted messages of both kinds, MGM and emergency, end up here. Received ones get
            // MessageReceiveDeletedView and sent ones get MessageSendDeletedView, both wrapped by
            // the same MessageDeletedViewHolder.
            30 -> MessageDeletedViewHolder(
                MessageReceiveDeletedView(parent.context)
            )

            29 -> MessageDeletedViewHolder(
                MessageSendDeletedView(parent.context)
            )

            else -> UnsupportedMessageViewHolder(UnsupportedMessageView(parent.context))
        }
    }
}
