/*
 * Listener for changes to local contacts, subscribers and groups, and for subscribers deleted from
 * the organisation.
 */
package com.dormeren.smartms.lib.core.api.contact;

import java.util.List;

public interface STWContactUpdateListener {

    void onLocalContactUpdated();

    void onSubscriberListUpdated();

    void onGroupListUpdated();

    void onSingleContactsUpdated(String lastModifiedDateTime);

    void onSubscribersDeletedFromOrganisation(List<String> subscriberIdList);

}
