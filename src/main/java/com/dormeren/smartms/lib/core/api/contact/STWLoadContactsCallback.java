/*
 * Callback that delivers a list of loaded contacts, with ContactsError as its error type.
 */
package com.dormeren.smartms.lib.core.api.contact;

import com.dormeren.smartms.lib.core.api.STWCallback;
import com.dormeren.smartms.lib.core.data.item.ContactItem;

import java.util.List;

public interface STWLoadContactsCallback extends STWCallback<ContactsError> {

    void onComplete(List<ContactItem> contacts);

}
