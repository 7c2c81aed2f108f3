/*
 * Source-only int annotation that restricts call forwarding settings type arguments to DEFAULT (0)
 * or CUSTOM (1) under lint.
 */
package com.dormeren.smartms.lib.core.api.account.settings;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({STWCallForwardingSettingsType.DEFAULT,
        STWCallForwardingSettingsType.CUSTOM})
public @interface STWCallForwardingSettingsType {
    int DEFAULT = 0;
    int CUSTOM = 1;
}
