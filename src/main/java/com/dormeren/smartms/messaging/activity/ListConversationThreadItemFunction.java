/*
 * Maps a Kotlin four-argument function onto the thread-item handlers of
 * ListConversationByGroupActivityKt. Selector 0 picks onThreadItemClicked, and any other value
 * picks onThreadItemLongClicked. Both handlers receive the same arguments in the same order.
 */
package com.dormeren.smartms.messaging.activity;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation;
import com.dormeren.smartms.messaging.view.ThreadItemViewKt;

import kotlin.jvm.functions.Function4;

// Routes a thread item click or long click to ListConversationByGroupActivityKt, chosen by selector.
public final class ListConversationThreadItemFunction implements Function4 {
    public final int selector;
    public final ListConversationByGroupActivityKt kt;

    public ListConversationThreadItemFunction(ListConversationByGroupActivityKt listConversationByGroupActivityKt, int i) {
        this.selector = i;
        this.kt = listConversationByGroupActivityKt;
    }

    @Override // kotlin.jvm.functions.Function4
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        if (this.selector != 0) {
            // The arguments are an STWConversation, a Boolean, a ThreadItemViewKt and an Integer.
            // The Boolean and Integer are unboxed, so a null in either throws
            // NullPointerException.
            return ListConversationByGroupActivityKt.onThreadItemLongClicked(this.kt, (STWConversation) obj, ((Boolean) obj2).booleanValue(), (ThreadItemViewKt) obj3, ((Integer) obj4).intValue());
        }
        return ListConversationByGroupActivityKt.onThreadItemClicked(this.kt, (STWConversation) obj, ((Boolean) obj2).booleanValue(), (ThreadItemViewKt) obj3, ((Integer) obj4).intValue());
    }
}
