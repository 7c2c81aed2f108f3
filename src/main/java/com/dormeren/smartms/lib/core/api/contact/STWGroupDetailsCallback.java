/*
 * Callback that delivers one group as a ContactItem, with ContactsError as its error type.
 */
package com.dormeren.smartms.lib.core.api.contact;

import com.dormeren.smartms.lib.core.api.STWCallback;
import com.dormeren.smartms.lib.core.data.item.ContactItem;

public interface STWGroupDetailsCallback extends STWCallback<ContactsError> {

    void onComplete(ContactItem group);

}
