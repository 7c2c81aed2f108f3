/*
 * Mirrors the native media type codes as Java constants, each fetched from native code when the
 * class initializes. fromValue and fromString convert a native code or name back to a constant,
 * and toString returns the native name.
 */
package com.dormeren.smartms.voip;

import java.security.InvalidParameterException;

public enum MediaType {

    AUDIO(nativeGetAudio()),
    VIDEO(nativeGetVideo()),
    AUDIOVIDEO(nativeGetAudioVideo()),
    FLOORCONTROL(nativeGetFloorControl()),
    UNKNOWN(nativeGetUnknown());

    private final int mVal;

    private static native int nativeGetAudio();

    private static native int nativeGetVideo();

    private static native int nativeGetAudioVideo();

    private static native int nativeGetFloorControl();

    private static native int nativeGetUnknown();

    private static native int valueFromString(String str);

    private static native String nativeStringValue(int val);

    MediaType(int val) {
        mVal = val;
    }

    public int getValue() {
        return mVal;
    }

    /**
     * AUDIOVIDEO counts as having audio. The native getters are called again on each check instead
     * of comparing against the stored constants.
     */
    public boolean hasAudio() {
        return (mVal == nativeGetAudioVideo() || mVal == nativeGetAudio());
    }

    public boolean hasVideo() {
        return (mVal == nativeGetAudioVideo() || mVal == nativeGetVideo());
    }

    public static MediaType fromValue(int val) {
        for (MediaType m : MediaType.values()) {
            if (m.mVal == val) return m;
        }
        throw new InvalidParameterException("Invalid value: " + val);
    }

    /**
     * The native parser turns the text into a code, and fromValue maps the code to a constant; a
     * code that matches no constant throws InvalidParameterException.
     */
    public static MediaType fromString(String s) {
        return fromValue(valueFromString(s));
    }

    @Override
    public String toString() {
        return nativeStringValue(mVal);
    }

}
