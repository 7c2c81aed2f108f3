package com.dormeren.smartms.messaging.viewmodel;

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment;

/**
 * Callback with a single capture whose type is set by the kind: an kotlin.jvm.functions.Function1 for kind 0, a
 * MessagePagerViewModel for kind 1, and an STWBaseAttachment otherwise.
 */
public final class SingleValueCallback implements kotlin.jvm.functions.Function1 {
    // Selects which target invoke() dispatches to.
    public final int kind;
    public final Object value;

    public SingleValueCallback(Object value, int i) {
        this.kind = i;
        this.value = value;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object arg) {
        int i = this.kind;
        Object captured = this.value;
        switch (i) {
            case 0:
                // The Boolean argument is unboxed here, so null throws NullPointerException.
                return MessageActivityViewModel$deleteConversation$1.invokeCallback((kotlin.jvm.functions.Function1) captured, ((Boolean) arg).booleanValue());
            case 1:
                return MessagePagerViewModel$1$1.bindDisposable((MessagePagerViewModel) captured, (Disposable) arg);
            default:
                return MessageActivityViewModel.attachmentIndexEffect((STWBaseAttachment) captured, ((Integer) arg).intValue());
        }
    }
}
