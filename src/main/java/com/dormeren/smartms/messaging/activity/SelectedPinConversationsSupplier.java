/*
 * Maps a Kotlin no-argument function onto one of five SelectedPinConversationsActivity actions,
 * each given only the captured activity. Selector 0 goes to onTypingFlowClosed on
 * SelectedPinConversationsActivity$displaySearchView$typingFlow$1. The higher selectors go to the
 * favorite and search handlers.
 */
package com.dormeren.smartms.messaging.activity;

import kotlin.jvm.functions.Function0;

// Routes a no-argument callback to one of SelectedPinConversationsActivity's handlers, chosen by selector.
public final class SelectedPinConversationsSupplier implements Function0 {
    public final int selector;
    public final SelectedPinConversationsActivity activity;
    public SelectedPinConversationsSupplier(SelectedPinConversationsActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        int selector = this.selector;
        if (selector == 0) {
            return SelectedPinConversationsActivity$displaySearchView$typingFlow$1.onTypingFlowClosed(this.activity);
        }
        if (selector == 1) {
            return SelectedPinConversationsActivity.onFavoriteButtonClicked(this.activity);
        }
        if (selector == 2) {
            return SelectedPinConversationsActivity.onSearchButtonClicked(this.activity);
        }
        if (selector == 3) {
            return SelectedPinConversationsActivity.onSearchCancelled(this.activity);
        }
        // Selector 4 and any other value not matched above, such as 5 or -1, reach
        // onSearchCancelRequested, which is a different handler from onSearchCancelled at selector
        // 3.
        return SelectedPinConversationsActivity.onSearchCancelRequested(this.activity);
    }
}
