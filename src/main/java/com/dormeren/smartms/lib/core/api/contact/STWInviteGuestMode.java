package com.dormeren.smartms.lib.core.api.contact;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-only values. In every mode the guest account is created; only the invitation channel
 * differs.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface STWInviteGuestMode {
    /**
     * The guest user account is created, and then it is invited by SMS to join.
     */
    int BY_SMS = 1;
    /**
     * The guest user account is created, and then it is invited by EMAIL to join.
     */
    int BY_EMAIL = 2;
    /**
     * The guest user account is created, and it is invited to join both by Email and by SMS.
     */
    int BOTH = 3;
    /**
     * The guest user account is created but it is not invited to join by email or by SMS.
     */
    int NONE = 4;
}
