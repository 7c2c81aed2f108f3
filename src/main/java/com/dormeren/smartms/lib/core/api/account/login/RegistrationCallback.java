package com.dormeren.smartms.lib.core.api.account.login;

import androidx.annotation.IntDef;

import com.dormeren.smartms.lib.core.api.STWCallback;
import com.dormeren.smartms.lib.core.api.account.STWAccountError;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface RegistrationCallback extends STWCallback<STWAccountError> {

    /**
     * SOURCE retention means LoginType exists only for lint checks; at runtime onSuccess receives
     * a bare int.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LoginType.LOGIN_BY_LINK, LoginType.ACTIVATION_CODE_SENT_BY_SMS_OR_EMAIL,
            LoginType.ACTIVATION_CODE_PROVIDED_BY_ADMINISTRATOR, LoginType.LOGIN_BY_OPENID})
    @interface LoginType {
        // Values start at 1, so 0 is never a valid login type.
        int LOGIN_BY_LINK = 1;
        int ACTIVATION_CODE_SENT_BY_SMS_OR_EMAIL = 2;
        int ACTIVATION_CODE_PROVIDED_BY_ADMINISTRATOR = 3;
        int LOGIN_BY_OPENID = 4;
    }

    /**
     * called when account is registered
     *
     * @param type     indicate the success type
     * @param userInfo additional information about {@link RegisterInfo}
     */
    void onSuccess(@LoginType int type, RegisterInfo userInfo);

    /**
     * called when service config is completed, in this callback app should chose a way to authenticate by handling
     * authentication types {@link LoginType}
     */
    void onServiceConfigurationSuccess();
}
