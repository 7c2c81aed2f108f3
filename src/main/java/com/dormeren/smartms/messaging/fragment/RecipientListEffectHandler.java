/*
 * Carries a recipient-list fragment and the UI effect it is handling. When called with a Boolean,
 * it passes both plus the unboxed flag to one of four lambda bodies of that fragment's event
 * setup, chosen by the type code.
 */
package com.dormeren.smartms.messaging.fragment;

import com.dormeren.smartms.messaging.viewmodel.MessagingUIEffect;

import kotlin.jvm.functions.Function1;

public final class RecipientListEffectHandler implements Function1 {

    public final int type;
    public final BaseConversationRecipientListFragment fragment;
    public final MessagingUIEffect.ConversationRecipientListUIEffect effect;

    /**
     * The effect is kept so that the chosen lambda can read it later, once the boolean arrives.
     */
    public RecipientListEffectHandler(BaseConversationRecipientListFragment baseConversationRecipientListFragment, MessagingUIEffect.ConversationRecipientListUIEffect conversationRecipientListUIEffect, int i) {
        this.type = i;
        this.fragment = baseConversationRecipientListFragment;
        this.effect = conversationRecipientListUIEffect;
    }

    @Override
    public final Object invoke(Object value) {
        // The argument must be a Boolean, since a null would throw when unboxed.
        boolean booleanValue = ((Boolean) value).booleanValue();
        // Codes 0, 1 and 2 each pick a fixed lambda, and every other code uses the fourth.
        switch (this.type) {
            case 0:
                return BaseConversationRecipientListFragment$initEvents$6.invoke$lambda$6$lambda$5(this.fragment, this.effect, booleanValue);
            case 1:
                return BaseConversationRecipientListFragment$initEvents$6.invoke$lambda$4$lambda$3(this.fragment, this.effect, booleanValue);
            case 2:
                return BaseConversationRecipientListFragment$initEvents$6.invoke$lambda$8$lambda$7(this.fragment, this.effect, booleanValue);
            default:
                return BaseConversationRecipientListFragment$initEvents$6.invoke$lambda$10$lambda$9(this.fragment, this.effect, booleanValue);
        }
    }
}
