/*
 * Maps video capture source kinds to integer codes read from native getters when the enum
 * initializes. fromString turns text into a code through native valueFromString, then resolves it
 * with fromValue; toString asks native code for the text of a code.
 */
package com.dormeren.smartms.voip;

import java.security.InvalidParameterException;

public enum VideoCaptureSource {
    DUMMY(nativeGetDummy()),
    UNKNOWN(nativeGetUnknown()),
    SCREEN_SHARING(nativeGetScreenSharing()),
    CANVAS(nativeGetCanvas()),
    FILE(nativeGetFile()),
    YUV(nativeGetYuv()),
    CAMERA(nativeGetCamera()),
    CAMERA_UVC(nativeGetCameraUvc()),
    RTSP(nativeGetRtsp()),
    FEED(nativeGetFeed())
    ;

    private final int mVal;

    VideoCaptureSource(int val) {
        mVal = val;
    }

    /**
     * Text that native code turns into a code no constant holds ends in InvalidParameterException
     * from fromValue.
     */
    public static VideoCaptureSource fromString(String source) {
        int source_val = valueFromString(source);
        return fromValue(source_val);
    }

    public static VideoCaptureSource fromValue(int value) {
        // Constants are checked in declaration order and the first with an equal code is returned,
        // so codes should be distinct.
        for (VideoCaptureSource s : values()) {
            if (s.mVal == value) {
                return s;
            }
        }
        throw new InvalidParameterException("Invalid value: " + value);
    }

    public int getValue() {
        return mVal;
    }

    @Override
    public String toString() {
        return nativeStringValue(mVal);
    }

    private static native String nativeStringValue(int mVal);
    private static native int nativeGetDummy();
    private static native int nativeGetUnknown();
    private static native int nativeGetScreenSharing();
    private static native int nativeGetCanvas();
    private static native int nativeGetFile();
    private static native int nativeGetYuv();
    private static native int nativeGetCamera();
    private static native int nativeGetCameraUvc();
    private static native int nativeGetRtsp();
    private static native int nativeGetFeed();
    private static native int valueFromString(String actionString);
}
