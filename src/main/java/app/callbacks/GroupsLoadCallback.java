/*
 * Receives the result of loading a contact's groups for ContactGroupsActivity. On success the list
 * goes to the activity's adapter and the progress bar is hidden. On failure only a warning with
 * the error message is logged.
 */
package app.callbacks;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.contact.ContactsError;
import com.dormeren.smartms.lib.core.api.contact.STWLoadContactsCallback;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.ContactGroupsActivity;

import java.util.List;

public final class GroupsLoadCallback implements STWLoadContactsCallback {

    public final ContactGroupsActivity activity;

    public GroupsLoadCallback(ContactGroupsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(List list) {
        ContactGroupsActivity activity = this.activity;
        activity.adapter.setContactList(list);
        // 8 is View.GONE. The error path leaves the progress bar untouched, so it only disappears
        // after a successful load.
        activity.progressBar.setVisibility(8);
    }

    @Override
    public final void onError(ContactsError error) {
        // The callback is typed STWCallback<ContactsError>, so the cast always holds.
        ContactsError contactsError = (ContactsError) error;
        STWLoggerHelper.LOGGER.w(Pair.create("ContactGroupsActivity", "getGroupsOfContact"), "MESSAGE",
                "Error getting groups of contact : " + contactsError.getMessage());
    }
}
