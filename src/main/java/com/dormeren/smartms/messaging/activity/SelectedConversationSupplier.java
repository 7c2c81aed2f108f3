/*
 * Maps a Kotlin no-argument function onto SelectedConversationActivity, and each target receives
 * only the captured activity. Selector 0 goes to onAwaitClose, 1 goes to onDoneClicked, and any
 * other value goes to onSearchButtonClicked.
 */
package com.dormeren.smartms.messaging.activity;

import kotlin.jvm.functions.Function0;

// Routes a no-argument callback to one of SelectedConversationActivity's handlers, chosen by selector.
public final class SelectedConversationSupplier implements Function0 {
    public final int selector;
    public final SelectedConversationActivity activity;
    public SelectedConversationSupplier(SelectedConversationActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        int selector = this.selector;
        if (selector == 0) {
            // This handler belongs to SelectedConversationActivity$displaySearchView$typingFlow$1
            // rather than the activity class, yet still takes the activity.
            return SelectedConversationActivity$displaySearchView$typingFlow$1.onAwaitClose(this.activity);
        }
        if (selector == 1) {
            return SelectedConversationActivity.onDoneClicked(this.activity);
        }
        return SelectedConversationActivity.onSearchButtonClicked(this.activity);
    }
}
