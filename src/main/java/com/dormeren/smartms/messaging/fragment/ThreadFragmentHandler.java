/*
 * Routes a one-argument callback to the thread fragment. Type 0 treats the value as an Integer
 * view choice, and other codes treat it as a conversation whose call is joined.
 */
package com.dormeren.smartms.messaging.fragment;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation;

import kotlin.jvm.functions.Function1;

public final class ThreadFragmentHandler implements Function1 {

    public final int type;
    public final ThreadFragmentKt threadFragment;

    public ThreadFragmentHandler(ThreadFragmentKt threadFragmentKt, int i) {
        this.type = i;
        this.threadFragment = threadFragmentKt;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.type) {
            case 0:
                // A null value would fail here when unboxed to int.
                return ThreadFragmentKt.onSwitchViewSelected(this.threadFragment, ((Integer) value).intValue());
            default:
                return ThreadFragmentKt.onJoinCallButtonClicked(this.threadFragment, (STWConversation) value);
        }
    }
}
