/*
 * Callback for a contact setting request that reports only success, with ContactsError as its
 * error type.
 */
package com.dormeren.smartms.lib.core.api.contact;

import com.dormeren.smartms.lib.core.api.STWCallback;

public interface STWContactSettingRequestCallback extends STWCallback<ContactsError> {

    void onSuccess();

}
