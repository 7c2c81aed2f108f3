/*
 * Source-only annotation declaring no members or allowed values.
 */
package com.dormeren.smartms.lib.core.api.messaging;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ConversationType {
}
