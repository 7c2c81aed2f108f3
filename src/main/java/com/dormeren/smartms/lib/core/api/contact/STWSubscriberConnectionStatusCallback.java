/*
 * Callback that reports whether a subscriber is connected, with ContactsError as its error type.
 */
package com.dormeren.smartms.lib.core.api.contact;

import com.dormeren.smartms.lib.core.api.STWCallback;

public interface STWSubscriberConnectionStatusCallback extends STWCallback<ContactsError> {

    void onComplete(boolean connected);

}
