/*
 * Search callback that signals the start of a search and then delivers single and group results
 * along with the query they answer.
 */
package com.dormeren.smartms.lib.core.api.contact;

import com.dormeren.smartms.lib.core.api.STWCallback;
import com.dormeren.smartms.lib.core.data.item.ContactItem;

import java.util.List;

public interface STWContactSearchCallback extends STWCallback<ContactsError> {

    void onStart();

    void onComplete(List<ContactItem> singleContacts, List<ContactItem> groupContacts, String query);

}
