/*
 * Handles thread list item clicks and long clicks through a four-argument callback of
 * conversation, selected flag, item view and position, routing to the thread fragment by type
 * code.
 */
package com.dormeren.smartms.messaging.fragment;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation;
import com.dormeren.smartms.messaging.view.ThreadItemViewKt;

import kotlin.jvm.functions.Function4;

public final class ThreadItemHandler implements Function4 {

    public final int type;
    public final ThreadFragmentKt threadFragment;

    public ThreadItemHandler(ThreadFragmentKt threadFragmentKt, int i) {
        this.type = i;
        this.threadFragment = threadFragmentKt;
    }

    @Override
    public final Object invoke(Object conversation, Object selected, Object itemView, Object position) {
        // The position is unboxed before the switch, so both branches need a non-null Integer; the
        // selected flag is unboxed inside each branch.
        int intValue = ((Integer) position).intValue();
        switch (this.type) {
            // Type 0 is a plain click and any other code a long click, both with identical
            // arguments.
            case 0:
                return ThreadFragmentKt.onThreadItemClicked(this.threadFragment, (STWConversation) conversation, ((Boolean) selected).booleanValue(), (ThreadItemViewKt) itemView, intValue);
            default:
                return ThreadFragmentKt.onThreadItemLongClicked(this.threadFragment, (STWConversation) conversation, ((Boolean) selected).booleanValue(), (ThreadItemViewKt) itemView, intValue);
        }
    }
}
