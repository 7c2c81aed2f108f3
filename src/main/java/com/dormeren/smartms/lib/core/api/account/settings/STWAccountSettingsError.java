/*
 * Defines the error object reported when an account settings operation fails, plus two source-only
 * annotation types that list its allowed numeric codes and message texts. The constructor hands
 * the code and message unchanged to the shared Error superclass. Nothing here ties a given code to
 * a given message, so the caller picks both. Both annotations have SOURCE retention, so they only
 * guide lint checks at build time and are gone at runtime, where any int and any string are
 * accepted.
 */
package com.dormeren.smartms.lib.core.api.account.settings;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Gives information about the error codes.
 */
public class STWAccountSettingsError extends com.dormeren.smartms.lib.core.api.Error {


    /**
     * The parameter annotations only add build-time lint warnings; at runtime any code and message
     * are forwarded to the superclass as given.
     */
    public STWAccountSettingsError(@AccountSettingsErrorCode int code, @AccountSettingsErrorMessage String message) {
        super(code, message);
    }


    @Retention(RetentionPolicy.SOURCE)
    @Keep
    @IntDef({AccountSettingsErrorCode.UPDATE_USER_CUSTOM_STATUS_FAILED,
            AccountSettingsErrorCode.DELETE_USER_PROFILE_PICTURE_FAILED,
            AccountSettingsErrorCode.UPLOAD_USER_PROFILE_PICTURE_FAILED,
            AccountSettingsErrorCode.LOAD_USER_PROFILE_PICTURE_FAILED,
            AccountSettingsErrorCode.CHANGE_USER_AVAILABILITY_FAILED,
            AccountSettingsErrorCode.RESET_SETTINGS_FAILED,
            AccountSettingsErrorCode.UPDATE_OPERATIONAL_STATUS_FAILED,
            AccountSettingsErrorCode.INVALID_OPERATIONAL_STATUS_ID,
            AccountSettingsErrorCode.FEATURE_NOT_ALLOWED,
            AccountSettingsErrorCode.LOAD_COMPANY_LOGO_FAILED,
            AccountSettingsErrorCode.UPDATE_DISPLAY_NAME_ORDER_FAILED,
            AccountSettingsErrorCode.IMPORT_SETTINGS_DATA_CORRUPTED,
            AccountSettingsErrorCode.INVALID_SETTINGS_ATTACHMENT,
            AccountSettingsErrorCode.UPDATE_CALL_FORWARDING_SETTINGS_FAILED,
            AccountSettingsErrorCode.UPDATE_USER_CUSTOM_ALIAS_FAILED,
            AccountSettingsErrorCode.OPERATION_STATUS_NOT_ALLOWED,
            AccountSettingsErrorCode.SETTINGS_MODIFICATION_NOT_ALLOWED,
            AccountSettingsErrorCode.USER_EMAIL_MODIFICATION_NOT_ALLOWED,
            AccountSettingsErrorCode.CHANGE_USER_EMAIL_FAILED})
    public @interface AccountSettingsErrorCode {
        // Codes run from 1 to 19 with no gaps or repeats. A new code should take the next unused
        // number rather than reuse one, because a reused number would make two failures
        // indistinguishable by code.
        int UPDATE_USER_CUSTOM_STATUS_FAILED = 1;
        int DELETE_USER_PROFILE_PICTURE_FAILED = 2;
        int UPLOAD_USER_PROFILE_PICTURE_FAILED = 3;
        int LOAD_USER_PROFILE_PICTURE_FAILED = 4;
        int CHANGE_USER_AVAILABILITY_FAILED = 5;
        int RESET_SETTINGS_FAILED = 6;
        int UPDATE_OPERATIONAL_STATUS_FAILED = 7;
        int INVALID_OPERATIONAL_STATUS_ID = 8;
        int FEATURE_NOT_ALLOWED = 9;
        int LOAD_COMPANY_LOGO_FAILED = 10;
        int UPDATE_DISPLAY_NAME_ORDER_FAILED = 11;
        int IMPORT_SETTINGS_DATA_CORRUPTED = 12;
        int INVALID_SETTINGS_ATTACHMENT = 13;
        int UPDATE_CALL_FORWARDING_SETTINGS_FAILED = 14;
        int UPDATE_USER_CUSTOM_ALIAS_FAILED = 15;
        int OPERATION_STATUS_NOT_ALLOWED = 16;
        int SETTINGS_MODIFICATION_NOT_ALLOWED = 17;
        int USER_EMAIL_MODIFICATION_NOT_ALLOWED = 18;
        int CHANGE_USER_EMAIL_FAILED = 19;
    }

