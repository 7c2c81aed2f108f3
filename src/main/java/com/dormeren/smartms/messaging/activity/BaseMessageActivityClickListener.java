/*
 * Forwards a view click to a static handler on BaseMessageActivity, passing the captured activity
 * and the clicked view. Selector 0 picks onNewMessagesButtonClicked, and any other value picks
 * onDeleteConfirmationClicked.
 */
package com.dormeren.smartms.messaging.activity;

import android.view.View;

// Routes a view click to one of BaseMessageActivity's handlers, chosen by selector.
public final class BaseMessageActivityClickListener implements View.OnClickListener {
    public final int selector;
    public final BaseMessageActivity activity;
    public BaseMessageActivityClickListener(BaseMessageActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.selector == 0) {
            BaseMessageActivity.onNewMessagesButtonClicked(this.activity, view);
        } else {
            BaseMessageActivity.onDeleteConfirmationClicked(this.activity, view);
        }
    }
}
