/*
 * Sorts phone entries by the name of the contact each one belongs to, looking up both contacts
 * through ContactDataProvider on every comparison. Entries whose contact is not found sort after
 * found ones, two unfound entries count as equal, and names compare case-insensitively by
 * upper-casing both in the default locale.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.content.Context;

import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider;

import java.util.Comparator;
import java.util.Locale;

public class PhoneItemComparator implements Comparator<PhoneItem> {

    private Context mContext;

    public PhoneItemComparator(Context context) {
        super();
        mContext = context;
    }

    @Override
    public int compare(PhoneItem obj1, PhoneItem obj2) {
        ContactItem contact1 = ContactDataProvider.getInstance().getContactBySystemContactId(mContext,
                obj1.getSystemContactId());
        ContactItem contact2 = ContactDataProvider.getInstance().getContactBySystemContactId(mContext,
                obj2.getSystemContactId());

        if (contact1 == null && contact2 == null) {
            return 0;
        } else if (contact1 == null && contact2 != null) {
            return 1;
        } else if (contact1 != null && contact2 == null) {
            return -1;
        } else {
            return contact1.getContactName().toUpperCase(Locale.getDefault()).compareTo(contact2.getContactName().toUpperCase(Locale.getDefault()));
        }
    }

}