    /**
     * String counterpart of the code list. Membership in this list is what lint checks message
     * arguments against, independent of the names used in the code list.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Keep
    @StringDef({AccountSettingsErrorMessage.UPDATE_USER_CUSTOM_STATUS_FAILED,
            AccountSettingsErrorMessage.DELETE_USER_PROFILE_PICTURE_FAILED,
            AccountSettingsErrorMessage.UPLOAD_USER_PROFILE_PICTURE_FAILED,
            AccountSettingsErrorMessage.LOAD_USER_PROFILE_PICTURE_FAILED,
            AccountSettingsErrorMessage.CHANGE_USER_AVAILABILITY_FAILED,
            AccountSettingsErrorMessage.RESET_SETTINGS_FAILED,
            AccountSettingsErrorMessage.UPDATE_USER_OPERATIONAL_STATUS_FAILED,
            AccountSettingsErrorMessage.INVALID_OPERATIONAL_STATUS_ID,
            AccountSettingsErrorMessage.OPERATIONAL_STATUS_FEATURE_NOT_ALLOWED,
            AccountSettingsErrorMessage.LOAD_COMPANY_LOGO_FAILED,
            AccountSettingsErrorMessage.UPDATE_DISPLAY_NAME_ORDER_FAILED,
            AccountSettingsErrorMessage.IMPORT_SETTINGS_DATA_CORRUPTED,
            AccountSettingsErrorMessage.COMPANY_LOGO_PATH_NOT_FOUND,
            AccountSettingsErrorMessage.INVALID_SETTINGS_ATTACHMENT,
            AccountSettingsErrorMessage.UPDATE_USER_CUSTOM_ALIAS_FAILED,
            AccountSettingsErrorMessage.UPDATE_CALL_FORWARDING_SETTINGS_FAILED,
            AccountSettingsErrorMessage.OPERATION_STATUS_NOT_ALLOWED,
            AccountSettingsErrorMessage.SETTINGS_MODIFICATION_NOT_ALLOWED})
    public @interface AccountSettingsErrorMessage {
        // Messages are fixed literal texts carried inside the error. Their names do not all match
        // the code names; for example, the code constant UPDATE_OPERATIONAL_STATUS_FAILED has no
        // message constant of the same name. Matching a message to a code is therefore left to the
        // caller.
        String UPDATE_USER_CUSTOM_STATUS_FAILED = "update user custom status is failed";
        String DELETE_USER_PROFILE_PICTURE_FAILED = "delete the user profile picture failed";
        String UPLOAD_USER_PROFILE_PICTURE_FAILED = "upload the user profile picture failed";
        String LOAD_USER_PROFILE_PICTURE_FAILED = "load the user profile picture failed";
        String CHANGE_USER_AVAILABILITY_FAILED = "Change user availability is failed";
        String RESET_SETTINGS_FAILED = "reset settings is failed";
        String UPDATE_USER_OPERATIONAL_STATUS_FAILED = "Update user operational status failed";
        String INVALID_OPERATIONAL_STATUS_ID = "Given operational status id is not valid";
        String OPERATIONAL_STATUS_FEATURE_NOT_ALLOWED = "Operational status feature is not allowed";
        String LOAD_COMPANY_LOGO_FAILED = "loading company lgo failed";
        String UPDATE_DISPLAY_NAME_ORDER_FAILED = "Update display name order failed";
        String IMPORT_SETTINGS_DATA_CORRUPTED = "Import settings data is corrupted";
        // Has no code constant of the same name in AccountSettingsErrorCode.
        String COMPANY_LOGO_PATH_NOT_FOUND = "company logo path not found";
        String INVALID_SETTINGS_ATTACHMENT = "Invalid settings attachment";
        String UPDATE_CALL_FORWARDING_SETTINGS_FAILED = "Update call forwarding settings failed";
        String UPDATE_USER_CUSTOM_ALIAS_FAILED = "update user custom alias is failed";
        String OPERATION_STATUS_NOT_ALLOWED = "User not allowed to pick the given operational status";
        String SETTINGS_MODIFICATION_NOT_ALLOWED = "User not allowed to change this settings";
        String USER_EMAIL_MODIFICATION_NOT_ALLOWED = "User not allowed to change his email";
        String CHANGE_USER_EMAIL_FAILED = "Change user custom e-mail is failed";
    }
}
