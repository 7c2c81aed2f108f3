/*
 * Account error that carries an integer code and a message, and defines two sets of constants. One
 * set holds the numeric codes and the other holds the message strings. Every code constant has a
 * message constant of the same name. The code itself does not link a number to a string, so
 * callers choose the matching pair. toString builds a fixed prefix that holds the code and then
 * passes the message and a closing suffix to AccountErrorMessageFormatter.
 */
package com.dormeren.smartms.lib.core.api.account;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class STWAccountError extends com.dormeren.smartms.lib.core.api.Error {

    public STWAccountError(int code, String message) {
        super(code, message);
    }

    @Override
    public String toString() {
        // For code 2 the builder already holds STWAccountError{mCode=2, mMessage=' when it is
        // passed in, and the message and '} follow as separate arguments.
        return AccountErrorMessageFormatter.formatMessage(new StringBuilder("STWAccountError{mCode=").append(mCode).append(", mMessage='"),
                mMessage, "'}");
    }

    /**
     * Constants in an annotation are implicitly public static final; SOURCE retention keeps the
     * annotation type itself out of the compiled output.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AccountErrorCode {
        /**
         * Values 1 to 15 run in order; the rest fall in the bands 26 to 31, 42 to 47 and 58 to 63,
         * some listed in descending order.
         */
        int NO_NETWORK_AVAILABLE = 1;
        int UNKNOWN_ERROR = 2;
        int INVALID_COMPANY_ID = 3;
        int INVALID_PHONE_NUMBER = 4;
        int EMPTY_PHONE_NUMBER = 5;
        int SUBSCRIBER_NOT_FOUND = 6;
        int SUBSCRIBER_BELONGS_TO_DIFFERENT_COMPANY = 7;
        int NUMBER_NOT_ALLOWED = 8;
        int BAD_DEVICE_ID = 9;
        int APP_NEED_UPDATE = 10;
        int FORCE_WIPEOUT = 11;
        int FCM_TOKEN_NOT_RETRIEVED = 12;
        int AUTHENTICATION_TOKEN_LIMIT_REACHED = 13;
        int BAD_AUTHENTICATION_TK = 14;
        int AUTHENTICATION_TOKEN_MISSING_OR_EXPIRED = 15;
        /**
         * 26 to 31 are declared from 31 downward, so 31 is ACCOUNT_NOT_EXIST and 26 is
         * SUBSCRIBER_BLOCKED.
         */
        int ACCOUNT_NOT_EXIST = 31;
        int MSG_INVALID = 30;
        int INTERNAL_SERVER_ERROR = 29;
        int AUTH_BAD_PSW = 28;
        int INCORRECT_LOGIN_TYPE = 27;
        int SUBSCRIBER_BLOCKED = 26;
        int SUBSCRIBER_DISABLED = 42;
        int ORGANIZATION_EXPIRED = 43;
        int ORGANIZATION_BLOCKED = 44;
        int SUBSCRIBER_INFO_MISSING = 45;
        int INCOMING_SIP_MESSAGES_LIMIT_REACHED = 46;
        int FAILED_AUTHENTICATION_LIMIT_REACHED = 47;
        /**
         * NETWORK_ERROR is 59 and the next constant is 58, and likewise 61 comes before 60, so
         * read values rather than order.
         */
        int NETWORK_ERROR = 59;
        int ERROR_ALWAYS_CONNECTED_CHANGE_DENIED = 58;
        int EMPTY_USER_ID = 61;
        int INVALID_USER_IDENTIFIER = 60;
        int USER_ID_NOT_ALLOWED = 62;
        int NOT_ALLOWED_SUBSCRIPTION = 63;
    }

    /**
     * Most strings equal their constant names, but not all, so compare against the constants
     * rather than the names.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AccountErrorMessage {
        String INVALID_PHONE_NUMBER = "INVALID_PHONE_NUMBER";
        String INVALID_COMPANY_ID = "INVALID_COMPANY_ID";
        String EMPTY_PHONE_NUMBER = "EMPTY_PHONE_NUMBER";
        String SUBSCRIBER_NOT_FOUND = "SUBSCRIBER_NOT_FOUND";
        String SUBSCRIBER_DISABLED = "SUBSCRIBER_DISABLED";
        String SUBSCRIBER_BLOCKED = "SUBSCRIBER_BLOCKED";
        String SUBSCRIBER_BELONGS_TO_DIFFERENT_COMPANY = "SUBSCRIBER_BELONGS_TO_DIFFERENT_COMPANY";
        String FORCE_WIPEOUT = "FORCE_WIPEOUT";
        String UNKNOWN_ERROR = "UNKNOWN_ERROR";
        String AUTH_BAD_PSW = "AUTH_BAD_PSW";
        String APP_NEED_UPDATE = "APP_NEED_UPDATE";
        String INCORRECT_LOGIN_TYPE = "INCORRECT_LOGIN_TYPE";
        /**
         * The string spells out TOKEN although the constant name ends in TK.
         */
        String BAD_AUTHENTICATION_TK = "BAD_AUTHENTICATION_TOKEN";
        String AUTHENTICATION_TOKEN_LIMIT_REACHED = "AUTHENTICATION_TOKEN_LIMIT_REACHED";
        String AUTHENTICATION_TOKEN_MISSING_OR_EXPIRED = "AUTHENTICATION_TOKEN_MISSING_OR_EXPIRED";
        String FCM_TOKEN_NOT_RETRIEVED = "FCM_TOKEN_NOT_RETRIEVED";
        String ACCOUNT_NOT_EXIST = "ACCOUNT_NOT_EXIST";
        String MSG_INVALID = "MSG_INVALID";
        String INTERNAL_SERVER_ERROR = "INTERNAL_SERVER_ERROR";
        String BAD_DEVICE_ID = "BAD_DEVICE_ID";
        String NUMBER_NOT_ALLOWED = "NUMBER_NOT_ALLOWED";
        String NO_NETWORK_AVAILABLE = "NO_NETWORK_AVAILABLE";
        String ORGANIZATION_EXPIRED = "ORGANIZATION_EXPIRED";
        String ORGANIZATION_BLOCKED = "ORGANIZATION_BLOCKED";
        String SUBSCRIBER_INFO_MISSING = "SUBSCRIBER_INFO_MISSING";
        String INCOMING_SIP_MESSAGES_LIMIT_REACHED = "INCOMING_SIP_MESSAGES_LIMIT_REACHED";
        String FAILED_AUTHENTICATION_LIMIT_REACHED = "FAILED_AUTHENTICATION_LIMIT_REACHED";
        /**
         * The string drops the ERROR_ prefix that the constant name carries.
         */
        String ERROR_ALWAYS_CONNECTED_CHANGE_DENIED = "ALWAYS_CONNECTED_CHANGE_DENIED";
        String NETWORK_ERROR = "NETWORK_ERROR";
        String EMPTY_USER_ID = "EMPTY_USER_ID";
        String INVALID_USER_IDENTIFIER = "INVALID_USER_IDENTIFIER";
        /**
         * The string uses USER_IDENTIFIER although the constant name uses USER_ID.
         */
        String USER_ID_NOT_ALLOWED = "USER_IDENTIFIER_NOT_ALLOWED";
        String NOT_ALLOWED_SUBSCRIPTION = "NOT_ALLOWED_SUBSCRIPTION";
    }

}
