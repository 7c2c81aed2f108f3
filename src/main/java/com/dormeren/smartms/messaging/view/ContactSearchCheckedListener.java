/*
 * Routes a checked-state change from a compound button to one of two static handlers on a
 * ContactSearchView, picking the handler by the case index fixed at construction.
 */
package com.dormeren.smartms.messaging.view;

import android.widget.CompoundButton;

public final class ContactSearchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int caseIndex;
    public final ContactSearchView view;

    public ContactSearchCheckedListener(ContactSearchView contactSearchView, int caseIndex) {
        this.caseIndex = caseIndex;
        this.view = contactSearchView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Index 0 reaches the contacts filter handler; any other value, not only 1, falls through
        // to the groups filter handler.
        switch (this.caseIndex) {
            case 0:
                ContactSearchView.onContactsFilterChecked(this.view, compoundButton, isChecked);
                return;
            default:
                ContactSearchView.onGroupsFilterChecked(this.view, compoundButton, isChecked);
                return;
        }
    }
}
