/*
 * Source-retained StringDef of three string tags, each prefixed AV_, that lint accepts wherever a
 * parameter or field carries AntiVirusType.
 */
package com.dormeren.smartms.lib.core.api.messaging;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({AntiVirusType.ACCOUNT, AntiVirusType.PROCESS, AntiVirusType.MESSAGE})
@Retention(RetentionPolicy.SOURCE)
public @interface AntiVirusType {
    String ACCOUNT = "AV_ACCOUNT";
    String PROCESS = "AV_PROCESS";
    String MESSAGE = "AV_MESSAGE";
}
