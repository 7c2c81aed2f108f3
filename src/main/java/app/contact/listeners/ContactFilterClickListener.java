/*
 * Click handler that maps the index fixed at construction onto one of the filter view's two tabs
 * and asks the view to switch to it.
 */
package app.contact.listeners;

import android.view.View;

import com.dormeren.smartms.ui.view.contact.ContactFilterView;

public final class ContactFilterClickListener implements View.OnClickListener {

    public final ContactFilterView filterView;

    public final int filterIndex;

    public ContactFilterClickListener(ContactFilterView filterView, int filterIndex) {
        this.filterIndex = filterIndex;
        this.filterView = filterView;
    }

    @Override
    public final void onClick(View view) {
        // Index 0 selects tab 0, and any other value, such as 1, 5 or -1, selects tab 1.
        switch (filterIndex) {
            case 0:
                filterView.switchToTab(0);
                break;
            default:
                filterView.switchToTab(1);
                break;
        }
    }

}
