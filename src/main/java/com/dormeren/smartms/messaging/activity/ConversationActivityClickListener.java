/*
 * Forwards a view click to a navigation or filter handler on one of four activity classes. The
 * shared BaseActivity host is cast to the class the selector names. The selector must match the
 * host's real class, or the cast throws ClassCastException.
 */
package com.dormeren.smartms.messaging.activity;

import android.view.View;

import com.dormeren.smartms.ui.activity.BaseActivity;

// Routes a view click to the matching conversation activity, chosen by selector.
public final class ConversationActivityClickListener implements View.OnClickListener {
    public final int selector;
    public final BaseActivity host;
    public ConversationActivityClickListener(BaseActivity host, int selector) {
        this.selector = selector;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        int selector = this.selector;
        if (selector == 0) {
            ListConversationByGroupActivityKt.onNavigateBackClicked((ListConversationByGroupActivityKt) this.host, view);
        } else if (selector == 1) {
            SearchConversationActivity.onFilterClicked((SearchConversationActivity) this.host, view);
        } else if (selector != 2) {
            SelectedPinConversationsActivity.onNavigationClicked((SelectedPinConversationsActivity) this.host, view);
        } else {
            SelectedConversationActivity.onNavigationClicked((SelectedConversationActivity) this.host, view);
        }
    }
}
