/*
 * Maps a Kotlin one-argument function onto MessageActivity. Selector 0 passes the argument as an
 * Attachment to sendAttachmentMessage. Any other value unboxes it as an Integer for
 * addAttachmentAction.
 */
package com.dormeren.smartms.messaging.activity;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment;

import kotlin.jvm.functions.Function1;

// Routes a one-argument callback to one of MessageActivity's handlers, chosen by selector.
public final class MessageActivityFunction implements Function1 {
    public final int selector;
    public final MessageActivity activity;
    public MessageActivityFunction(MessageActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        int selector = this.selector;
        if (selector == 0) {
            return MessageActivity.sendAttachmentMessage(this.activity, (Attachment) obj);
        }
        // Unboxing means a null argument throws NullPointerException on this path.
        return MessageActivity.addAttachmentAction(this.activity, ((Integer) obj).intValue());
    }
}
