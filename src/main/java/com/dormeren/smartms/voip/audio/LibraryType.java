/*
 * Maps audio library choices to integer codes and display names supplied by native code, so a
 * constant's ordinal says nothing about its stored value. Each constant fetches its code from a
 * native getter while the class initializes. Int lookups scan all constants for an equal code, and
 * string lookups either parse through native code or compare against each constant's native name.
 * Input that matches no constant throws InvalidParameterException.
 */
package com.dormeren.smartms.voip.audio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.InvalidParameterException;

public enum LibraryType {


    JAVA(getJava()),

    OPENSL_ES(getOpensles()),
    AAUDIO(getAAudio()),

    UNKNOWN(getUnknown());

    private final int mVal;

    LibraryType(int value) {
        mVal = value;
    }

    private static native int getJava();
    private static native int getOpensles();
    private static native int getAAudio();
    private static native int getUnknown();

    private static native int valueFromString(String value);

    private static native String stringValue(int value);

    @Nullable
    public static LibraryType fromString(@NonNull String value) {
        // The native parse result goes straight to fromValue(int), so a string whose code matches
        // no constant ends in that method's exception.
        return fromValue(valueFromString(value));
    }

    @NonNull
    public static LibraryType fromValue(int value) {
        for (LibraryType type : values()) {
            if (type.mVal == value) return type;
        }
        throw new InvalidParameterException("Invalid value: " + value);
    }

    public int getValue() {
        return mVal;
    }

    @Override
    public String toString() {
        return stringValue(mVal);
    }

    @NonNull
    public static LibraryType fromValue(@NonNull String value) {
        for (LibraryType type : values()) {
            // Each iteration asks native code for the constant's name, so the string must equal
            // that native name exactly, including case.
            if (value.equals(type.toString())) return type;
        }
        throw new InvalidParameterException("Invalid value: " + value);
    }

}
