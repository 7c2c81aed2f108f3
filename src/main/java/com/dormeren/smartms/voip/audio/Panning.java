/*
 * Mirrors the native panning modes as constants whose values come from native calls at enum
 * initialization. fromString hands parsing to native code and then scans the constants with
 * fromValue. fromValue throws InvalidParameterException when no constant carries the value.
 * toString also asks native code for the name.
 */
package com.dormeren.smartms.voip.audio;

import java.security.InvalidParameterException;

public enum Panning {
	NONE(nativeGetNone()),
	LEFT(nativeGetLeft()),
	RIGHT(nativeGetRight()),
	BOTH(nativeGetBoth()),
	;

	// native interface

	private static native int nativeGetBoth();
	private static native int nativeGetLeft();
	private static native int nativeGetNone();
	private static native int nativeGetRight();
	private static native String nativeStringValue(int valPanning);
	private static native int nativeValueFromString(String valueStr);

	// implementation

	public static Panning fromString(String text) {
		return fromValue(nativeValueFromString(text));
	}

	public static Panning fromValue(int valPanning) {
		for (Panning panning : Panning.values()) {
			if (panning.mVal == valPanning) {
				return panning;
			}
		}

		throw new InvalidParameterException("Invalid value: " + valPanning);
	}

	private final int mVal;

	private Panning(int value) {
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
