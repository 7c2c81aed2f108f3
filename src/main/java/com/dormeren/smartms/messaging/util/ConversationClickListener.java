/*
 * Dialog click listener for confirming the exit from a conversation. It holds the conversation,
 * its recipients and attachments, the activity and a callback, and on click hands them, with the
 * dialog and the item index, to MessageUtil.onExitConversationOk.
 */
package com.dormeren.smartms.messaging.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class ConversationClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final List attachments;
    public final Function1 callback;
    public final STWConversation conversation;
    public final List recipients;

    public ConversationClickListener(Activity activity, STWConversation conversation, List recipients, List attachments, Function1 callback) {
        this.conversation = conversation;
        this.recipients = recipients;
        this.attachments = attachments;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        STWConversation stwConversation = this.conversation;
        List recipients = this.recipients;
        List list = this.attachments;
        Activity activity = this.activity;
        Function1 callback = this.callback;
        // The order here is conversation, recipients, attachments, activity, callback, which
        // differs from the constructor's order that begins with activity.
        MessageUtil.onExitConversationOk(stwConversation, recipients, list, activity, callback, dialogInterface, i);
    }
}
