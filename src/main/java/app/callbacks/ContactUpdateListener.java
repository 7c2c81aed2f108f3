/*
 * Contact-update listener for the contact picture screen. It calls the activity's loadContacts for
 * local contact, single contact and subscriber list changes, and does nothing for group list
 * updates or subscriber deletions. Each event triggers a full reload, so several events in a row
 * reload several times.
 */
package app.callbacks;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.contact.STWContactUpdateListener;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.ProcessContactSelectedPictureActivity;

import java.util.List;

public final class ContactUpdateListener implements STWContactUpdateListener {
    public final ProcessContactSelectedPictureActivity activity;

    public ContactUpdateListener(ProcessContactSelectedPictureActivity processContactSelectedPictureActivity) {
        this.activity = processContactSelectedPictureActivity;
    }

    @Override
    public final void onGroupListUpdated() {
    }

    @Override
    public final void onLocalContactUpdated() {
        this.activity.loadContacts();
    }

    @Override
    public final void onSingleContactsUpdated(String str) {
        STWLoggerHelper.LOGGER.d(Pair.create("ProcessContactSelectedPictureActivity", "onSingleContactsUpdated"), "CONTACT", "contact changed");
        // The identifier in str is not used; the full list is reloaded just as for the other
        // events.
        this.activity.loadContacts();
    }

    @Override
    public final void onSubscriberListUpdated() {
        this.activity.loadContacts();
    }

    @Override
    public final void onSubscribersDeletedFromOrganisation(List list) {
    }
}
