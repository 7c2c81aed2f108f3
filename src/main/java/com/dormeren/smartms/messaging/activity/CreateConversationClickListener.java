/*
 * Forwards a view click to CreateConversationActivity, giving the handler the captured activity
 * and the clicked view. Selector 0 goes to handleNavigationClick, and any other value goes to
 * handleStarClick.
 */
package com.dormeren.smartms.messaging.activity;

import android.view.View;

// Routes a view click to one of CreateConversationActivity's handlers, chosen by selector.
public final class CreateConversationClickListener implements View.OnClickListener {
    public final int selector;
    public final CreateConversationActivity activity;

    public CreateConversationClickListener(CreateConversationActivity createConversationActivity, int i) {
        this.selector = i;
        this.activity = createConversationActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The test is against non-zero, so every selector except 0, including negatives, picks the
        // star handler.
        if (this.selector != 0) {
            CreateConversationActivity.handleStarClick(this.activity, view);
        } else {
            CreateConversationActivity.handleNavigationClick(this.activity, view);
        }
    }
}
