/*
 * Maps the native audio I/O kinds onto Java constants whose integer values are read from native
 * code when the enum is initialized, so the native library must already be loaded. fromString
 * parses through native code, and fromValue(int) then finds the constant by a linear scan.
 * fromValue(String) instead matches each constant's native name. Unknown input throws
 * InvalidParameterException.
 */
package com.dormeren.smartms.voip.audio;

import java.security.InvalidParameterException;

public enum Io {
	DUMMY(nativeGetDummy()),
	JAVA(nativeGetJava()),
	OPENSL_ES(nativeGetOpensles()),
	AAUDIO(nativeGetAAudio()),
	BUFFER(nativeGetBuffer()),
	SINK(nativeGetSink()),
	UNKNOWN(nativeGetUnknown()),
	FILE(nativeGetFile()),
	;

	// native interface

	private static native int nativeGetAAudio();
	private static native int nativeGetBuffer();
	private static native int nativeGetDummy();
	private static native int nativeGetFile();
	private static native int nativeGetJava();
	private static native int nativeGetOpensles();
	private static native int nativeGetSink();
	private static native int nativeGetUnknown();
	private static native String nativeStringValue(int valIo);
	private static native int nativeValueFromString(String valueStr);

	// implementation

	public static Io fromString(String text) {
		return fromValue(nativeValueFromString(text));
	}

	public static Io fromValue(int valIo) {
		for (Io io : Io.values()) {
			if (io.mVal == valIo) {
				return io;
			}
		}

		throw new InvalidParameterException("Invalid value: " + valIo);
	}

	public static Io fromValue(String text) {
		for (Io io : Io.values()) {
			// Compares against toString, which asks native code for each constant's name; a null
			// text throws NullPointerException here.
			if (text.equals(io.toString())) {
				return io;
			}
		}

		throw new InvalidParameterException("Invalid value: " + text);
	}

	private final int mVal;

	private Io(int value) {
		mVal = value;
	}

	public int getValue() {
		return mVal;
	}

	@Override
	public String toString() {
		return nativeStringValue(mVal);
	}
}
