/*
 * Maps a Kotlin three-argument function onto MessageActivity. The first argument is always cast to
 * String, and the selector decides how the other two are read.
 */
package com.dormeren.smartms.messaging.activity;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment;

import java.util.ArrayList;

import kotlin.jvm.functions.Function3;

// Routes a three-argument callback to one of MessageActivity's handlers, chosen by selector.
public final class MessageActivityTripleFunction implements Function3 {
    public final int selector;
    public final MessageActivity activity;
    public MessageActivityTripleFunction(MessageActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        int selector = this.selector;
        String str = (String) obj;
        // Selector 0 reads (Attachment, Boolean) and unboxes the flag for sendMessageAction. Any
        // other value reads (String, ArrayList) for forwardByEmailAction.
        if (selector == 0) {
            return MessageActivity.sendMessageAction(this.activity, str, (Attachment) obj2, ((Boolean) obj3).booleanValue());
        }
        return MessageActivity.forwardByEmailAction(this.activity, str, (String) obj2, (ArrayList) obj3);
    }
}
