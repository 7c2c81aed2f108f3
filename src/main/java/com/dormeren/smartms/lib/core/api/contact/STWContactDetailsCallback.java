/*
 * Callback that delivers a single contact's details, with ContactsError as its error type.
 */
package com.dormeren.smartms.lib.core.api.contact;

import com.dormeren.smartms.lib.core.api.STWCallback;
import com.dormeren.smartms.lib.core.data.item.ContactItem;

public interface STWContactDetailsCallback extends STWCallback<ContactsError> {

    void onComplete(ContactItem contact);

}
