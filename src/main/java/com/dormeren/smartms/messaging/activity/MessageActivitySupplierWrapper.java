package com.dormeren.smartms.messaging.activity;

import kotlin.jvm.functions.Function0;

// Routes a no-argument callback to a wrapped callback or to SearchConversationActivity, chosen by selector.
public final class MessageActivitySupplierWrapper implements Function0 {
    public final int selector;
    /**
     * The type of target depends on the selector: a Function0 for 0, and
     * SearchConversationActivity otherwise.
     */
    public final Object target;
    public MessageActivitySupplierWrapper(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    public final Object invoke() {
        if (this.selector != 0) {
            return SearchConversationActivity.viewModelFor((SearchConversationActivity) this.target);
        }
        return MessageActivity.invokeOnPositiveClick((Function0) this.target);
    }
}
