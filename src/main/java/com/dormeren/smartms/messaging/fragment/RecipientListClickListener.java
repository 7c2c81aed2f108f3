/*
 * Gives fragments several click actions from one listener class. Codes 0 to 3 call recipient-list
 * handlers, and any other code calls the thread fragment's empty-state handler.
 */
package com.dormeren.smartms.messaging.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

public final class RecipientListClickListener implements android.view.View.OnClickListener {

    public final int type;
    public final Fragment fragment;

    /**
     * The fragment is stored as the base Fragment type and cast only when clicked, so a mismatched
     * fragment fails at click time rather than here.
     */
    public RecipientListClickListener(Fragment fragment, int i) {
        this.type = i;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Codes 0 to 3 cover all media, exit, a recipient item and close, and each passes the
        // clicked view along.
        switch (this.type) {
            case 0:
                BaseConversationRecipientListFragment.onAllMediaViewClick((BaseConversationRecipientListFragment) this.fragment, view);
                return;
            case 1:
                BaseConversationRecipientListFragment.onExitConversationClick((BaseConversationRecipientListFragment) this.fragment, view);
                return;
            case 2:
                BaseConversationRecipientListFragment.onRecipientItemClick((BaseConversationRecipientListFragment) this.fragment, view);
                return;
            case 3:
                BaseConversationRecipientListFragment.onCloseConversationClick((BaseConversationRecipientListFragment) this.fragment, view);
                return;
            default:
                ThreadFragmentKt.onEmptyStateClicked((ThreadFragmentKt) this.fragment, view);
                return;
        }
    }
}
