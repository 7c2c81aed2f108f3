/*
 * Loads a list of contacts on a background thread and hands it to a callback on the main thread.
 * taskType chooses the query and how the untyped params are read: params[0] is a Context in every
 * type, types 1 to 3 build a CachedItemsCursor and convert it with
 * ContactMapProvider.toContactList, and type 4 expands the contact ids of a group item.
 */
package com.dormeren.smartms.lib.core.data.provider;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.dormeren.smartms.lib.core.api.contact.STWLoadContactsCallback;
import com.dormeren.smartms.lib.core.data.item.ContactItem;

import java.util.ArrayList;
import java.util.List;

public final class ContactsLoadTask extends AsyncTask<Object, Void, List<ContactItem>> {

    public final int taskType;

    public final STWLoadContactsCallback callback;

    public ContactsLoadTask(int taskType, STWLoadContactsCallback callback) {
        this.taskType = taskType;
        this.callback = callback;
    }

    @Override
    public List<ContactItem> doInBackground(Object[] params) {

        List<ContactItem> contacts = null;

        CachedItemsCursor cursor = null;
        // Type 1 expects params[1] to be an Integer; the raw cursor is wrapped with the shared
        // contactCache keyed by system_contact_id, so contacts already cached are reused.
        if (1 == taskType) {
            Cursor contactsCursor = ContactDataProvider.getInstance().getLocalContactDao()
                    .queryAllContacts((Integer) params[1], (Context) params[0]);
            if (contactsCursor != null) {
                cursor = new CachedItemsCursor(contactsCursor, ContactDataProvider.contactCache,
                        "system_contact_id");
            }
        } else if (2 == taskType) {
            // A third String param is optional and defaults to "" when absent.
            cursor = ContactMapProvider.getInstance().queryContactsCursorByType((Context) params[0],
                    (Integer) params[1], params.length > 2 ? (String) params[2] : "");
        } else if (3 == taskType) {
            cursor = ContactMapProvider.getInstance().queryContactsCursor((Context) params[0],
                    (params.length > 1 ?(String) params[1] : ""), true);
        } else if (4 == taskType) {
            // Type 4 expects params[1] to be a group ContactItem; null entries from the lookup are
            // dropped and the method returns here without any cursor conversion.
            contacts = ContactDataProvider.getInstance().getContactsByGroupContactIds(
                    (Context) params[0], ((ContactItem) params[1]).getContactIds());
            if (contacts == null) {
                return null;
            }

            List<ContactItem> localContacts = new ArrayList<ContactItem>();
            for (ContactItem contact : contacts) {
                if (contact != null) {
                    localContacts.add(contact);
                }
            }
            return localContacts;
        }

        // For a taskType outside 1 to 4, cursor is still null when it is passed here.
        contacts = ContactMapProvider.toContactList(cursor);

        return contacts;
    }

    @Override
    public void onPostExecute(List<ContactItem> loadedContacts) {
        // A null callback drops the result; otherwise it is called on the main thread, as
        // AsyncTask runs onPostExecute there.
        if (callback != null) {
            callback.onComplete(loadedContacts);
        }
    }
}
