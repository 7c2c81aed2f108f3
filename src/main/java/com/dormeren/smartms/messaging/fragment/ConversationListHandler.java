/*
 * Routes a single-argument callback to either a recipient-list fragment or a message detail
 * dialog, depending on the type code, and returns that handler's result.
 */
package com.dormeren.smartms.messaging.fragment;

import androidx.fragment.app.Fragment;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class ConversationListHandler implements Function1 {

    public final int type;
    public final Fragment fragment;

    public ConversationListHandler(Fragment fragment, int i) {
        this.type = i;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object value) {
        // Type 0 unboxes the value as an Integer, while other codes treat it as a List; the stored
        // fragment must match the cast used for its code.
        switch (this.type) {
            case 0:
                return ConversationRecipientListFragment.onViewCreated$lambda$4((ConversationRecipientListFragment) this.fragment, ((Integer) value).intValue());
            default:
                return MessageDetailDialogKt.handleDeliveryListChanged((MessageDetailDialogKt) this.fragment, (List) value);
        }
    }
}
