/*
 * Dispatches a click to one of two unrelated handlers. The owner, target and item are kept as
 * plain Objects and cast only inside the chosen branch, so the caller must pass objects that match
 * the type code.
 */
package com.dormeren.smartms.messaging.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation;
import com.dormeren.smartms.messaging.util.AttachmentBindingUtilKt;
import com.dormeren.smartms.messaging.view.ThreadItemViewKt;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;

public final class ThreadItemClickListener implements android.view.View.OnClickListener {

    public final int type;
    public final Object owner;
    public final Object target;
    public final Object item;
    public final int position;

    /**
     * The first argument is the position passed on to either handler and the second is the type
     * code, so position comes before type in this order.
     */
    public ThreadItemClickListener(int i, int type, Object owner, Object target, Object item) {
        this.type = type;
        this.owner = owner;
        this.target = target;
        this.item = item;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            // Type 0 expects a search adapter, a conversation and a thread item view; an object of
            // the wrong class throws ClassCastException at click time.
            case 0:
                ThreadSearchAdapterKt.handleItemClick((ThreadSearchAdapterKt) this.owner, (STWConversation) this.target, (ThreadItemViewKt) this.item, this.position, view);
                return;
            // Any other code expects a view model, an image view and an attachment, and is handled
            // as a speaker click.
            default:
                AttachmentBindingUtilKt.handleSpeakerClick((MessageActivityViewModel) this.owner, (AppCompatImageView) this.target, (STWBaseAttachment) this.item, this.position, view);
                return;
        }
    }
}
