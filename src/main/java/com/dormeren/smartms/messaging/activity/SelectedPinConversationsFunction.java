/*
 * Maps a Kotlin one-argument function onto SelectedPinConversationsActivity. The selector decides
 * whether the argument is read as an Integer, a Boolean or a String.
 */
package com.dormeren.smartms.messaging.activity;

import kotlin.jvm.functions.Function1;

// Routes a one-argument callback to one of SelectedPinConversationsActivity's handlers, chosen by selector.
public final class SelectedPinConversationsFunction implements Function1 {
    public final int selector;
    public final SelectedPinConversationsActivity activity;
    public SelectedPinConversationsFunction(SelectedPinConversationsActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (selector) {
            case 0:
                // Cases 0 and 1 unbox their argument, so null throws NullPointerException there.
                // The String cases pass the argument on unchanged.
                return SelectedPinConversationsActivity.onSelectionCountChanged(this.activity, ((Integer) obj).intValue());
            case 1:
                return SelectedPinConversationsActivity.onFavoriteLimitReached(this.activity, ((Boolean) obj).booleanValue());
            case 2:
                return SelectedPinConversationsActivity.onSearchTextChanged(this.activity, (String) obj);
            default:
                // Selector 3 and any value outside 0 to 2 reach handleSearchText, so case 2 and
                // this default both take a String.
                return SelectedPinConversationsActivity.handleSearchText(this.activity, (String) obj);
        }
    }
}
