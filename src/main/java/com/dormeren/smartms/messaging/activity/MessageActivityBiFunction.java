/*
 * Maps a Kotlin two-argument function onto MessageActivity. Selector 0 reads the pair as (Uri,
 * String) for keyboardCommitAction. Any other value reads it as (String, Integer) for
 * forwardTextAndAttachmentId.
 */
package com.dormeren.smartms.messaging.activity;

import android.net.Uri;

import kotlin.jvm.functions.Function2;

// Routes a two-argument callback to one of MessageActivity's handlers, chosen by selector.
public final class MessageActivityBiFunction implements Function2 {
    public final int selector;
    public final MessageActivity activity;
    public MessageActivityBiFunction(MessageActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int selector = this.selector;
        if (selector == 0) {
            return MessageActivity.keyboardCommitAction(this.activity, (Uri) obj, (String) obj2);
        }
        // The Integer is passed boxed, so a null second argument reaches the handler rather than
        // failing here.
        return MessageActivity.forwardTextAndAttachmentId(this.activity, (String) obj, (Integer) obj2);
    }
}
