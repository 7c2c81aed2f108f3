/*
 * Routes a checked-state change from a compound button to one of two static handlers on a
 * MessageSearchView, picking the handler by the case index fixed at construction.
 */
package com.dormeren.smartms.messaging.view;

import android.widget.CompoundButton;

public final class MessageSearchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int caseIndex;
    public final MessageSearchView view;

    public MessageSearchCheckedListener(MessageSearchView messageSearchView, int caseIndex) {
        this.caseIndex = caseIndex;
        this.view = messageSearchView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Index 0 reaches the text filter handler; any other value, not only 1, falls through to
        // the media filter handler.
        switch (this.caseIndex) {
            case 0:
                MessageSearchView.onTextFilterChecked(this.view, compoundButton, isChecked);
                return;
            default:
                MessageSearchView.onMediaFilterChecked(this.view, compoundButton, isChecked);
                return;
        }
    }
}
