/*
 * Holds one conversation row's adapter, conversation and view holder. On a click it forwards them,
 * with the clicked view, to one of two static handlers on SelectedPinConversationAdapter, chosen
 * by the type code fixed at construction.
 */
package com.dormeren.smartms.messaging.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation;

public final class SelectedPinClickListener implements android.view.View.OnClickListener {

    public final int type;
    public final STWConversation conversation;
    public final ViewHolder holder;
    public final SelectedPinConversationAdapter adapter;

    /**
     * The last argument becomes the type code, and the three references are stored as given and
     * read again on every click.
     */
    public SelectedPinClickListener(SelectedPinConversationAdapter selectedPinConversationAdapter, STWConversation conversation, ViewHolder itemViewHolder, int i) {
        this.type = i;
        this.adapter = selectedPinConversationAdapter;
        this.conversation = conversation;
        this.holder = itemViewHolder;
    }

    @Override
    public final void onClick(View view) {
        // Type 0 routes to the select-button handler, and any other value, not only 1, falls to
        // the item-view handler.
        switch (this.type) {
            case 0:
                SelectedPinConversationAdapter.onSelectButtonClick(this.adapter, this.conversation, this.holder, view);
                return;
            default:
                SelectedPinConversationAdapter.onItemViewClick(this.adapter, this.conversation, this.holder, view);
                return;
        }
    }
}
