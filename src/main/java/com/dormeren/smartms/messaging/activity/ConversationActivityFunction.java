/*
 * Maps a Kotlin one-argument function onto a handler of one of three conversation activities,
 * chosen by selector. The host is cast to that activity's class, so the selector and the host must
 * agree.
 */
package com.dormeren.smartms.messaging.activity;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation;
import com.dormeren.smartms.ui.activity.BaseActivity;

import kotlin.jvm.functions.Function1;

// Routes a one-argument callback to the matching conversation activity, chosen by selector.
public final class ConversationActivityFunction implements Function1 {
    public final int selector;
    public final BaseActivity host;
    public ConversationActivityFunction(BaseActivity host, int selector) {
        this.selector = selector;
        this.host = host;
    }

    @Override
    public final Object invoke(Object obj) {
        int selector = this.selector;
        if (selector == 0) {
            // Selector 0 expects an STWConversation argument, and selector 1 expects a String.
            return ListConversationByGroupActivityKt.onJoinCallButtonClicked((ListConversationByGroupActivityKt) this.host, (STWConversation) obj);
        }
        if (selector == 1) {
            return SearchConversationActivity.updateSuggestion((SearchConversationActivity) this.host, (String) obj);
        }
        // Selector 2 and any other value not matched above land here. The argument is unboxed as
        // an Integer, so null throws NullPointerException.
        return SelectedConversationActivity.onSelectionCountChanged((SelectedConversationActivity) this.host, ((Integer) obj).intValue());
    }
}
