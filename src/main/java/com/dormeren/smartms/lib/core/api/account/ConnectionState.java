/*
 * String constants for three connection states; SOURCE retention drops the annotation after
 * compilation.
 */
package com.dormeren.smartms.lib.core.api.account;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ConnectionState {
    String STATE_IDLE = "IDLE";
    String STATE_CONNECTING = "CONNECTING";
    String STATE_CONNECTED = "CONNECTED";
}
