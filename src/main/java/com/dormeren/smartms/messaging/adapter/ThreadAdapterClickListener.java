/*
 * Binds an adapter, a conversation and its row's view holder so that one listener class can serve
 * two click targets in ThreadAdapter, picking the static handler by the type code given when it is
 * built.
 */
package com.dormeren.smartms.messaging.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation;

public final class ThreadAdapterClickListener implements android.view.View.OnClickListener {

    public final int type;
    public final STWConversation conversation;
    public final ViewHolder holder;
    public final ThreadAdapter adapter;

    /**
     * The int argument is the type code and is stored first; nothing here checks it against a
     * fixed set of values.
     */
    public ThreadAdapterClickListener(ThreadAdapter threadAdapter, STWConversation conversation, ViewHolder itemViewHolder, int i) {
        this.type = i;
        this.adapter = threadAdapter;
        this.conversation = conversation;
        this.holder = itemViewHolder;
    }

    @Override
    public final void onClick(View view) {
        // Type 0 sends the click to the check handler, and every other code goes to the item
        // handler.
        switch (this.type) {
            case 0:
                ThreadAdapter.handleCheckClick(this.adapter, this.conversation, this.holder, view);
                return;
            default:
                ThreadAdapter.handleItemClick(this.adapter, this.conversation, this.holder, view);
                return;
        }
    }
}
