/*
 * Maps geolocation field kinds to int codes read from native getters when the enum initializes,
 * and maps codes or strings back to constants. String parsing is done natively, and toString
 * fetches display text natively.
 */
package com.dormeren.smartms.voip.call;

import java.security.InvalidParameterException;

public enum Geolocation {
    LATITUDE( nativeGetLatitude() ),
    LONGITUDE( nativeGetLongitude() ),
    ALTITUDE( nativeGetAltitude() ),
    ADDRESS( nativeGetAddress() ),
    UNKNOWN( nativeGetUnknown() );

    /**
     * UNKNOWN is an ordinary native-coded constant here, not a fallback: an unmatched code still
     * throws.
     */
    static public Geolocation fromValue(int value) {
        for (Geolocation stat : Geolocation.values()) {
            if (stat.getValue() == value) {
                return stat;
            }
        }
        throw new InvalidParameterException("Invalid value: " + value);
    }

    /**
     * The string is parsed natively to an int and then resolved. A string whose resulting code
     * matches no constant throws InvalidParameterException from fromValue.
     */
    static public Geolocation fromString(String stat) {
        return fromValue(valueFromString(stat));
    }

    private final int mVal;

    Geolocation(int value) {
        mVal = value;
    }

    @Override
    public String toString() {
        return nativeStringValue(getValue());
    }

    public int getValue() {
        return mVal;
    }

    native static private int nativeGetLatitude();
    native static private int nativeGetLongitude();
    native static private int nativeGetAltitude();
    native static private int nativeGetAddress();
    native static private int nativeGetUnknown();

    native static private String nativeStringValue(int value);
    native static private int valueFromString(String stat);
}
