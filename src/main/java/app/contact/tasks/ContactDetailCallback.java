/*
 * Receives the outcome of a contact detail fetch: either a loaded ContactItem or an error.
 */
package app.contact.tasks;

import com.dormeren.smartms.lib.core.data.item.ContactItem;

public interface ContactDetailCallback {
    void onContactLoaded(ContactItem contactItem);

    void onError();
}
