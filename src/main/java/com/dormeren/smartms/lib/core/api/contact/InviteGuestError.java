/*
 * Error type for guest invitations, which carries a code from its own ErrorCode set and a message
 * held by the base Error.
 */
package com.dormeren.smartms.lib.core.api.contact;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class InviteGuestError extends com.dormeren.smartms.lib.core.api.Error {

    public InviteGuestError(@ErrorCode int code, String message) {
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
     * These codes overlap ContactsError numerically, so a code is meaningful only together with
     * its error class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {

        int INVITE_EXTERNAL_USER_NOT_ALLOWED = 1;

        int GUEST_COUNTRY_DOMAIN_FORBIDDEN = 2;

        int GUEST_EMAIL_DOMAIN_FORBIDDEN = 3;

        int INVALID_PHONE_NUMBER = 4;

        int INVALID_PARAMETERS = 5;

        int GUEST_COUNTRY_EMAIL_DOMAIN_FORBIDDEN = 6;

        int ALREADY_EXISTS_SUBSCRIBER_MSISDN = 7;

        int REQUEST_FAILED = 8;

    }

}
