/*
 * Source-retained StringDef of four message kinds whose string values equal their names, letting
 * lint restrict MessageType-annotated strings to these values.
 */
package com.dormeren.smartms.lib.core.api.messaging;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({MessageType.TEXT, MessageType.ATTACHMENT, MessageType.SERVICE, MessageType.VOIP})
@Retention(RetentionPolicy.SOURCE)
public @interface MessageType {

    String TEXT = "TEXT";
    String ATTACHMENT = "ATTACHMENT";
    String SERVICE = "SERVICE";
    String VOIP = "VOIP";
}
