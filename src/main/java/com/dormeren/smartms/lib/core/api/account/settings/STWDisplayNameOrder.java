package com.dormeren.smartms.lib.core.api.account.settings;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Allows to order the display of user information: first name last name (FN) or last name first name (LN).
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({STWDisplayNameOrder.FIRST_NAME,
        STWDisplayNameOrder.LAST_NAME})
public @interface STWDisplayNameOrder {
    // Short codes are the stored form, e.g. "FN" means first name then last name.
    String FIRST_NAME = "FN";
    String LAST_NAME = "LN";
}
