/*
 * Maps a Kotlin no-argument function onto one of eight MessageActivity actions. Each action is
 * given only the captured activity, and invoke returns its result.
 */
package com.dormeren.smartms.messaging.activity;

import kotlin.jvm.functions.Function0;

// Routes a no-argument callback to one of MessageActivity's handlers, chosen by selector.
public final class MessageActivityGetter implements Function0 {
    public final int selector;
    public final MessageActivity activity;
    public MessageActivityGetter(MessageActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Selectors 0 to 6 each pick one action, and 7 or any value outside 0 to 6, negatives
        // included, picks showSecondPopupAlert. For example, selector 4 calls disableCallButton
        // and selector 5 calls enableCallButton.
        switch (selector) {
            case 0:
                return MessageActivity.showRecipientListAction(this.activity);
            case 1:
                return MessageActivity.hideRecipientListAction(this.activity);
            case 2:
                return MessageActivity.forwardMessage(this.activity);
            case 3:
                return MessageActivity.disableSelectionModeAction(this.activity);
            case 4:
                return MessageActivity.disableCallButton(this.activity);
            case 5:
                return MessageActivity.enableCallButton(this.activity);
            case 6:
                return MessageActivity.showPopupAlert(this.activity);
            default:
                return MessageActivity.showSecondPopupAlert(this.activity);
        }
    }
}
