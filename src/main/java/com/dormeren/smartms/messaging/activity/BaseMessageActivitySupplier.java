/*
 * Maps a Kotlin no-argument function onto one of six static actions of BaseMessageActivity. Each
 * action takes only the captured activity, and invoke returns its result unchanged.
 */
package com.dormeren.smartms.messaging.activity;

import kotlin.jvm.functions.Function0;

// Routes a no-argument callback to one of BaseMessageActivity's handlers, chosen by selector.
public final class BaseMessageActivitySupplier implements Function0 {
    public final int selector;
    public final BaseMessageActivity activity;
    public BaseMessageActivitySupplier(BaseMessageActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    public final Object invoke() {
        int selector = this.selector;
        if (selector == 0) {
            return BaseMessageActivity.onBackPressedDeleteConversation(this.activity);
        }
        if (selector == 1) {
            return BaseMessageActivity.markNewMessageReceived(this.activity);
        }
        if (selector == 2) {
            return BaseMessageActivity.markNewMessageSent(this.activity);
        }
        if (selector == 3) {
            return BaseMessageActivity.finishActivity(this.activity);
        }
        // Selector 4 picks showSendMessageDialog. Every other value not matched above, such as 5
        // or -1, falls to createOpenRoomDelegate.
        return selector != 4 ? BaseMessageActivity.createOpenRoomDelegate(this.activity) : BaseMessageActivity.showSendMessageDialog(this.activity);
    }
}
