/*
 * Turns a Boolean callback into a call on a recipient-list fragment, going either to an
 * event-setup lambda or to a fragment-level handler depending on the type code.
 */
package com.dormeren.smartms.messaging.fragment;

import kotlin.jvm.functions.Function1;

public final class RecipientListToggleHandler implements Function1 {

    public final int type;
    public final BaseConversationRecipientListFragment fragment;

    public RecipientListToggleHandler(BaseConversationRecipientListFragment baseConversationRecipientListFragment, int i) {
        this.type = i;
        this.fragment = baseConversationRecipientListFragment;
    }

    @Override
    public final Object invoke(Object value) {
        // The value is unboxed before the switch, so both branches need a non-null Boolean.
        boolean booleanValue = ((Boolean) value).booleanValue();
        // Type 0 goes to the nested lambda, and other codes go to the fragment's own handler.
        switch (this.type) {
            case 0:
                return BaseConversationRecipientListFragment$initEvents$6.invoke$lambda$2$lambda$1(this.fragment, booleanValue);
            default:
                return BaseConversationRecipientListFragment.initEvents$lambda$21(this.fragment, booleanValue);
        }
    }
}
