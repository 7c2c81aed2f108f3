package com.dormeren.smartms.lib.actuator.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention keeps the annotation out of class files; these two-letter codes are
 * compile-time constants inlined wherever they are used.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface OutData {
    String FLOOR_GRANTED = "FA";  // informs that Floor has been granted
    String FLOOR_TAKEN_BY_THIRD_PARTY = "ZU"; // informs that Floor has been taken by a third party
    String FLOOR_RELEASED_BY_THIRD_PARTY = "ZD"; // informs that Floor has been released by a third party
    String FLOOR_OCCUPIED = "FI"; // informs that Floor is occupied
    String CALL_ON = "TU";
    String CALL_OFF = "TD";
    String FLOOR_REJECTED = "FR";
    String FLOOR_REVOKE = "FQ";
    String NETWORK_LOSS = "NL";
    String NETWORK_BACK = "ND";
    String RINGING = "TS";
}
