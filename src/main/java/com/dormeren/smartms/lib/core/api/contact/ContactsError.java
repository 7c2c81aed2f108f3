/*
 * Error type for contact operations, which carries a code from ErrorCode and a message held by the
 * base Error.
 */
package com.dormeren.smartms.lib.core.api.contact;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ContactsError extends com.dormeren.smartms.lib.core.api.Error {

    public ContactsError(@ErrorCode int code, String message) {
        super(code, message);
    }

    @Override
    public int getCode() {
        return mCode;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    /**
     * Source retention means these codes are checked only by tools at compile time, and a caller
     * can still pass any int.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {

        int INVALID_PARAMS = 1;

        int CONTACT_NOT_FOUND = 2;

        int INVALID_PHONE_NUMBER = 3;

        int REQUEST_FAILED = 4;

        int READ_CONTACTS_PERMISSION_NOT_ALLOWED = 5;

        int PUBLIC_VISIBILITY_NOT_ENABLED = 6;

        int SETTINGS_MODIFICATION_NOT_ALLOWED = 7;

    }

}
