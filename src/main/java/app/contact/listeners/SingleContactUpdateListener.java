/*
 * Keeps a single contact row current through the contact update callbacks. Only the single contact
 * update does anything; the list, group and deletion callbacks are empty. A changed number
 * triggers a redraw when it resolves to a phone whose system contact id matches the row's contact.
 */
package app.contact.listeners;

import app.util.StringUtils;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactUpdateListener;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.ui.view.contact.SingleContactItemView;

import app.concurrent.MainThreadExecutor;

import java.util.List;

public final class SingleContactUpdateListener implements STWContactUpdateListener {

    public final SingleContactItemView itemView;

    public SingleContactUpdateListener(SingleContactItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public final void onLocalContactUpdated() {
    }

    @Override
    public final void onSubscriberListUpdated() {
    }

    @Override
    public final void onGroupListUpdated() {
    }

    @Override
    public final void onSingleContactsUpdated(String phoneNumber) {
        // An empty number, a row without a contact, or a group contact returns early, so only
        // individual contacts are matched.
        if (StringUtils.isEmpty(phoneNumber)) {
            return;
        }
        if (itemView.getContactItem() == null) {
            return;
        }

        if (itemView.getContactItem().isGroup()) {
            return;
        }

        PhoneItem phoneByNumber =
                STWContactManager.getInstance(
                ).getPhoneByNumber( itemView.getContext(), phoneNumber);
        if (phoneByNumber == null) {
            return;
        }

        // Matching uses the system contact id rather than the number, so a change to any number of
        // the same contact refreshes the row.
        if (phoneByNumber.getSystemContactId().equals(itemView.getContactItem().getSystemContactId())) {
            STWLoggerHelper.LOGGER.d(Pair.create("SingleContactItemView", "onSingleContactsUpdated"), "CONTACT",
                    "do refresh ");
            // Setting the row's current item again is posted to the main thread, and the item is
            // read when the task runs rather than when the update arrives.
            MainThreadExecutor.post(() -> itemView.setContactItem(itemView.getContactItem()));
        }
    }

    @Override
    public final void onSubscribersDeletedFromOrganisation(List subscriberItems) {

    }
}
