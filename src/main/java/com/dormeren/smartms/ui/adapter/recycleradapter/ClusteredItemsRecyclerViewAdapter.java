/*
 * Decides how each message row groups with its neighbours and binds it, inside an onBindViewHolder
 * that subclasses cannot override. The method casts this adapter to MessageAdapter and the holder
 * to MessageViewHolder. It then reads that adapter's messages, selection list, section provider,
 * highlight state and listeners. For each position it compares the message with the ones before
 * and after to pick a ClusterType, and resolves selection, header and highlight. It then passes
 * everything to the row's MessageView and records the holder by message uuid in the adapter's
 * viewHolders map.
 */
package com.dormeren.smartms.ui.adapter.recycleradapter;

import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.template.item.Item;
import com.dormeren.smartms.ui.view.message.MessageView;

import app.client.main.ui.adapter.SectionProvider;
import app.attachment5.AttachmentSelectionListener;
import app.client.main.ui.adapter.message.MessageAdapter;
import app.client.main.ui.adapter.message.MessageViewHolder;
import app.util.StringUtils;
import app.client.main.utils.DateFormatUtils;

import java.util.Date;

public abstract class ClusteredItemsRecyclerViewAdapter<I extends Item, H extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<H> {

    /**
     * Tells whether a row joins the row above, the row below, both or neither; the value is passed
     * to MessageView.setMessageItem.
     */
    public enum ClusterType {
        NOT_CLUSTERED,
        CLUSTERED_WITH_PREVIOUS,
        CLUSTERED_WITH_NEXT,
        CLUSTERED_WITH_PREVIOUS_AND_NEXT
    }

    @Override
    public final void onBindViewHolder(@NonNull H holder, int position) {
        // The cast only succeeds when the concrete adapter is a MessageAdapter.
        MessageAdapter adapter = (MessageAdapter) this;
        BaseMessage currentItem = adapter.getMessageAt(position);

        boolean clusteredWithPrevious = false;
        if (position == 0) { // first item
            clusteredWithPrevious = false;
        } else {
            BaseMessage previousItem = adapter.getMessageAt(position - 1);
            // A row joins its predecessor only when sender, view type and time check all agree; a
            // null neighbour breaks the cluster.
            clusteredWithPrevious = previousItem != null
                    && adapter.isSameSender(previousItem, currentItem)
                    && adapter.getItemViewType(position - 1) == adapter.getItemViewType(position)
                    && adapter.isWithinTime(previousItem, currentItem);
        }

        boolean clusteredWithNext = false;
        if (position == getItemCount() - 1) { // last item
            clusteredWithNext = false;
        } else if (position < getItemCount() - 1) { // all items except last one
            BaseMessage nextItem = adapter.getMessageAt(position + 1);
            clusteredWithNext = nextItem != null
                    && adapter.isSameSender(currentItem, nextItem)
                    && adapter.getItemViewType(position) == adapter.getItemViewType(position + 1)
                    && adapter.isWithinTime(currentItem, nextItem);
        }

        // For three messages A, B and C of one view type, from one sender and within the time
        // check, A gets CLUSTERED_WITH_NEXT, B gets CLUSTERED_WITH_PREVIOUS_AND_NEXT and C gets
        // CLUSTERED_WITH_PREVIOUS. A lone message gets NOT_CLUSTERED.
        ClusterType clusterType;
        if (clusteredWithPrevious && clusteredWithNext) {
            clusterType = ClusterType.CLUSTERED_WITH_PREVIOUS_AND_NEXT;
        } else if (clusteredWithPrevious) {
            clusterType = ClusterType.CLUSTERED_WITH_PREVIOUS;
        } else if (clusteredWithNext) {
            clusterType = ClusterType.CLUSTERED_WITH_NEXT;
        } else {
            clusterType = ClusterType.NOT_CLUSTERED;
        }

        BaseMessage message = adapter.getMessageAt(position);
        MessageViewHolder viewHolder = (MessageViewHolder) holder;
        if (message == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("MessageRecyclerAdapter", "onBindViewHolder"), "MESSAGE",
                    "message is null");
        } else {
            boolean isSelected = false;
            // Selection is looked up only in display mode 1. The scan runs to the end of the list,
            // so if an id appears twice the last entry's flag wins.
            if (1 == adapter.displayMode) {
                for (int index = 0; index < adapter.selectedMessages.size(); index++) {
                    if (adapter.selectedMessages.get(index).first.getId().equals(message.getId())) {
                        isSelected = adapter.selectedMessages.get(index).second.booleanValue();
                    }
                }
            }
            viewHolder.messageView.resetState();

            // a header is shown on the first item of each section
            SectionProvider sectionProvider = adapter.sectionProvider;
            // A header shows when this position is the first position of its section; without a
            // section provider the section index passed is -1.
            boolean showHeader = adapter.getPositionForSection(
                    sectionProvider != null ? sectionProvider.getSectionForPosition(position) : -1) == position;

            // The old highlight is cleared first. If the adapter recorded this view as
            // highlighted, that record is dropped, because the holder may now show a different
            // message.
            viewHolder.messageView.clearHighlight();
            if (viewHolder.messageView.equals(adapter.highlightedView)) {
                adapter.highlightedView = null;
            }
            String id = message.getId();
            // The highlighted id is compared in its string form; on a match this view is
            // highlighted and becomes the adapter's recorded highlighted view.
            if (!StringUtils.isNullOrEmpty(id) && id.equals(String.valueOf(adapter.highlightedMessageId))) {
                viewHolder.messageView.highlight(adapter.highlightColor, adapter.highlightDuration);
                adapter.highlightedView = viewHolder.messageView;
            }
            viewHolder.messageView.setMessageItem(message, isSelected, adapter.threadInfo, adapter.displayMode,
                    adapter.messageListener, clusterType, showHeader, new AttachmentSelectionListener(adapter));
            if (showHeader) {
                MessageView messageView = viewHolder.messageView;
                messageView.headerView.setVisibility(View.VISIBLE);
                // The header date is read from the item held by the view after setMessageItem, not
                // from message directly.
                BaseMessage messageItem = messageView.messageItem;
                if (messageItem != null) {
                    try {
                        // The server date is parsed as milliseconds since the epoch. A non-numeric
                        // value is logged and the header keeps its existing text.
                        String serverDate = messageItem.getServerDate();
                        if (!StringUtils.isNullOrEmpty(serverDate)) {
                            String formattedDate = DateFormatUtils.formatHeaderDate(messageView.getContext(),
                                    new Date(Long.parseLong(serverDate)));
                            if (!StringUtils.isNullOrEmpty(formattedDate)) {
                                messageView.headerView.setText(formattedDate);
                            }
                        }
                    } catch (NumberFormatException e) {
                        STWLoggerHelper.LOGGER.e(Pair.create("MessageView", "showHeader"), "CUSTOM_VIEW",
                                "Put message date error : " + e.getMessage());
                    }
                }
            } else {
                viewHolder.messageView.headerView.setVisibility(View.GONE);
            }
            // Only messages with a uuid are registered in viewHolders, keyed by that uuid; a later
            // bind with the same uuid replaces the entry.
            if (!StringUtils.isNullOrEmpty(message.getUuid())) {
                viewHolder.uuid = message.getUuid();
                adapter.viewHolders.put(message.getUuid(), viewHolder);
            }
        }
    }

}
